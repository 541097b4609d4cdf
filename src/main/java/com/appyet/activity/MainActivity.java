/*
 * Hosts the app's main screen: sets up the themed toolbar, the player bar and the drawer's home
 * section, then opens the module the launch intent names or the first one. openModule picks a
 * fragment by the module's type and swaps it into the content frame, while forum modules load
 * their thread in the background first. Fragments register here to add to the options menu and may
 * install a back handler; back presses and the home button go to the drawer first. Permission
 * results are passed on to every fragment, nested ones included.
 */
package com.appyet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.google.android.material.appbar.AppBarLayout;

import app.core.data.forum.ForumThread;
import app.core.util.BackgroundTask;
import app.core.util.ColorUtils;
import app.core.util.Logger;
import app.downloads.DownloadFragment;
import app.downloads.HomeSection;
import app.downloads.LocalMediaRootFragment;
import app.feed.FeedListFragment;
import app.ui.common.BackPressHandler;
import app.ui.common.MenuVisibilityHost;
import forum.conversation.ForumConversationFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The start: a toolbar over the module's screen, a tab strip, a footer, the player bar at the foot,
 * and the drawer (the overlay) that holds the module list. Picking a module opens its screen by type.
 */
public class MainActivity extends AppCompatActivity implements MenuVisibilityHost {
    /**
     * The same string is the argument key under which openModule hands the module id to its
     * fragments.
     */
    public static final String EXTRA_MODULE_ID = "ModuleId";

    private ApplicationContext appContext;
    private DrawerLayout drawerLayout;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private View tabStrip;
    private View footer;
    private HomeSection homeSection;
    private BackPressHandler backPressHandler;
    private Module currentModule;
    /**
     * Keeps registration order and holds each fragment once, so menu entries are built in that
     * order and a second registration changes nothing.
     */
    private final Set<Fragment> menuFragments = new LinkedHashSet<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.main);

        drawerLayout = findViewById(R.id.drawer_layout);
        appBarLayout = findViewById(R.id.appBarLayout);
        toolbar = findViewById(R.id.toolbar);
        tabStrip = findViewById(R.id.tab_strip);
        footer = findViewById(R.id.footer);
        // The player bar is added to the same layout as the footer, after its existing children.
        appContext.mediaPlayer.attach((ViewGroup) footer.getParent());

        // Throws if the theme's color string can't be parsed; the title text gets a color chosen
        // against the bar color.
        int barColor = Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor);
        toolbar.setBackgroundColor(barColor);
        toolbar.setTitleTextColor(ColorUtils.getForegroundColor(barColor));
        setSupportActionBar(toolbar);
        // The up button here acts as the drawer toggle handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeSection = new HomeSection();
        // commitNow adds the home section at once, so the refresh that openModule calls during
        // handleLaunch reaches a fragment already in place.
        getSupportFragmentManager().beginTransaction().replace(R.id.overlay, homeSection).commitNow();

        handleLaunch();
    }

    public Module getCurrentModule() {
        return currentModule;
    }

    /**
     * Opens the module the launch intent names, or else the first module.
     */
    public void handleLaunch() {
        // Set before any module opens, so it is set even when there are no modules.
        appContext.isLaunchHandled = true;
        // An intent without the extra gives -1, which falls back to the first module unless a
        // module has that id; with no modules nothing opens.
        long moduleId = getIntent().getLongExtra(EXTRA_MODULE_ID, -1);
        Module module = appContext.moduleManager.getModule(moduleId);
        if (module == null && !appContext.moduleManager.getModules().isEmpty()) {
            module = appContext.moduleManager.getModules().get(0);
        }
        if (module != null) {
            openModule(module);
        }
    }

    /**
     * Shows the module's screen in the content frame, by the module's type.
     */
    public void openModule(Module module) {
        // State is reset before the new screen shows: the previous screen's back handler is
        // dropped, the footer shown, the title set and the drawer closed without animation.
        currentModule = module;
        backPressHandler = null;
        setFooterVisibility(View.VISIBLE);
        setToolbarTitle(module.getName());
        homeSection.refresh();
        closeOverlay(null, false);

        Fragment fragment = null;
        // The type decides the screen: Download, Feed and any type starting with Local. get a
        // fragment; Forum loads asynchronously; any other type leaves the content frame as it was,
        // though the title and current module have changed.
        if (module.getType().equals("Download")) {
            fragment = new DownloadFragment();
        } else if (module.getType().startsWith("Local.")) {
            fragment = new LocalMediaRootFragment();
        } else if (module.getType().equals("Feed")) {
            fragment = new FeedListFragment();
        } else if (module.getType().equals("Forum")) {
            openConversation(module);
        }
        if (fragment != null) {
            Bundle args = new Bundle();
            args.putLong("ModuleId", module.getId());
            fragment.setArguments(args);
            // commit, not commitNow, so the swap runs later on the main thread.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    /** Loads the conversation the forum module names, then shows it. */
    private void openConversation(Module module) {
        new BackgroundTask<Void, Void, ForumThread>() {
            @Override
            public ForumThread doInBackground(Void... params) {
                try {
                    // Any failure is logged and turned into null, which shows nothing.
                    return appContext.forumBll.getThread(module.getId(), module.getConversationId());
                } catch (Exception e) {
                    Logger.log(e);
                    return null;
                }
            }

            @Override
            public void onPostExecute(ForumThread thread) {
                // The result is dropped if loading failed, the user opened another module
                // meanwhile, or the activity is closing.
                if (thread == null || currentModule != module || isFinishing()) {
                    return;
                }
                // The thread goes into the app's shared forum state before the conversation screen
                // is put in place.
                appContext.forumState.currentThread = thread;
                Bundle args = new Bundle();
                args.putInt("ARG_POSITION", 0);
                args.putLong("ARG_MODULE_ID", module.getId());
                args.putString("ARG_CONVERSATION_ID", module.getConversationId());
                Fragment fragment = new ForumConversationFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
        }.execute();
    }

    public boolean isOverlayOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openOverlay() {
        drawerLayout.openDrawer(GravityCompat.START, false);
    }

    /**
     * onClosed runs straight after the close is requested, not after an animation ends.
     */
    public void closeOverlay(Runnable onClosed, boolean animate) {
        drawerLayout.closeDrawer(GravityCompat.START, animate);
        if (onClosed != null) {
            onClosed.run();
        }
    }

    public void setTabStripVisibility(int visibility) {
        tabStrip.setVisibility(visibility);
    }

    /** Whether the 50 dp tab strip shows under the toolbar. */
    public boolean hasTabBar() {
        return tabStrip.getVisibility() == View.VISIBLE;
    }

    public void setFooterVisibility(int visibility) {
        footer.setVisibility(visibility);
    }

    public boolean isToolbarShown() {
        return appBarLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Like showToolbar, runs its callback right after the visibility change.
     */
    public void hideToolbar(Runnable onHidden) {
        appBarLayout.setVisibility(View.GONE);
        if (onHidden != null) {
            onHidden.run();
        }
    }

    public void showToolbar(Runnable onShown) {
        appBarLayout.setVisibility(View.VISIBLE);
        // Expanding undoes any collapsed state the app bar was left in.
        appBarLayout.setExpanded(true);
        if (onShown != null) {
            onShown.run();
        }
    }

    /** Readies the toolbar for a screen that opens inside a module: shown, with the up button. */
    public void prepareToolbar() {
        showToolbar(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** Brings back a toolbar that a scroll hid. */
    public void restoreToolbar() {
        if (!isToolbarShown()) {
            showToolbar(null);
        }
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setBackPressHandler(BackPressHandler handler) {
        backPressHandler = handler;
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer closes first, then the screen's handler may consume the
        // press, and only otherwise does the activity's default back run.
        if (isOverlayOpen()) {
            closeOverlay(null, true);
        } else if (backPressHandler == null || !backPressHandler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean registerFragment(Fragment fragment) {
        // Only a real change invalidates the menu, which rebuilds it through onCreateOptionsMenu
        // from the current set.
        boolean added = menuFragments.add(fragment);
        if (added) {
            invalidateOptionsMenu();
        }
        return added;
    }

    @Override
    public boolean unregisterFragment(Fragment fragment) {
        boolean removed = menuFragments.remove(fragment);
        if (removed) {
            invalidateOptionsMenu();
        }
        return removed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (Fragment fragment : menuFragments) {
            fragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        // Returning true shows the menu even when no fragment is registered.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (Fragment fragment : menuFragments) {
            fragment.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer and never reaches fragments; other items go to
        // fragments in registration order until one handles it.
        if (item.getItemId() == android.R.id.home) {
            if (isOverlayOpen()) {
                closeOverlay(null, true);
            } else {
                openOverlay();
            }
            return true;
        }
        for (Fragment fragment : menuFragments) {
            if (fragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> receivers = new ArrayList<Fragment>();
        // The tree is flattened so fragments nested inside others also receive the EasyPermissions
        // callbacks, not only top-level ones.
        collectFragments(getSupportFragmentManager().getFragments(), receivers);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receivers.toArray());
    }

    private static void collectFragments(List<Fragment> fragments, List<Fragment> into) {
        for (Fragment fragment : fragments) {
            into.add(fragment);
            // Every fragment is listed, but children are walked only for added ones, since a child
            // manager belongs to an attached fragment.
            if (fragment.isAdded()) {
                collectFragments(fragment.getChildFragmentManager().getFragments(), into);
            }
        }
    }
}
