package app.core.data.forum;

/**
 * The user of a forum module; signed in once the forum has given a token.
 */
public class ForumUser {
    public String userName;
    public String token;

    public boolean isSignedIn() {
        // Only the token counts, so a userName without a token still means signed out.
        return token != null;
    }
}
