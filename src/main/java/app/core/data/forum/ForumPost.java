package app.core.data.forum;

/**
 * One post of a conversation.
 */
public class ForumPost {
    public String author;
    /**
     * Kept as the forum's text, not parsed into a date.
     */
    public String date;
    public String text;
}
