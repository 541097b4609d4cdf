package app.feed;

/**
 * The download rows RowDiffCallback compares.
 */
public class DownloadSection {
    /** A download row, matched by key and type, with its progress and status. */
    public static class DownloadItem {
        /**
         * A row is identified by key and type together; progress and status change within it.
         */
        public String key;
        public int type;
        public String title;
        public int progress;
        public int status;
        public Object entity;
    }
}
