package app.core.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    private DateFormatter() {
    }

    /** Formats a date with the pattern, or with the device's date and time formats when it is null. */
    public static String format(Context context, Date date, String pattern) {
        if (pattern == null) {
            // The device's medium date format and its time format, joined by one space.
            return android.text.format.DateFormat.getMediumDateFormat(context).format(date) + " "
                    + android.text.format.DateFormat.getTimeFormat(context).format(date);
        }
        // The default locale names the months and days.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Formats milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(long millis) {
        // Whole seconds only, so a remainder under a second is dropped. For example, 3,725,000 ms
        // gives 1:02:05 and 65,000 ms gives 1:05.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
