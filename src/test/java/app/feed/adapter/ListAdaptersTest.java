/*
 * Robolectric tests of four list adapters and one diff callback. Each adapter is put in a
 * RecyclerView with a linear layout and no item animator inside a bare activity, and an observer
 * appends every change, insert, remove and move notification to the shared events list. Tests
 * check view types, titles, count and selection badges, thumbnails and backgrounds. They bind a
 * holder to another position to show that a recycled row drops what it showed, then replace the
 * items to check which notifications the diff produces. Because events is a field kept across
 * updates, tests clear it before each update whose notifications they check on their own.
 */
package app.feed.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;

import app.core.feed.ExploreFragment.HomeItem;
import app.downloads.ExploreSection;
import app.downloads.HomeSection;
import app.downloads.ExploreSection.ExploreItem;
import app.feed.DownloadSection.DownloadItem;
import app.feed.HomeListItems.HomeListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * Collects notifications in arrival order; its contents are compared as whole lists, so extra
     * notifications fail the test.
     */
    private final List<String> events = new ArrayList<String>();

    /** Binds the adapter in a RecyclerView on screen and records what it notifies. */
    private RecyclerView bind(RecyclerView.Adapter<?> adapter) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // No animator, so rows sit at their final positions as soon as the looper idles.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Registered after setAdapter, so the first bind is not recorded.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                events.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("removed " + start + "+" + count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                events.add("moved " + from + ">" + to);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Idles first so pending updates are laid out; the position must be on screen or no holder is
     * found.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The badge the adapter adds to a row's thumbnail frame, or null while it is hidden. */
    private static String badge(View row) {
        // The badge is the second child of the thumbnail frame.
        View badge = ((ViewGroup) row.findViewById(R.id.home_item_thumb_wrap)).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : null;
    }

    private static ExploreItem explore(String key, String type, String title, boolean withEntity) {
        ExploreItem item = new ExploreItem();
        item.key = key;
        item.type = type;
        item.title = title;
        // The entity is compared only as present or absent, so any object serves.
        item.entity = withEntity ? new Object() : null;
        return item;
    }

    private static final List<String> THUMBNAIL = Arrays.asList("http://localhost/thumb.png");

    private static int thumbVisibility(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.home_item_thumb).getVisibility();
    }

    @Test
    public void exploreRowsShowTheirTypeBadgeAndSelectionAndUpdateByKey() {
        ExploreItem badged = explore("a", null, "Alpha", true);
        badged.badgeText = "3";
        badged.thumbnailUrls = THUMBNAIL;
        ExploreItem selected = explore("b", null, "Beta", true);
        selected.selected = true;
        List<ExploreItem> items = new ArrayList<ExploreItem>(Arrays.asList(explore(null, "_HEADER", null, false),
                explore(null, "_GROUP", "Sources", false), explore(null, "_SEARCH", null, false), badged, selected));
        ExploreListAdapter adapter = new ExploreListAdapter(app, new ExploreSection(), items, R.layout.home_list_item);
        RecyclerView list = bind(adapter);

        // The header maps to 0, the group to 2, the search row to 3 and plain items to 1.
        assertEquals(Arrays.asList(0, 2, 3, 1, 1), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4)));
        assertEquals("Sources", ((TextView) row(list, 1).findViewById(R.id.group_title)).getText());
        assertTrue(row(list, 2).findViewById(R.id.search_edittext).isShown());
        assertEquals("Alpha", ((TextView) row(list, 3).findViewById(R.id.home_item_title)).getText());
        // An item not selected shows its badge text; the selected one shows a check.
        assertEquals("3", badge(row(list, 3)));
        // The selected row shows a check mark in the badge in place of badge text.
        assertEquals("√", badge(row(list, 4)));
        assertEquals(View.VISIBLE, thumbVisibility(list, 3));
        // A recycled row bound to an item without thumbnails hides the one it showed.
        adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(3), 4);
        assertEquals(View.GONE, thumbVisibility(list, 3));
        // Rebinding position 3 back restores its row before the later checks.
        adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(3), 3);
        // The selected row uses the selected background colour.
        assertEquals(app.getResources().getColor(R.color.home_item_background_selected),
                ((ColorDrawable) row(list, 4).findViewById(R.id.home_item_root).getBackground()).getColor());

        // Same key with an entity: the same row, never rebound; a row without an entity is new.
        List<ExploreItem> next = new ArrayList<ExploreItem>(items.subList(0, 3));
        next.add(explore("a", null, "Alpha renamed", true));
        next.add(explore("b", null, "Beta", false));
        adapter.updateItems(next);
        // Item a keeps its row with no change notification, so the old title stays shown; item b,
        // now without an entity, is removed and reinserted at 4.
        assertEquals(Arrays.asList("removed 4+1", "inserted 4+1"), events);
        assertEquals("Alpha", ((TextView) row(list, 3).findViewById(R.id.home_item_title)).getText());
    }

    private static HomeListItem home(Long id, String title, String count) {
        HomeListItem item = new HomeListItem();
        item.id = id;
        // An item with no id is a header or footer.
        item.isHeaderFooter = id == null;
        item.title = title;
        item.countText = count;
        return item;
    }

    @Test
    public void homeRowsShowCountBadgesBetweenHeaderAndFooterAndDiffByIdCountAndHighlight() {
        List<HomeListItem> items = new ArrayList<HomeListItem>(Arrays.asList(home(null, null, null), home(1L, "Inbox", "5"),
                home(2L, "Sent", null), home(null, null, null)));
        HomeListAdapter2 adapter = new HomeListAdapter2(app, items, R.layout.home_list_item, false);
        RecyclerView list = bind(adapter);

        // Header and footer map to 0 and items to 1.
        assertEquals(Arrays.asList(0, 1, 1, 0), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3)));
        // Items use their own ids; the header gets -1 and the footer -2.
        assertEquals(Arrays.asList(-1L, 1L, 2L, -2L), Arrays.asList(adapter.getItemId(0), adapter.getItemId(1), adapter.getItemId(2), adapter.getItemId(3)));
        assertEquals("Inbox", ((TextView) row(list, 1).findViewById(R.id.home_item_title)).getText());
        assertEquals("5", badge(row(list, 1)));
        // An item without a count text hides the badge.
        assertEquals(null, badge(row(list, 2)));

        HomeListItem highlighted = home(1L, "Inbox", "5");
        highlighted.highlighted = true;
        adapter.replaceItems(Arrays.asList(home(null, null, null), highlighted, home(2L, "Sent renamed", null), home(3L, "Drafts", "1"),
                home(null, null, null)));
        // Drafts is inserted at 3 and the newly highlighted Inbox changes at 1; the renamed Sent
        // sends nothing, since only id, count and highlight are compared.
        assertEquals(Arrays.asList("inserted 3+1", "changed 1+1"), events);
        assertEquals("1", badge(row(list, 3)));

        events.clear();
        adapter.replaceItems(Arrays.asList(home(null, null, null), highlighted, home(2L, "Sent", "7"), home(null, null, null)));
        // Drafts is removed and Sent changes at 2 because its count went from none to 7.
        assertEquals(Arrays.asList("removed 3+1", "changed 2+1"), events);
        assertEquals("7", badge(row(list, 2)));

        events.clear();
        adapter.removeItem(adapter.getItem(1));
        // Removing row 1 also rebinds the two rows after it, which shift up a position.
        assertEquals(Arrays.asList("removed 1+1", "changed 1+2"), events);
        assertEquals("Sent", ((TextView) row(list, 1).findViewById(R.id.home_item_title)).getText());
    }

    private static HomeItem item(String id, String type, String title, boolean selected) {
        HomeItem item = new HomeItem();
        item.id = id;
        item.type = type;
        item.title = title;
        item.selected = selected;
        return item;
    }

    @Test
    public void exploreFragmentRowsMarkTheSelectedOneAndMatchOnlyTypedItemsById() {
        List<HomeItem> items = new ArrayList<HomeItem>(Arrays.asList(item(null, "_HEADER", null, false), item(null, "_GROUP", "Modules", false),
                item("1", "Feed", "News", true), item("2", "Feed", "Sport", false)));
        // Only the selected News item has thumbnails.
        items.get(2).imageUrls = THUMBNAIL;
        HomeListAdapter3 adapter = new HomeListAdapter3(app, items, R.layout.home_list_item);
        RecyclerView list = bind(adapter);

        // Same mapping as the explore adapter: header 0, group 2, items 1.
        assertEquals(Arrays.asList(0, 2, 1, 1), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3)));
        assertEquals("Modules", ((TextView) row(list, 1).findViewById(R.id.group_title)).getText());
        assertEquals("√", badge(row(list, 2)));
        assertEquals(null, badge(row(list, 3)));
        assertEquals(View.VISIBLE, thumbVisibility(list, 2));

        // An item whose title, selection or thumbnails changed is rebound; an item without a type
        // never matches another.
        adapter.replaceItems(Arrays.asList(items.get(0), items.get(1), item("1", "Feed", "News renamed", false), item("2", null, "Sport", false)));
        // Sport, now without a type, is removed and reinserted; News is rebound because its title,
        // selection and thumbnails changed, and its badge and thumbnail disappear.
        assertEquals(Arrays.asList("removed 3+1", "inserted 3+1", "changed 2+1"), events);
        assertEquals("News renamed", ((TextView) row(list, 2).findViewById(R.id.home_item_title)).getText());
        assertEquals(null, badge(row(list, 2)));
        assertEquals(View.GONE, thumbVisibility(list, 2));
    }

    private static HomeSection.HomeItem module(String title, String subtitle, String badgeText, List<String> thumbnailUrls) {
        HomeSection.HomeItem item = new HomeSection.HomeItem();
        item.title = title;
        item.subtitle = subtitle;
        item.badgeText = badgeText;
        item.thumbnailUrls = thumbnailUrls;
        return item;
    }

    @Test
    public void moduleRowsShowTheirSubtitleBadgeAndThumbnailAndARecycledRowDropsThem() {
        // Music has a subtitle, a badge and a thumbnail; Pictures has none of them.
        HomeListAdapter adapter = new HomeListAdapter(app, null, new ArrayList<HomeSection.HomeItem>(Arrays.asList(
                module("Music", "12 songs", "4", THUMBNAIL), module("Pictures", null, null, null))), R.layout.home_list_item, false, false);
        RecyclerView list = bind(adapter);

        // Kept so the same view can be checked after the holder is rebound.
        TextView subtitle = row(list, 0).findViewById(R.id.home_item_subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("12 songs", subtitle.getText());
        assertEquals("4", badge(row(list, 0)));
        assertEquals(View.VISIBLE, thumbVisibility(list, 0));

        // Binding Pictures into Music's holder hides the subtitle, badge and thumbnail Music
        // showed.
        adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertEquals(View.GONE, subtitle.getVisibility());
        assertEquals(null, badge(row(list, 0)));
        assertEquals(View.GONE, thumbVisibility(list, 0));
    }

    private static DownloadItem download(String key, int type, String title, int progress, boolean withEntity) {
        DownloadItem item = new DownloadItem();
        item.key = key;
        item.type = type;
        item.title = title;
        item.progress = progress;
        item.entity = withEntity ? new Object() : null;
        return item;
    }

    @Test
    public void downloadRowsMatchByKeyAndTypeAndRebindOnProgress() {
        RowDiffCallback rows = new RowDiffCallback();
        // Rows match on key and type when both carry an entity, whatever their title or progress.
        assertTrue(rows.areItemsTheSame(download("a", 1, "A", 0, true), download("a", 1, "B", 5, true)));
        assertFalse(rows.areItemsTheSame(download("a", 1, "A", 0, true), download("a", 2, "A", 0, true)));
        // A row without an entity never matches, even with the same key and type.
        assertFalse(rows.areItemsTheSame(download("a", 1, "A", 0, false), download("a", 1, "A", 0, true)));
        // Differing progress makes the contents differ, which rebinds the row.
        assertFalse(rows.areContentsTheSame(download("a", 1, "A", 10, true), download("a", 1, "A", 20, true)));
        assertTrue(rows.areContentsTheSame(download("a", 1, null, 10, true), download("a", 1, "A", 20, true)));
    }
}
