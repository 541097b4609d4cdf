/*
 * Robolectric tests for the feed list screen, served by a local web server built from stub files.
 * start() copies feed.xml and forum.json into a temporary folder and serves them on the port of
 * the first configured feed's link. It then builds the activity, and each test opens module 5 and
 * waits until the adapter holds seven rows. The tests cover row view types, thumbnails, durations
 * and the featured ad, as well as the layout bottom sheet storing a per-module layout and a
 * default. They also check that a reload notifies only the changed item, that download and playing
 * state show on rows, and that an appended item from an unlisted feed rebinds a row. The server is
 * started in start() and stopped in stop(), so each test gets its own.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.context.ModuleManager;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadProgress;
import com.google.android.exoplayer2.offline.DownloadRequest;

import app.downloads.FeedLayoutDialog;
import app.feed.adapter.FeedItemAdapter;
import device.WebServer;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedListFragmentTest {
    @Rule
    public TemporaryFolder web = new TemporaryFolder();

    private ApplicationContext app;
    private WebServer server;
    private MainActivity activity;
    private Module news;

    /**
     * Up to 200 rounds of about 20 ms, roughly four seconds, to allow for fetching over the local
     * server; the final assertion fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns null while another screen is shown, which lets the wait conditions test for null
     * before touching views.
     */
    private FeedListFragment fragment() {
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return shown instanceof FeedListFragment ? (FeedListFragment) shown : null;
    }

    private RecyclerView list() {
        return fragment().getView().findViewById(R.id.recycler);
    }

    private FeedItemAdapter adapter() {
        return (FeedItemAdapter) list().getAdapter();
    }

    /** The row of the item with this title, scrolled into view. */
    private View row(String title) {
        for (int position = 0; position < adapter().getItemCount(); position++) {
            if (adapter().getItem(position) != null && adapter().getItem(position).getTitle().equals(title)) {
                list().scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                return list().findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError(title);
    }

    private void openNews() throws InterruptedException {
        activity.openModule(news);
        // Seven adapter rows, counting the spacer at 0 and the ad at FEATURED_POSITION along with
        // the feed items.
        waitFor(() -> fragment() != null && fragment().getView() != null && adapter() != null && adapter().getItemCount() == 7);
    }

    @Before
    public void start() throws Exception {
        for (String file : new String[] {"feed.xml", "forum.json"}) {
            // The stubs are copied so tests can rewrite feed.xml without touching the originals.
            Files.copy(Paths.get("stubs/web", file), web.getRoot().toPath().resolve(file));
        }
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The server listens on the port taken from the first feed's configured link, so the app's
        // own fetch reaches it.
        server = new WebServer(new URL(app.metadata.Feeds.get(0).getLink()).getPort(), web.getRoot().toPath());
        news = app.moduleManager.getModule(5);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theFeedModuleListsItsItemsWithTheSpacerTheAdAndTheirThumbnails() throws Exception {
        openNews();
        FeedItemAdapter adapter = adapter();
        assertEquals("CARD_LIST", adapter.layoutStyle);
        // Position 0 is a spacer of type -1 and the featured position holds the ad of type 0; feed
        // items carry their own types, 18 for the podcast and 6 for the item with several images.
        assertEquals(-1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(FeedListFragment.FEATURED_POSITION));
        assertEquals("Morning briefing podcast", adapter.getItem(1).getTitle());
        assertEquals(18, adapter.getItemViewType(1));
        assertEquals("Three views of the harbour", adapter.getItem(2).getTitle());
        assertEquals(6, adapter.getItemViewType(2));

        View podcast = row("Morning briefing podcast");
        // The podcast row shows its thumbnail, its 0:03 duration and the feed's title as subtitle.
        assertEquals(View.VISIBLE, podcast.findViewById(R.id.feeditem_item_thumb).getVisibility());
        assertEquals("0:03", ((TextView) podcast.findViewById(R.id.feeditem_item_podcasttxt)).getText());
        assertEquals("Sample News", ((TextView) podcast.findViewById(R.id.feeditem_item_subtitle)).getText());
        View harbour = row("Three views of the harbour");
        assertEquals(View.VISIBLE, harbour.findViewById(R.id.feeditem_item_thumb1).getVisibility());
        View ad = list().findViewHolderForAdapterPosition(FeedListFragment.FEATURED_POSITION).itemView;
        assertEquals("Featured ad", ((TextView) ((android.view.ViewGroup) ad.findViewById(R.id.ad_view_layout)).getChildAt(0)).getText());
        // An item without images hides its thumbnail.
        assertEquals(View.GONE, row("Rain expected tomorrow").findViewById(R.id.feeditem_item_thumb).getVisibility());
    }

    private FeedLayoutDialog openLayoutSheet() {
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_feed_layout, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (FeedLayoutDialog) fragment().getChildFragmentManager().findFragmentByTag("FeedLayoutDialog");
    }

    /**
     * Tests each of the thirteen layout buttons against the pressed colour and returns those that
     * match, so a single-element result proves exactly one is highlighted.
     */
    private List<Integer> highlighted(FeedLayoutDialog sheet) {
        List<Integer> ids = new ArrayList<Integer>();
        int pressed = activity.getResources().getColor(R.color.switch_layout_pressed);
        for (int id : new int[] {R.id.fabList, R.id.fabListRich, R.id.fabCardList, R.id.fabCardFlat, R.id.fabCardMag, R.id.fabCardMagFlat,
                R.id.fabCardMagX2, R.id.fabCardMagX2Flat, R.id.fabCardMagX3, R.id.fabCardMagX3Flat, R.id.fabTile, R.id.fabGrid, R.id.fabGridCompact}) {
            if (((FloatingActionButton) sheet.getView().findViewById(id)).getColorNormal() == pressed) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Test
    public void theLayoutSheetHighlightsOneLayoutStoresItForTheModuleAndApplyToAllSavesTheDefault() throws Exception {
        openNews();
        FeedLayoutDialog sheet = openLayoutSheet();
        // The sheet opens with the module's current layout, card list, highlighted.
        assertEquals(List.of(R.id.fabCardList), highlighted(sheet));

        sheet.getView().findViewById(R.id.fabCardMagX2).performClick();
        assertEquals(List.of(R.id.fabCardMagX2), highlighted(sheet));
        // A fresh ModuleManager reads the stored layout, proving the choice was saved for module 5
        // and not only kept in memory.
        assertEquals("CARD_MAGAZINE_X2", new ModuleManager(app, app.metadata).getModule(5).getLayout());
        assertEquals("CARD_MAGAZINE_X2", adapter().layoutStyle);
        // The magazine x2 layout uses two spans.
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());

        sheet.getView().findViewById(R.id.fabTile).performClick();
        assertEquals(List.of(R.id.fabTile), highlighted(sheet));
        // Save stays hidden until apply-to-all is chosen.
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.bottom_sheet_save).getVisibility());
        sheet.getView().findViewById(R.id.bottom_sheet_apply_to_all).performClick();
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.bottom_sheet_save).getVisibility());
        // Module 6 gets its own layout just before saving, to check that saving a default clears
        // per-module layouts of other modules too.
        app.moduleManager.setModuleLayout(6L, "GRID");
        sheet.getView().findViewById(R.id.bottom_sheet_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After saving, TILE is the default, neither module keeps its own layout, and the list
        // redraws as tiles, with type 26 for the first item.
        assertEquals("TILE", app.preferences.getDefaultLayout());
        assertNull(news.getLayout());
        assertNull(app.moduleManager.getModule(6).getLayout());
        assertEquals("TILE", adapter().layoutStyle);
        assertEquals(26, adapter().getItemViewType(1));
        // A reopened sheet highlights the saved default.
        assertEquals(List.of(R.id.fabTile), highlighted(openLayoutSheet()));
    }

    @Test
    public void aReloadGoesThroughTheDiffSoOnlyAChangedItemIsRebound() throws Exception {
        openNews();
        FeedItemAdapter adapter = adapter();
        // Kept to compare identity after the reload.
        Object first = adapter.getItem(1);
        List<String> changes = new ArrayList<String>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                changes.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changes.add("removed " + start + "+" + count);
            }
        });
        Path feed = web.getRoot().toPath().resolve("feed.xml");
        // Changes one item's title in the served file, so only that item differs on the next
        // fetch.
        Files.write(feed, new String(Files.readAllBytes(feed), StandardCharsets.UTF_8)
                .replace("City council votes on the new park", "The park is approved").getBytes(StandardCharsets.UTF_8));

        // Reloads in place; the wait ends once the new title reaches position 4.
        fragment().load();
        waitFor(() -> adapter.getItem(4) != null && adapter.getItem(4).getTitle().equals("The park is approved"));
        // The same adapter is reused, and item 1 is a new object after parsing, yet the only
        // notification is the change at position 4.
        assertSame(adapter, adapter());
        assertNotSame(first, adapter.getItem(1));
        assertEquals(List.of("changed 4+1"), changes);
    }

    @Test
    public void thePlayingItemAndItsDownloadShowTheirState() throws Exception {
        // The download is keyed by the interview enclosure URL on the local server's port,
        // matching what the feed item points to.
        String interview = "http://localhost:" + new URL(app.metadata.Feeds.get(0).getLink()).getPort() + "/media/interview.wav";
        ExoDatabaseProvider database = new ExoDatabaseProvider(app);
        DownloadProgress progress = new DownloadProgress();
        progress.percentDownloaded = 40;
        // Stored in ExoPlayer's download index before the screen opens, at 40 percent and still
        // downloading, so the row reads it on first bind.
        new DefaultDownloadIndex(database).putDownload(new Download(new DownloadRequest.Builder(interview, Uri.parse(interview)).build(),
                Download.STATE_DOWNLOADING, 0, 0, C.LENGTH_UNSET, Download.STOP_REASON_NONE, Download.FAILURE_REASON_NONE, progress));
        openNews();

        View row = row("Weekend interview, in full");
        // The download wrap shows on this row with progress 40; the podcast row has no download
        // and hides it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.exo_media_player_download_wrap).getVisibility());
        assertEquals(40.0, ((antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator)
                row.findViewById(R.id.exo_media_player_download_progress)).getProgress(), 0.01);
        assertEquals(View.GONE, row("Morning briefing podcast").findViewById(R.id.exo_media_player_download_wrap).getVisibility());

        // Clicking the row makes its item, at position 5, the playing one; only that row shows the
        // playing indicator.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(adapter().getItem(5).getFeedItemId(), app.playingItemId);
        row = row("Weekend interview, in full");
        assertEquals(View.VISIBLE, row.findViewById(R.id.exo_media_player_playing).getVisibility());
        assertEquals(View.GONE, row("Morning briefing podcast").findViewById(R.id.exo_media_player_playing).getVisibility());

        // After the player bar's play/pause toggle, playState is 2 and the row shows the pause
        // icon in place of the playing one.
        activity.findViewById(R.id.player_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, app.playState);
        row = row("Weekend interview, in full");
        assertEquals(View.GONE, row.findViewById(R.id.exo_media_player_playing).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.exo_media_player_pause).getVisibility());
    }

    @Test
    public void anItemAppendedFromAFeedOutsideTheTableShowsItsOwnThumbnailAndResetsTheRowItTakes() throws Exception {
        openNews();
        FeedItemAdapter adapter = adapter();
        List<String> inserted = new ArrayList<String>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        String thumbnail = "http://localhost:1/images/elsewhere.png";
        // Feed 99 belongs to the news module but is not among the loaded feeds.
        FeedItem stray = new FeedItem(99L, new Feed(99L, news.getId(), "http://localhost:1/feed.xml"));
        stray.setTitle("From elsewhere");
        stray.setPubDate(new Date());
        stray.setThumbnails(thumbnail, null, null);
        adapter.appendItems(List.of(stray));
        // Appended after the seven existing rows, so a single insert at 7.
        assertEquals(List.of("7+1"), inserted);

        // Bound in the podcast's row, the item clears what the podcast showed there.
        RecyclerView.ViewHolder podcast = list().findViewHolderForAdapterPosition(1);
        // Binds position 7 into the holder showing position 1, as recycling would.
        adapter.onBindViewHolder(podcast, 7);
        assertEquals(View.GONE, podcast.itemView.findViewById(R.id.feeditem_item_podcast_layout).getVisibility());
        assertTrue(((SimpleDraweeView) podcast.itemView.findViewById(R.id.feeditem_item_thumb)).getController().toString().contains(thumbnail));
    }
}
