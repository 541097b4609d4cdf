/*
 * Runs MainActivity under Robolectric and checks the home list of modules, the mark on the current
 * module, how the search box narrows the list, how its clear control restores the list, and how
 * MenuVisibilityFragment withdraws and restores its children's menus. Each test builds a fresh
 * activity and idles the main looper after each action, so queued UI work has run before the
 * asserts. Rows are read through shownModules, which collects only the attached rows that have a
 * title view.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.view.ClearableEditText;

import app.downloads.MenuVisibilityFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The module titles in the order the home list shows them, compared whole against
     * shownModules.
     */
    private static final List<String> MODULES = Arrays.asList("Downloads", "Videos", "Music", "Pictures", "News", "Forum");

    /**
     * Reads only the rows attached to the RecyclerView and skips any child without a
     * home_item_title view, so rows that carry no title never reach the comparison.
     */
    private static List<String> shownModules(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.home_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void startShowsTheModulesOfTheMetadataWithTheCurrentOneSelected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.home_list);

        assertEquals(MODULES, shownModules(list));
        assertEquals("Downloads", activity.getSupportActionBar().getTitle());
        // Adapter positions run two ahead of MODULES: position 2 is Downloads and position 4 is
        // Music, so the first two adapter rows have no title.
        View first = list.findViewHolderForAdapterPosition(2).itemView;
        // The second child of the thumb wrapper holds the check mark of the current module's row.
        assertEquals("√", ((TextView) ((android.view.ViewGroup) first.findViewById(R.id.home_item_thumb_wrap)).getChildAt(1)).getText());

        // Clicking the Music row makes it the current module. The title changes, and the mark is
        // shown on Music and GONE on Downloads.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Music", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(4).itemView
                .findViewById(R.id.home_item_thumb_wrap)).getChildAt(1).getVisibility());
        assertEquals(View.GONE, ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.home_item_thumb_wrap)).getChildAt(1).getVisibility());
    }

    @Test
    public void searchNarrowsTheListAndClearingRestoresIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.home_list);
        ClearableEditText search = activity.findViewById(R.id.search_edittext);

        // The expected single match, Pictures, shows that padding is trimmed and that lower case
        // still matches part of a title.
        search.setText("  pic ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Pictures"), shownModules(list));

        // A query that matches no title leaves no title rows, rather than falling back to the full
        // list.
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), shownModules(list));

        long now = SystemClock.uptimeMillis();
        // The test touches the right edge at half height to reach the clear control. The DOWN/UP
        // pair empties the text and brings back all six modules.
        float x = search.getWidth() - 1, y = search.getHeight() / 2f;
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", search.getText().toString());
        assertEquals(MODULES, shownModules(list));
    }

    @Test
    public void hidingAParentTakesBackTheMenusOfAllItsChildrenAndShowingItRegistersThemAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The parent has two children with options menus. After setUserVisibleHint(false),
        // unregisterFragment returns false for each child because they were already withdrawn.
        // After true, it returns true because they were registered again.
        MenuVisibilityFragment parent = new MenuVisibilityFragment();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        MenuVisibilityFragment[] children = {new MenuVisibilityFragment(), new MenuVisibilityFragment()};
        for (MenuVisibilityFragment child : children) {
            parent.getChildFragmentManager().beginTransaction().add(child, null).commitNow();
            child.setHasOptionsMenu(true);
        }

        parent.setUserVisibleHint(false);
        for (MenuVisibilityFragment child : children) {
            assertFalse(activity.unregisterFragment(child));
        }
        parent.setUserVisibleHint(true);
        for (MenuVisibilityFragment child : children) {
            assertTrue(activity.unregisterFragment(child));
        }
    }
}
