/*
 * Robolectric tests of the download screen. Each test starts from four files of known size and
 * modification time in the app's external downloads folder. It then drives DownloadFragment
 * through clicks, menus and dialogs and checks the row order, the size labels, the intents started
 * and the download requests queued in the shadowed DownloadManager. waitFor, started and rowMenu
 * bridge the asynchronous loading by idling the main looper until a condition holds.
 */
package app.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.activity.ImageViewerActivity;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.view.observablescrollview.ScrollState;

import device.DeviceDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDownloadManager.class)
public class DownloadFragmentTest {
    private File folder;
    private MainActivity activity;
    private DownloadFragment fragment;

    /**
     * Writes size zero bytes and sets the modification time in milliseconds, so the tests control
     * both the size labels and the date order.
     */
    private void file(String name, int size, long modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
    }

    /**
     * Polls up to 100 times, idling the looper and sleeping 20 ms each round, about 2 s in all,
     * then asserts so that a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next activity started, from the fragment or through the application. */
    private Intent started() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The launch may sit in either queue, depending on which context started it; the
        // activity's queue is read first.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || app.peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : app.getNextStartedActivity();
    }

    private List<String> rows() {
        List<String> names = new ArrayList<String>();
        // Reads the adapter's data rather than the views, so the order is known even before
        // layout.
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            names.add(fragment.adapter.getItem(i).getName());
        }
        return names;
    }

    @Before
    public void start() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; every test has a new folder.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The sizes and times make each sort order distinct: order 0 gives names a to d, order 1
        // newest first d, b, c, a, and order 2 largest first a, b, d, c.
        file("b-photo.png", 3000, 3_000_000L);
        file("a-song.mp3", 2_000_000, 1_000_000L);
        file("c-paper.pdf", 10, 2_000_000L);
        file("d-notes.qqq", 1024, 4_000_000L);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (DownloadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Tests address rows by child index, so all four must be laid out first.
        waitFor(() -> fragment.adapter != null && fragment.recyclerView.getChildCount() == 4);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without an animator a deleted row leaves the child list at once, so child indices keep
        // matching adapter positions.
        fragment.recyclerView.setItemAnimator(null);
    }

    @Test
    public void theDownloadModuleListsTheFolderAndOpensEachFileByItsType() throws Exception {
        assertEquals(Arrays.asList("a-song.mp3", "b-photo.png", "c-paper.pdf", "d-notes.qqq"), rows());
        RecyclerView list = fragment.recyclerView;
        // Sizes use 1024 units with one decimal: 2,000,000/1024² ≈ 1.91 gives 1.9 MB and 3000/1024
        // ≈ 2.93 gives 2.9 KB, while exactly 1024 still reads as bytes.
        assertEquals("1.9 MB", ((TextView) list.getChildAt(0).findViewById(R.id.size)).getText());
        assertEquals("2.9 KB", ((TextView) list.getChildAt(1).findViewById(R.id.size)).getText());
        assertEquals("1024 bytes", ((TextView) list.getChildAt(3).findViewById(R.id.size)).getText());
        // The tint of a generic file's icon goes when its row is recycled for a song.
        RecyclerView.ViewHolder paperRow = list.findViewHolderForAdapterPosition(2);
        fragment.adapter.onBindViewHolder(paperRow, 0);
        assertNull(((ImageView) paperRow.itemView.findViewById(R.id.icon)).getColorFilter());
        // Rebinding position 2 puts the pdf back, so child 2 matches the list for the clicks
        // below.
        fragment.adapter.onBindViewHolder(paperRow, 2);

        // An image opens in the in-app viewer with a one-item list holding its file path and index
        // 0.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = started();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(new File(folder, "b-photo.png").getPath()), viewer.getStringArrayListExtra("IMAGE_LINKS"));
        assertEquals(0, viewer.getIntExtra("SELECTED_POSITION", -1));

        // The song goes to the app's player bar; an upward gesture then hides the toolbar and
        // player bar, and a downward one shows them again.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a-song.mp3", ((TextView) activity.findViewById(R.id.player_title)).getText());
        fragment.onUpOrCancelMotionEvent(ScrollState.UP);
        assertFalse(activity.isToolbarShown());
        assertFalse(activity.findViewById(R.id.player_bar).isShown());
        fragment.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertTrue(activity.isToolbarShown());
        assertTrue(activity.findViewById(R.id.player_bar).isShown());

        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A known type goes out through a chooser wrapping ACTION_VIEW with its MIME type and a
        // FileProvider content URI.
        Intent chooser = started();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.BacscMath.provider/files/Download/c-paper.pdf", view.getData().toString());

        list.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog openAs = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, openAs.getListView().getCount());
        openAs.getListView().performItemClick(null, 1, 1);
        Intent asAudio = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", asAudio.getType());
    }

    @Test
    public void sortOrderIsKeptAndReloadsTheList() throws Exception {
        fragment.onOptionsItemSelected(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_sortby));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> rows().get(0).equals("d-notes.qqq"));
        assertEquals(Arrays.asList("d-notes.qqq", "b-photo.png", "c-paper.pdf", "a-song.mp3"), rows());
        // Choosing option 1 both reloads newest first and stores the order.
        assertEquals(1, fragment.appContext.preferences.getFileSortOrder());

        // Setting the preference directly and then only refreshing shows that a reload reads the
        // stored order.
        fragment.appContext.preferences.setFileSortOrder(2);
        fragment.onOptionsItemSelected(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_refresh));
        waitFor(() -> rows().get(0).equals("a-song.mp3") && rows().get(1).equals("b-photo.png"));
        assertEquals(Arrays.asList("a-song.mp3", "b-photo.png", "d-notes.qqq", "c-paper.pdf"), rows());
    }

    private ListView rowMenu(int position) {
        fragment.recyclerView.getChildAt(position).findViewById(R.id.context).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String item(ListView list, int position) {
        return String.valueOf(list.getAdapter().getItem(position));
    }

    @Test
    public void rowMenuDeletesAfterConfirmingAndCancelsTheDownloadOfTheSameTitle() throws Exception {
        // Row 1 is b-photo.png; Delete takes effect only after the confirmation's positive button.
        ListView menu = rowMenu(1);
        assertEquals(Arrays.asList("Share", "Delete", "Open as"), Arrays.asList(item(menu, 0), item(menu, 1), item(menu, 2)));
        menu.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, "b-photo.png").exists());
        assertEquals(Arrays.asList("a-song.mp3", "c-paper.pdf", "d-notes.qqq"), rows());

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // One running download has an unrelated title and one matches c-paper.pdf, which is child
        // 1 after the delete.
        long other = dm.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/x")).setTitle("other.bin"));
        shadowOf(shadowOf(dm).getRequest(other)).setStatus(DownloadManager.STATUS_RUNNING);
        long running = dm.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/y")).setTitle("c-paper.pdf"));
        shadowOf(shadowOf(dm).getRequest(running)).setStatus(DownloadManager.STATUS_RUNNING);
        menu = rowMenu(1);
        // A running download of the same title turns the second entry into Cancel download, which
        // removes only that request and leaves the file on disk.
        assertEquals("Cancel download", item(menu, 1));
        menu.performItemClick(null, 1, 1);
        assertNull(shadowOf(dm).getRequest(running));
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(new File(folder, "c-paper.pdf").exists());

        menu = rowMenu(0);
        menu.performItemClick(null, 0, 0);
        // Share sends a-song.mp3's FileProvider URI as EXTRA_STREAM in an ACTION_SEND wrapped by a
        // chooser.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://com.BacscMath.provider/files/Download/a-song.mp3", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        fragment.onOptionsItemSelected(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_cancel_all));
        // Cancel all also removes the unrelated request.
        assertEquals(0, shadowOf(dm).getRequestCount());
    }
}
