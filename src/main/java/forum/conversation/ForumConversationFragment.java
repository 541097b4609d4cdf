/*
 * Shows one forum thread as a swipeable series of reply pages, one child fragment per page. The
 * page count comes from the shared current thread's reply count and the page-size preference.
 * onCreate reads the arguments and shared state, and onViewCreated wires the pager, adapter and
 * underline indicator together. The options menu offers reply, refresh and go-to-page. A reply
 * screen that returns result 1 bumps the reply count, recomputes pageCount and makes the adapter
 * rebuild its pages. The view must exist before onSaveInstanceState, showPageDialog or the
 * navigation methods run, because they read the pager's current item.
 */
package forum.conversation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.BacscMath.R;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.viewpagerindicator.UnderlinePageIndicator;

import app.core.data.forum.ForumThread;
import app.core.data.forum.ForumUser;
import app.core.fragment.PagerTransformer;
import app.core.model.Screen;
import app.core.util.IconTinter;
import app.core.util.ColorUtils;
import app.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ForumConversationFragment extends Fragment implements ViewPager.OnPageChangeListener {
    public ApplicationContext appContext;

    public RtlViewPager pager;
    public UnderlinePageIndicator pageIndicator;
    public ForumPagerAdapter pagerAdapter;
    /**
     * Starting page index taken from the arguments; trackPage overwrites it whenever a page is
     * selected.
     */
    public int position;
    public Module module;
    public Long moduleId;
    public ForumUser forumUser;
    public String conversationId;

    /**
     * Default only; onCreate replaces it with the page size from preferences.
     */
    public int pageSize = 10;
    public ForumThread thread;
    /**
     * Number of pages covering replyCount + 1 posts. For example, replyCount 20 with pageSize 10
     * gives 20/10 + 1 = 3 pages for 21 posts.
     */
    public int pageCount;

    public ForumConversationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
        this.position = this.getArguments().getInt("ARG_POSITION");
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.module = appContext.moduleManager.getModule(moduleId);
        this.forumUser = appContext.forumBll.getForumUser(moduleId);
        this.conversationId = this.getArguments().getString("ARG_CONVERSATION_ID");

        // The thread comes from shared forum state, not from the arguments; conversationId is only
        // handed on to the pages and the reply screen.
        this.thread = appContext.forumState.currentThread;
        this.pageSize = appContext.preferences.getForumPageSize();

        if (thread != null) {
            // Integer division, so a page size of zero here would throw ArithmeticException.
            pageCount = thread.replyCount / pageSize + 1;
        } else {
            // Without a thread the adapter reports zero pages.
            pageCount = 0;
        }

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_conversation, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewCreated. This assumes the view was created, otherwise pager is null.
        outState.putInt("pageItem", pager.getCurrentItem());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any failure here, including from the screen tracker, is only logged, so resuming
            // goes on.
            this.setMenuVisibility(true);
            this.updateActionBarTitle();

            appContext.screenTracker.setScreen(Screen.Type.FeedArticleView);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /**
     * Reads the title from forumState.currentThread, not from the thread field. A null thread, a
     * missing action bar or an unparsable theme color is logged rather than thrown.
     */
    public final void updateActionBarTitle() {
        // thread title in the action bar, colored to contrast with its background
        try {
            SpannableString spannableString = new SpannableString(appContext.forumState.currentThread.title);
            spannableString.setSpan(new ForegroundColorSpan(ColorUtils.getForegroundColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor))), 0,
                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(spannableString);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_conversation_option_menu, menu);

        try {
            // actionbar menu color
            MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);
            MenuItem menuItemReply = menu.findItem(R.id.menu_reply);

            // White icons go on a dark action bar, where the contrasting foreground is white;
            // grey600 icons go on everything else. Both branches set the same drawables.
            if (ColorUtils.getForegroundColorFromHex(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                menuItemRefresh.setIcon(R.drawable.refresh);
                IconTinter.tintMenuItem(appContext, menuItemRefresh, R.color.white);

                menuItemReply.setIcon(R.drawable.pencil_outline);
                IconTinter.tintMenuItem(appContext, menuItemReply, R.color.white);
            } else {
                menuItemRefresh.setIcon(R.drawable.refresh);
                IconTinter.tintMenuItem(appContext, menuItemRefresh, R.color.grey600);

                menuItemReply.setIcon(R.drawable.pencil_outline);
                IconTinter.tintMenuItem(appContext, menuItemReply, R.color.grey600);
            }

            // Closed threads hide the reply action. A null thread throws here, and the catch
            // leaves the item visible.
            menuItemReply.setVisible(!this.thread.closed);

        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menu_reply:
                    // A signed-out user gets the sign-in screen instead; the break skips opening
                    // the reply screen.
                    if (!forumUser.isSignedIn()) {
                        Intent forumSignInIntent = new Intent(appContext, ForumSignInActivity.class);
                        forumSignInIntent.putExtra("ARG_MODULE_ID", moduleId);
                        startActivity(forumSignInIntent);
                        break;
                    }
                    Intent displayIntent = new Intent(appContext, ForumNewConversationActivity.class);
                    displayIntent.putExtra("ARG_MODULE_ID", moduleId);
                    displayIntent.putExtra("ARG_CONVERSATION_ID", conversationId);
                    // Request code 9 matches the branch in onActivityResult that adds the new
                    // reply to the count.
                    startActivityForResult(displayIntent, 9);
                    break;
                case R.id.menu_refresh:
                    if (pagerAdapter != null) {
                        // Together with getItemPosition returning POSITION_NONE, this recreates
                        // every page fragment, so each page loads its content again.
                        pagerAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.menu_go_to:
                    // Show Page
                    showPageDialog();
                    break;
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        // The superclass result is returned in every case, handled items included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pager = getView().findViewById(R.id.pager);
        pager.setPageTransformer(true, new PagerTransformer());
        if (pagerAdapter == null) {
            pagerAdapter = new ForumPagerAdapter(getChildFragmentManager());
        }
        pager.setAdapter(pagerAdapter);
        // The argument position is applied and tracked first; on re-creation the saved page index
        // overrides it just below.
        pager.setCurrentItem(position);
        trackPage(position);

        if (savedInstanceState != null) {
            pager.setCurrentItem(savedInstanceState.getInt("pageItem", 0));
        }

        pageIndicator = getView().findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        pageIndicator.setThumbWidth(130);
        pageIndicator.setCurrentItem(pager.getCurrentItem());
        // Once setViewPager has run, the indicator is the pager's listener and passes page changes
        // on to this fragment.
        pageIndicator.setOnPageChangeListener(this);

        pageIndicator.setSelectedColor(getResources().getColor(R.color.underline_page_indicator));

        // Actionbar settings
        ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Stores the index and logs a view under one fixed name, whatever the page.
     */
    public final void trackPage(int position) {
        try {
            this.position = position;
            // Analytics
            appContext.analyticsBll.trackView("ForumThread");
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Invalidating the menu re-runs onCreateOptionsMenu, which refreshes the visibility of the
        // reply item.
        trackPage(position);
        ((AppCompatActivity) this.getActivity()).supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 6 and 9 are handled the same way, and only result code 1 counts as a
        // posted reply. For example, replyCount 19 becomes 20 and pageCount goes from 2 to 3, so a
        // new last page appears.
        if (requestCode == 6) {
            if (resultCode == 1) {
                // Increase the thread reply count
                if (this.thread != null) {
                    this.thread.replyCount++;
                    pageCount = thread.replyCount / pageSize + 1;
                } else {
                    pageCount = 0;
                }
                if (pagerAdapter != null) {
                    // Needed so that the pager picks up the new pageCount and rebuilds its pages.
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 9) {
            if (resultCode == 1) {
                // Increase the thread reply count
                if (this.thread != null) {
                    this.thread.replyCount++;
                    pageCount = thread.replyCount / pageSize + 1;
                } else {
                    pageCount = 0;
                }
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds one label per page with its post range. The last range is clipped to replyCount + 1:
     * replyCount 12 with pageSize 10 gives Page 1 (1-10) and Page 2 (11-13).
     */
    public void showPageDialog() {
        try {
            // Calculate total pages
            List<CharSequence> list = new ArrayList<CharSequence>();
            // This local count shadows the field and is computed again from the thread on each
            // call.
            int pageCount = this.thread.replyCount / this.pageSize + 1;
            for (int i = 0; i < pageCount; i++) {
                int startText = i * pageSize + 1;
                int endText = (i + 1) * pageSize;
                if (endText > (this.thread.replyCount + 1)) {
                    endText = this.thread.replyCount + 1;
                }
                String text = this.getResources().getString(R.string.page) + " " + (i + 1) + " (" + startText + "-" + endText + ")";
                list.add(text);
            }
            CharSequence[] pageSelections = list.toArray(new CharSequence[list.size()]);

            // Show
            new MaterialAlertDialogBuilder(getActivity()).setSingleChoiceItems(pageSelections, this.pager.getCurrentItem(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // List positions match pager indices, so the chosen row is the page to open.
                    pager.setCurrentItem(which);
                    dialog.dismiss();
                }
            }).show();

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void previousPage() {
        // Already on the first page, so there is nothing to do.
        if (this.pager.getCurrentItem() == 0) {
            return;
        }
        this.pager.setCurrentItem(this.pager.getCurrentItem() - 1);
    }

    public void nextPage() {
        // Stops at the last index, pageCount - 1.
        if (this.pager.getCurrentItem() == this.pageCount - 1) {
            return;
        }
        this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
    }

    public void goToFirstPage() {
        if (this.pager.getCurrentItem() == 0) {
            return;
        }
        this.pager.setCurrentItem(0);
    }

    /**
     * Jumps straight to index pageCount - 1, unless the pager is already there.
     */
    public void goToLastPage() {
        if (this.pager.getCurrentItem() == this.pageCount - 1) {
            return;
        }
        this.pager.setCurrentItem(this.pageCount - 1);
    }

    // ViewPager Adapter
    public class ForumPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keeps saved state only for fragments that are not on screen, which suits an open-ended
         * number of pages.
         */
        public ForumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as stale, so that notifyDataSetChanged rebuilds all of
            // them.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int index) {
            // Each page is a fresh ForumThreadFragment, set up through setters with its index, the
            // page size and the ids.
            ForumThreadFragment forumThreadFragment = new ForumThreadFragment();
            forumThreadFragment.setPageSize(pageSize);
            forumThreadFragment.setPosition(index);
            forumThreadFragment.setModuleId(moduleId);
            forumThreadFragment.setConversationId(conversationId);
            return forumThreadFragment;
        }

        @Override
        public int getCount() {
            // Reads the outer pageCount field, so changes to it only take effect after
            // notifyDataSetChanged.
            return pageCount;
        }

    }

}
