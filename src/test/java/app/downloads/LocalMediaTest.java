/*
 * Robolectric tests that build a small media tree in a temporary folder and drive the main
 * activity through its Pictures, Videos and Music modules. The tree holds two picture folders, a
 * text file and two WAV files with set modification times. Each test grants or withholds the
 * storage permission, opens a module by name, then polls the main looper until the list shows the
 * expected rows. It then checks folder names, counts, the action bar title, the image viewer
 * intent, layout switching and audio playback. A media store subclass records every cursor it
 * hands out, so tests can require that all of them were closed once the screens finish.
 */
package app.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;

import device.DeviceMediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    /**
     * Rebuilt for each test by start(), after the files and the media store are in place.
     */
    private MainActivity activity;

    /** The device's media store, keeping each cursor it hands out. */
    public static class KeepingMediaStore extends DeviceMediaStore {
        /**
         * Static because the provider instance is created by Robolectric and the test only reaches
         * it through the class; it is cleared in start(). The copy-on-write list lets queries add
         * cursors from any thread while the test streams over it.
         */
        static final List<Cursor> cursors = new CopyOnWriteArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Delegates the query unchanged, so the app sees the real rows; only the cursor
            // reference is kept.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    private static void assertCursorsClosed() {
        // The non-empty check keeps the assertion from passing when no query ran at all.
        assertTrue(!KeepingMediaStore.cursors.isEmpty() && KeepingMediaStore.cursors.stream().allMatch(Cursor::isClosed));
    }

    /**
     * Writes the bytes under the temporary root, creating parent folders first, then sets the
     * modification time the media store orders by.
     */
    private void file(String path, byte[] data, long modified) throws IOException {
        File file = new File(media.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // Set after the stream is closed, because writing would update the time again.
        file.setLastModified(modified);
    }

    /** A WAV header for a file that plays the given seconds at 8000 bytes a second. */
    private static byte[] wav(int seconds) {
        // 44 header bytes plus the sample bytes, for example wav(3) gives 44 + 24000 = 24044
        // bytes; the sample bytes stay zero.
        ByteBuffer b = ByteBuffer.allocate(44 + seconds * 8000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the length after its own field: 36 + 24000 = 24036 for three seconds.
        // The fmt chunk declares PCM, one channel, 8000 samples and 8000 bytes a second, block
        // align 1 and 8 bits, which yields the 0:03 and 1:05 durations checked later.
        b.put("RIFF".getBytes()).putInt(36 + seconds * 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes());
        return b.array();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of about 20 ms, roughly two seconds; each round runs pending
        // main-thread work and then sleeps so work off the main thread can progress.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more so a condition that never became true fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The module's fragment sits inside the content frame's fragment, in that fragment's child
     * manager, so folder and grid screens swap inside one host.
     */
    private Fragment shown() {
        Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return root.getChildFragmentManager().findFragmentById(R.id.local_media_root_frame);
    }

    private RecyclerView list() {
        return shown().getView().findViewById(R.id.recycler);
    }

    /**
     * Reads the text view with this id from each attached row, in on-screen order, so it only
     * covers rows currently laid out.
     */
    private List<String> texts(int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list().getChildCount(); i++) {
            texts.add(((TextView) list().getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void open(String moduleName) throws InterruptedException {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Finds the module by its display name; get() throws if no module has that name.
        activity.openModule(app.moduleManager.getModules().stream().filter(m -> m.getName().equals(moduleName)).findFirst().get());
        // Runs the fragment transaction and any posted work before the test starts polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void start() throws Exception {
        // Camera holds two pictures and a text file; the text file is not counted, so Camera shows
        // 2 while Holiday shows 1.
        file("Camera/cat.png", new byte[10], 1_000_000L);
        file("Camera/dog.png", new byte[10], 2_000_000L);
        file("Camera/note.txt", new byte[10], 2_000_000L);
        file("Holiday/sea.jpg", new byte[10], 3_000_000L);
        // Both WAV files go into one Podcasts folder, the only folder the Music module lists.
        file("Podcasts/one.wav", wav(3), 1_000_000L);
        file("Podcasts/two.wav", wav(65), 2_000_000L);
        // The folder must be set before the provider is registered and the activity built, since
        // both read it.
        DeviceMediaStore.folder = media.getRoot();
        KeepingMediaStore.cursors.clear();
        Robolectric.setupContentProvider(KeepingMediaStore.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aPictureFolderOpensItsFilesAndBackReturnsToTheFolders() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open("Pictures");
        // Holiday comes first because its newest file (3,000,000) is newer than Camera's newest
        // (2,000,000).
        waitFor(() -> list().getChildCount() == 2);
        assertEquals(Arrays.asList("Holiday", "Camera"), texts(R.id.media_file_name));
        assertEquals(Arrays.asList("1", "2"), texts(R.id.media_folder_count));
        assertEquals("Pictures", activity.getSupportActionBar().getTitle());

        // Row 1 is Camera.
        list().getChildAt(1).performClick();
        waitFor(() -> shown() instanceof MediaGridFragment && list().getChildCount() == 2);
        assertEquals("Pictures - Camera", activity.getSupportActionBar().getTitle());
        // In Camera the newer dog.png is row 0, so row 1 is cat.png; the viewer gets the whole
        // folder list, newest first, with position 1.
        list().getChildAt(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("SELECTED_POSITION", -1));
        assertEquals(Arrays.asList(new File(media.getRoot(), "Camera/dog.png").getPath(), new File(media.getRoot(), "Camera/cat.png").getPath()),
                viewer.getStringArrayListExtra("IMAGE_LINKS"));

        activity.onBackPressed();
        // Back pops the grid and shows the folder list again within the same host fragment.
        waitFor(() -> shown() instanceof LocalMediaFolderFragment && list().getChildCount() == 2);
        // Extra idle rounds let any reload started by returning finish, so the cursor check sees
        // every query.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("Holiday", "Camera"), texts(R.id.media_file_name));
        assertCursorsClosed();
        // With the folder list at its root, a second back leaves the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLayoutItemSwitchesBetweenListAndCards() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The tree has no videos, so this module shows its empty view and no rows.
        open("Videos");
        waitFor(() -> list().getChildCount() == 0 && shown().getView().findViewById(R.id.empty).isShown());
        open("Pictures");
        waitFor(() -> list().getChildCount() == 2);
        // The default list layout uses three spans.
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());

        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_layout, 0);
        waitFor(() -> list().getChildCount() == 2 && list().getChildAt(0) instanceof com.google.android.material.card.MaterialCardView);
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals(1, ((ApplicationContext) RuntimeEnvironment.getApplication()).preferences.getLayoutType());
        assertEquals(Arrays.asList("Holiday", "Camera"), texts(R.id.media_file_name));
    }

    @Test
    public void withoutThePermissionTheFoldersAskForItAndAGrantLoadsThem() throws Exception {
        // No permission was granted, so opening the module requests it instead of listing
        // anything.
        open("Music");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1029, request.requestCode);
        assertEquals(0, list().getChildCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivers the grant with the same request code, which is what makes the folders load.
        activity.onRequestPermissionsResult(1029, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> list().getChildCount() == 1);
        assertEquals(Arrays.asList("2"), texts(R.id.media_folder_count));

        list().getChildAt(0).performClick();
        waitFor(() -> shown() instanceof AudioImageGridFragment && list().getChildCount() == 2);
        // Files are listed newest first: two.wav (2,000,000) before one.wav (1,000,000), shown
        // without extension.
        assertEquals(Arrays.asList("two", "one"), texts(R.id.media_file_name));
        // Durations come from the WAV headers: 65 seconds shows as 1:05, 3 seconds as 0:03.
        assertEquals(Arrays.asList("1:05", "0:03"), texts(R.id.media_folder_duration));
        assertCursorsClosed();
        // Clicking row 1 plays one.wav through the application's player and shows the player bar
        // with its file name.
        list().getChildAt(1).performClick();
        assertTrue(((ApplicationContext) RuntimeEnvironment.getApplication()).mediaPlayer.isPlaying());
        assertTrue(activity.findViewById(R.id.player_bar).isShown());
        assertEquals("one.wav", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
    }
}
