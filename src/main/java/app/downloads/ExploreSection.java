package app.downloads;

import java.util.List;

/**
 * The explore list's rows, as ExploreListAdapter and SourceDiffCallback take them.
 */
public class ExploreSection {
    /** A row: "_HEADER", "_GROUP", "_SEARCH" or (any other type) an item, matched by key. */
    public static class ExploreItem {
        /**
         * Rows are matched by key, so each row needs its own key.
         */
        public String key;
        public String type;
        public String title;
        public String badgeText;
        public boolean selected;
        public List<String> thumbnailUrls;
        public Object entity;
    }
}
