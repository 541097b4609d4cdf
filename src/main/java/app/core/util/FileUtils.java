package app.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Local files behind file URIs, and the cache of those already shown.
 */
public final class FileUtils {
    /**
     * Keyed by the URI's full string. The map is concurrent, so threads can add and remove
     * entries.
     */
    private static final Map<String, File> CACHE = new ConcurrentHashMap<String, File>();
    private static Context context;

    private FileUtils() {
    }

    public static void init(Context appContext) {
        // scanFile passes this context to the scanner; it is null until init runs.
        context = appContext;
    }

    public static String getPath(String uri) {
        // Only the path part of the URI is used; the scheme and host are dropped.
        return Uri.parse(uri).getPath();
    }

    public static File getFile(String uri) {
        return new File(getPath(uri));
    }

    public static boolean exists(Uri uri) {
        return new File(uri.getPath()).exists();
    }

    public static boolean isCached(Uri uri) {
        return CACHE.containsKey(uri.toString());
    }

    public static void addToCache(File file, String uri) {
        CACHE.put(uri, file);
    }

    /** Asks the media store to scan the path again, so it drops a file that is gone. */
    public static void scanFile(String path, String uri) {
        // The cache entry goes first, so isCached is false right away, before the scan finishes.
        CACHE.remove(uri);
        MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
    }
}
