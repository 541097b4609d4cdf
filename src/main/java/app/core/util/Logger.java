package app.core.util;

import android.util.Log;

/**
 * The app's log: log, error and logException are one thing under the names the screens use.
 */
public final class Logger {
    private static final String TAG = "Program";

    private Logger() {
    }

    public static void log(Throwable ex) {
        // All three methods log at warning level, with the stack trace, under one tag.
        Log.w(TAG, ex.getMessage(), ex);
    }

    public static void error(Throwable ex) {
        log(ex);
    }

    public static void logException(Throwable ex) {
        log(ex);
    }
}
