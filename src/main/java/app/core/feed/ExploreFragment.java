package app.core.feed;

import java.util.List;

/**
 * The rows HomeListAdapter3 and ItemDiffCallback take.
 */
public class ExploreFragment {
    /** A row: "_HEADER", "_GROUP" or (any other type) an item, matched by id. */
    public static class HomeItem {
        /**
         * The diff matches rows by this, so two rows with one id count as the same row.
         */
        public String id;
        public String type;
        public String title;
        public boolean selected;
        public List<String> imageUrls;
    }
}
