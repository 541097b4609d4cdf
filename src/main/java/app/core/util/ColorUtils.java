/*
 * Colour helpers: parsing colour strings and picking black or white text for a background.
 */
package app.core.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * White on a dark background, black on a light one.
     */
    public static int getForegroundColor(int background) {
        // Weighted brightness from 0 to 1. Pure red gives 0.299, below 0.5, so white; grey 128
        // gives about 0.502, so black.
        double luminance = (0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background)) / 255;
        return luminance < 0.5 ? Color.WHITE : Color.BLACK;
    }

    public static int getForegroundColorFromHex(String background) {
        return getForegroundColor(parseColor(background));
    }
}
