package app.core.model;

/**
 * The screens the app tells apart for its screen tracker.
 */
public final class Screen {
    /**
     * Only a holder for Type; it is never instantiated.
     */
    private Screen() {
    }

    public enum Type {
        FeedArticleView
    }
}
