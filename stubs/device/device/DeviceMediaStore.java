/*
 * Stand-in for the device's media store, which can't be had here: a content provider for the
 * media authority over a folder of files. Each sub-folder is a bucket; a file is audio, video or
 * an image by its extension. It answers the projections, the "COLUMN IS NOT NULL" and
 * "COLUMN = ?" selections (joined by AND) and the "COLUMN [ASC|DESC]" sort orders the app asks.
 * Not part of the app.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceMediaStore extends ContentProvider {
    /** The folder whose sub-folders are the device's media buckets. */
    public static File folder;

    static final Map<String, String> KINDS = new HashMap<String, String>();

    static {
        for (String ext : new String[] {"mp3", "wav", "ogg", "m4a", "flac"}) {
            KINDS.put(ext, "audio");
        }
        for (String ext : new String[] {"mp4", "mkv", "webm", "3gp"}) {
            KINDS.put(ext, "video");
        }
        for (String ext : new String[] {"png", "jpg", "jpeg", "gif", "webp"}) {
            KINDS.put(ext, "images");
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        File[] buckets = folder == null ? null : folder.listFiles(File::isDirectory);
        long id = 0;
        for (File bucket : buckets == null ? new File[0] : buckets) {
            File[] files = bucket.listFiles(File::isFile);
            for (File file : files == null ? new File[0] : files) {
                id++;
                String name = file.getName();
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
                if (!kind.equals(KINDS.get(ext))) {
                    continue;
                }
                Map<String, Object> row = new HashMap<String, Object>();
                row.put(MediaStore.MediaColumns._ID, id);
                row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                row.put(MediaStore.MediaColumns.SIZE, file.length());
                row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
                row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(bucket.getAbsolutePath().hashCode()));
                row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket.getName());
                row.put(MediaStore.MediaColumns.DURATION, kind.equals("images") ? null : duration(file, ext));
                row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, (long) bucket.getName().hashCode() & 0xffffffL);
                rows.add(row);
            }
        }
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (selection != null && !selection.trim().isEmpty()) {
            // Each AND-joined part must be "COLUMN IS NOT NULL" or "COLUMN = ?", and any other
            // part throws IllegalArgumentException. The platform's media provider hands the
            // selection to SQLite, which accepts any valid SQL expression.
            for (String condition : selection.split("(?i)\\s+AND\\s+")) {
                Matcher notNull = Pattern.compile("(?i)\\s*(\\w+)\\s+IS\\s+NOT\\s+NULL\\s*").matcher(condition);
                Matcher equals = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*").matcher(condition);
                if (notNull.matches()) {
                    rows.removeIf(row -> row.get(notNull.group(1)) == null);
                } else if (equals.matches()) {
                    String value = args.remove(0);
                    rows.removeIf(row -> !value.equals(String.valueOf(row.get(equals.group(1)))));
                } else {
                    throw new IllegalArgumentException("selection not understood: " + condition);
                }
            }
        }
        if (sortOrder != null) {
            // Only one column with an optional ASC or DESC is accepted. The platform provider
            // takes any SQL ORDER BY clause.
            Matcher order = Pattern.compile("(?i)\\s*(\\w+)(\\s+(ASC|DESC))?\\s*").matcher(sortOrder);
            if (!order.matches()) {
                throw new IllegalArgumentException("sort order not understood: " + sortOrder);
            }
            Comparator<Map<String, Object>> by = Comparator.comparing(row -> String.valueOf(row.get(order.group(1))),
                    (a, b) -> a.matches("-?\\d+") && b.matches("-?\\d+") ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b));
            rows.sort("DESC".equalsIgnoreCase(order.group(3)) ? by.reversed() : by);
        }
        // With a null projection the columns come from the first row's keys, so an empty result
        // has no columns at all. The platform provider returns its full column set even when no
        // rows match.
        String[] columns = projection != null ? projection : rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** The play time in ms that a WAV, MP3 (constant bit rate) or MP4 file's headers give, or 0. */
    static long duration(File file, String ext) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[(int) Math.min(in.length(), 1 << 16)];
            in.readFully(head);
            if (ext.equals("wav") && head.length >= 44) {
                long byteRate = le(head, 28);
                return byteRate == 0 ? 0 : (in.length() - 44) * 1000 / byteRate;
            }
            if (ext.equals("mp3")) {
                int start = 0;
                if (head.length > 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                    start = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
                }
                int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
                for (int i = start; i + 2 < head.length; i++) {
                    if ((head[i] & 0xff) == 0xff && (head[i + 1] & 0xe0) == 0xe0) {
                        int rate = kbps[(head[i + 2] >> 4) & 0xf];
                        return rate == 0 ? 0 : (in.length() - i) * 8 / rate;
                    }
                }
            }
            if (ext.equals("mp4") || ext.equals("m4a") || ext.equals("3gp")) {
                for (int i = 4; i + 24 < head.length; i++) {
                    if (head[i] == 'm' && head[i + 1] == 'v' && head[i + 2] == 'h' && head[i + 3] == 'd' && head[i + 4] == 0) {
                        long timescale = be(head, i + 16);
                        return timescale == 0 ? 0 : be(head, i + 20) * 1000 / timescale;
                    }
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    static long le(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    static long be(byte[] b, int at) {
        return (b[at] & 0xffL) << 24 | (b[at + 1] & 0xffL) << 16 | (b[at + 2] & 0xffL) << 8 | (b[at + 3] & 0xffL);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the platform media provider reports a MIME type for
        // its media URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Always throws, whereas the platform media store accepts inserts of new media rows.
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws, whereas the platform media store deletes matching rows.
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws, whereas the platform media store updates matching rows.
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }
}
