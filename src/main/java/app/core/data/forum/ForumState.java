package app.core.data.forum;

/**
 * What the forum screens share: the conversation shown.
 */
public class ForumState {
    /**
     * Starts null and is set from outside this class.
     */
    public ForumThread currentThread;
}
