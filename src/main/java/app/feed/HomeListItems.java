package app.feed;

import java.util.List;

/**
 * The rows HomeListAdapter2 and HomeItemDiffCallback take.
 */
public class HomeListItems {
    /** A row: a header or footer, or an item with its id, title, count and images. */
    public static class HomeListItem {
        /**
         * Boxed, so it may be null; compare ids with equals, since == on Long fails outside the
         * small cached range.
         */
        public Long id;
        public boolean isHeaderFooter;
        public boolean highlighted;
        public String title;
        public String countText;
        public List<String> imageUrls;
    }
}
