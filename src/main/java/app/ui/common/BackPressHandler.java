package app.ui.common;

/**
 * A screen that handles back itself; returns true when it did.
 */
public interface BackPressHandler {
    /**
     * Return false to let the activity's default back handling run.
     */
    boolean onBackPressed();
}
