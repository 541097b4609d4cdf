package app.core.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeTypes {
    private MimeTypes() {
    }

    /** The MIME type of a path by its extension, or null when it has none that is known. */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        // A dot that only appears in a folder name, as in "a.b/file", does not count as an
        // extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        // Lower-cased, so "PHOTO.JPG" finds the jpg type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
