/*
 * Stand-in for the device's download manager, over Robolectric's: its cursor answers a query's
 * status filter and gives each download's id, title and status in the columns the app reads.
 * Not part of the app.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(DownloadManager.class)
public class DeviceDownloadManager extends ShadowDownloadManager {
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Integer statusFlags = ReflectionHelpers.getField(query, "mStatusFlags");
        Map<Long, DownloadManager.Request> requests = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        // Only the id, title and status columns, unlike Android's DownloadManager, whose cursor
        // has many more.
        MatrixCursor cursor = new MatrixCursor(new String[] {
                DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_STATUS});
        for (Map.Entry<Long, DownloadManager.Request> entry : requests.entrySet()) {
            ShadowRequest request = shadowOf(entry.getValue());
            if (statusFlags == null || (request.getStatus() & statusFlags) != 0) {
                cursor.addRow(new Object[] {entry.getKey(), String.valueOf(request.getTitle()), request.getStatus()});
            }
        }
        return cursor;
    }
}
