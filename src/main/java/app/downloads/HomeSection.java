package app.downloads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;

import app.feed.adapter.HomeListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The module list in the drawer: a header, the search row and one row per module, the current
 * module selected. A search narrows the rows to the modules whose name holds the query.
 */
public class HomeSection extends Fragment {
    /** One row of the list; its type picks the row's view ("_HEADER", "_GROUP", "_SEARCH" or a module). */
    public static class HomeItem {
        public String key;
        public String type;
        public String title;
        public String subtitle;
        public String badgeText;
        public boolean selected;
        /** What the row shows of its entity's state; a change rebinds the row. */
        public int state;
        public List<String> thumbnailUrls;
        public Object entity;
    }

    private ApplicationContext appContext;
    private HomeListAdapter adapter;
    /**
     * The header and search row are single objects reused in every build, so the diff sees the
     * same instances each time.
     */
    private final HomeItem header = new HomeItem();
    private final HomeItem searchRow = new HomeItem();
    private String query;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a MainActivity whose application is an ApplicationContext, or
        // the casts here and below fail.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        header.type = "_HEADER";
        searchRow.type = "_SEARCH";

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setId(R.id.home_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HomeListAdapter(appContext, this, buildItems(), R.layout.home_list_item,
                ((MainActivity) getActivity()).hasTabBar(), appContext.themeManager.isDarkTheme());
        recyclerView.setAdapter(adapter);
        // The header and search rows have no Module entity, so clicking them does nothing.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((parent, position, v) -> {
            Object entity = adapter.getItem(position).entity;
            if (entity instanceof Module) {
                ((MainActivity) getActivity()).openModule((Module) entity);
            }
        });
        return recyclerView;
    }

    /**
     * Narrows the list to the modules whose name holds the query; null or empty shows them all.
     */
    public void search(String query) {
        this.query = query;
        refresh();
    }

    /** Rebuilds the rows, so the selection follows the current module. */
    public void refresh() {
        // Before onCreateView there is no adapter. The query is still stored and applies when the
        // list is first built.
        if (adapter != null) {
            adapter.updateItems(buildItems());
        }
    }

    private List<HomeItem> buildItems() {
        MainActivity activity = (MainActivity) getActivity();
        Module current = activity.getCurrentModule();
        List<HomeItem> items = new ArrayList<HomeItem>();
        // The header and search row always come first, even when the query matches no module.
        items.add(header);
        items.add(searchRow);
        for (Module module : appContext.moduleManager.getModules()) {
            // Matches the query anywhere in the name, ignoring case. Locale.ROOT keeps the match
            // independent of the device language.
            if (query != null && !query.isEmpty()
                    && !module.getName().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                continue;
            }
            HomeItem item = new HomeItem();
            // The module id, as text, is the row's key.
            item.key = String.valueOf(module.getId());
            item.title = module.getName();
            item.entity = module;
            // With no current module, no row is selected.
            item.selected = current != null && current.getId() == module.getId();
            // state mirrors selected, so a change in selection rebinds the row even when nothing
            // else changed.
            item.state = item.selected ? 1 : 0;
            items.add(item);
        }
        return items;
    }
}
