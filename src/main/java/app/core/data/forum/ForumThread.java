package app.core.data.forum;

/**
 * A forum conversation: its first post and replyCount replies.
 */
public class ForumThread {
    /**
     * Kept as text; ForumBll URL-encodes it into every path.
     */
    public String id;
    public String title;
    public int replyCount;
    public boolean closed;
}
