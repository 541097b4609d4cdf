/*
 * Loads a Feed module's items in the background, merges them across the module's feeds and shows
 * them in a grid. The row layout and column count come from a layout style name. The items list
 * holds null placeholders at index 0 and, when there are enough items, at FEATURED_POSITION; the
 * span lookup makes these full-width rows. load builds the adapter the first time and replaces its
 * items after that, while showLayout builds a new adapter on each style change. The media player's
 * state callback is set while the view exists and cleared in onDestroyView.
 */
package app.feed;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.BacscMath.R;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;

import app.core.util.BackgroundTask;
import app.core.util.Logger;
import app.downloads.FeedLayoutDialog;
import app.downloads.ItemClickSupport;
import app.downloads.MenuVisibilityFragment;
import app.feed.adapter.FeedItemAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * A Feed module's items, newest first, in the module's layout: the action bar spacer first and an
 * ad slot at the featured position. Its menu opens the layout sheet; an item with an enclosure
 * plays in the media player.
 */
public class FeedListFragment extends MenuVisibilityFragment implements FeedLayoutDialog.LayoutListener {
    /**
     * Index, counting the leading null, where the second null is inserted.
     */
    static final int FEATURED_POSITION = 3;

    private ApplicationContext appContext;
    private Module module;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private FeedItemAdapter adapter;
    private List<FeedItem> items = new ArrayList<FeedItem>();
    /**
     * Filled once in onCreate from the module's feeds; load reads this set, and it is passed to
     * the adapter.
     */
    private final Hashtable<Long, Feed> feedsById = new Hashtable<Long, Feed>();
    private final Hashtable<Long, Module> modulesById = new Hashtable<Long, Module>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) requireActivity().getApplicationContext();
        // requireArguments throws when the fragment has no arguments; getLong gives 0 when the
        // ModuleId key is absent.
        module = appContext.moduleManager.getModule(requireArguments().getLong("ModuleId"));
        modulesById.put(module.getId(), module);
        for (Feed feed : appContext.moduleManager.getFeeds(module.getId())) {
            feedsById.put(feed.getFeedId(), feed);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_list, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        emptyView = view.findViewById(R.id.empty);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh runs load again, and load's onPostExecute stops the spinner.
        swipeRefresh.setOnRefreshListener(this::load);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((parent, position, v) -> {
            FeedItem item = adapter.getItem(position);
            // The null check skips placeholder rows; only items with an enclosure link play.
            if (item != null && item.getEnclosureLink() != null) {
                appContext.mediaPlayer.play(Uri.parse(item.getEnclosureLink()), item.getTitle(), item.getFeedItemId());
            }
        });
        appContext.mediaPlayer.setOnStateChanged(() -> {
            if (adapter != null) {
                // Rebinds every row on any player state change.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
        });
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the callback so the player no longer reaches this fragment's adapter once the
        // view is gone.
        appContext.mediaPlayer.setOnStateChanged(null);
    }

    /** Reads the module's feeds off the main thread; a list already shown is updated through its diff. */
    public void load() {
        new BackgroundTask<Void, Void, List<FeedItem>>() {
            @Override
            public List<FeedItem> doInBackground(Void... params) {
                List<FeedItem> loaded = new ArrayList<FeedItem>();
                for (Feed feed : feedsById.values()) {
                    try {
                        // A failing feed is logged and skipped, so the other feeds still load.
                        loaded.addAll(FeedLoader.load(feed));
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                // Newest first by pubDate; items with no date go last.
                loaded.sort(Comparator.comparing(FeedItem::getPubDate, Comparator.nullsLast(Comparator.reverseOrder())));
                // Placeholder at index 0 for the top spacer row.
                loaded.add(0, null);
                // With 2 items the list is [null, a, b], size 3, so no second null is added. With
                // 3 items [null, a, b, c] becomes [null, a, b, null, c].
                if (loaded.size() > FEATURED_POSITION) {
                    loaded.add(FEATURED_POSITION, null);
                }
                return loaded;
            }

            @Override
            public void onPostExecute(List<FeedItem> result) {
                // The task can finish after the fragment is detached; the views are then left
                // alone.
                if (!isAdded()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                items = result;
                // Index 0 is always a placeholder, so more than one entry means there is at least
                // one real item.
                emptyView.setVisibility(items.size() > 1 ? View.GONE : View.VISIBLE);
                if (adapter == null) {
                    // The module's own layout comes before the app default.
                    showLayout(module.getLayout() != null ? module.getLayout() : appContext.preferences.getDefaultLayout());
                } else {
                    adapter.replaceItems(items);
                }
            }
        }.execute();
    }

    /** Lays the items out in a layout style: its family's row and its number of columns. */
    void showLayout(String style) {
        // "CARD_X2" gives the card row and 2 columns, "GRID_COMPACT" the grid row and 3 columns,
        // "LIST" the list row and 1 column. Any name not matched here gets the grid row.
        int layoutId = style.startsWith("LIST") ? R.layout.feeditem_list_item
                : style.startsWith("CARD") ? R.layout.feeditem_list_item_classic_mg_card_light
                : style.equals("TILE") ? R.layout.feeditem_tile_item : R.layout.feeditem_grid_item;
        int columns = style.endsWith("X3") || style.equals("GRID_COMPACT") ? 3 : style.endsWith("X2") || style.equals("GRID") ? 2 : 1;
        adapter = new FeedItemAdapter(appContext, items, module, feedsById, modulesById, layoutId, layoutId, 0, false, false,
                style, ((MainActivity) requireActivity()).hasTabBar(), FEATURED_POSITION);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), columns);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Null placeholders span the whole row; items take one column each.
                return adapter.getItem(position) == null ? columns : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feed_option_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_feed_layout) {
            // The sheet gets the module and reports back through onLayoutChanged and
            // onSaveComplete.
            FeedLayoutDialog dialog = FeedLayoutDialog.newInstance();
            dialog.module = module;
            dialog.moduleId = module.getId();
            dialog.listener = this;
            dialog.show(getChildFragmentManager(), "FeedLayoutDialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLayoutChanged(String layout) {
        showLayout(layout);
    }

    @Override
    public void onSaveComplete() {
        // After a save the list switches to the app default layout, not the module's own.
        showLayout(appContext.preferences.getDefaultLayout());
    }
}
