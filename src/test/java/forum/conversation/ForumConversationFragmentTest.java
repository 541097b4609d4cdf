/*
 * Tests the forum module under Robolectric against a local WebServer that serves feed.xml and
 * forum.json, copied into a temporary folder. Each test opens a conversation through
 * MainActivity.openModule. It then uses waitFor, which idles the main looper and sleeps in turn,
 * because server answers arrive asynchronously. The tests cover paging and the go-to dialog,
 * sign-in and posting a reply, and the reply item of a closed conversation.
 */
package forum.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.BacscMath.R;
import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;

import device.WebServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForumConversationFragmentTest {
    /**
     * A new folder for each test, so the server always starts from fresh copies of the stubs/web
     * files.
     */
    @Rule
    public TemporaryFolder web = new TemporaryFolder();

    private ApplicationContext app;
    private WebServer server;
    private MainActivity activity;
    private Module forum;

    /**
     * Polls at most 200 times, idling then sleeping 20 ms each time, so it waits about four
     * seconds at most. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns null while the content frame holds anything other than a ForumConversationFragment,
     * so that callers can wait for one to appear.
     */
    private ForumConversationFragment fragment() {
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return shown instanceof ForumConversationFragment ? (ForumConversationFragment) shown : null;
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The author line of the first post on the page shown. */
    private String firstPostShown() throws InterruptedException {
        waitFor(() -> fragment().pager.findViewById(R.id.forum_post_author) != null);
        // Asks the adapter for the item at the current position to reach that page's fragment. Its
        // view can appear later than the pager's first post view, hence the second wait.
        ForumThreadFragment page = (ForumThreadFragment) fragment().pagerAdapter.instantiateItem(fragment().pager, fragment().pager.getCurrentItem());
        waitFor(() -> page.getView().findViewById(R.id.forum_post_author) != null);
        return ((TextView) page.getView().findViewById(R.id.forum_post_author)).getText().toString();
    }

    private void open(String conversation) throws InterruptedException {
        // The earlier fragment is kept so that the wait passes only once openModule has replaced
        // it. The reply menu item being present is the test's sign that the thread has loaded.
        ForumConversationFragment before = fragment();
        forum.setForum(forum.getLink(), conversation);
        activity.openModule(forum);
        waitFor(() -> fragment() != null && fragment() != before && fragment().pager != null && menu().findItem(R.id.menu_reply) != null);
    }

    @Before
    public void start() throws Exception {
        for (String file : new String[] {"feed.xml", "forum.json"}) {
            Files.copy(Paths.get("stubs/web", file), web.getRoot().toPath().resolve(file));
        }
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        forum = app.moduleManager.getModule(6);
        // The server listens on the port of the forum module's link, so the app's requests reach
        // the temporary folder.
        server = new WebServer(new URL(forum.getLink()).getPort(), web.getRoot().toPath());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Stops the server so the next test can bind the same port.
        server.stop();
    }

    @Test
    public void theForumModuleOpensItsConversationInPagesAndGoToJumpsToAPage() throws Exception {
        open("1");
        CharSequence title = activity.getSupportActionBar().getTitle();
        assertEquals("Welcome to the forum", title.toString());
        // The title is a Spanned, and its first ForegroundColorSpan must be white.
        assertEquals(Color.WHITE, ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        // Three pages hold thirty posts at ten per page, as the go-to labels below show (Page 3 is
        // posts 21-30).
        assertEquals(3, fragment().pagerAdapter.getCount());
        assertEquals("#1 alice", firstPostShown());
        assertTrue(app.analyticsBll.getViews().contains("ForumThread"));

        menu().performIdentifierAction(R.id.menu_go_to, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView pages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, pages.getCount());
        assertEquals("Page 1 (1-10)", pages.getAdapter().getItem(0).toString());
        assertEquals("Page 3 (21-30)", pages.getAdapter().getItem(2).toString());
        // Clicking list position 2 picks Page 3. The pager moves to index 2, whose first post is
        // #21.
        pages.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fragment().pager.getCurrentItem());
        assertEquals("#21 carol", firstPostShown());
    }

    @Test
    public void replyAsksToSignInRefusesAWrongPasswordAndAReplyThatSpillsOverAddsAPage() throws Exception {
        open("1");
        // With no user signed in, reply starts ForumSignInActivity rather than the reply screen.
        menu().performIdentifierAction(R.id.menu_reply, 0);
        Intent signInIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumSignInActivity.class.getName(), signInIntent.getComponent().getClassName());

        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, signInIntent).setup().get();
        ((EditText) signIn.findViewById(R.id.forum_user)).setText("alice");
        ((EditText) signIn.findViewById(R.id.forum_password)).setText("rabbit");
        signIn.findViewById(R.id.forum_sign_in).performClick();
        TextView error = signIn.findViewById(R.id.forum_error);
        // The error text appears only once the server has refused the password, and the user stays
        // signed out.
        waitFor(() -> error.length() > 0);
        assertEquals("Wrong user name or password", error.getText().toString());
        assertFalse(fragment().forumUser.isSignedIn());
        ((EditText) signIn.findViewById(R.id.forum_password)).setText("wonderland");
        signIn.findViewById(R.id.forum_sign_in).performClick();
        // A correct password finishes the sign-in activity, after which the fragment's forumUser
        // reports signed in.
        waitFor(signIn::isFinishing);
        assertTrue(fragment().forumUser.isSignedIn());

        menu().performIdentifierAction(R.id.menu_reply, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent replyIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumNewConversationActivity.class.getName(), replyIntent.getComponent().getClassName());
        ForumNewConversationActivity reply = Robolectric.buildActivity(ForumNewConversationActivity.class, replyIntent).setup().get();
        ((EditText) reply.findViewById(R.id.forum_reply_text)).setText("The thirty-first post");
        reply.findViewById(R.id.forum_post).performClick();
        waitFor(reply::isFinishing);
        // The test expects result code 1 from a successful post. receiveResult hands that code to
        // MainActivity so the fragment reloads the thread.
        assertEquals(1, shadowOf(reply).getResultCode());

        shadowOf(activity).receiveResult(replyIntent, shadowOf(reply).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the new post the thread has 30 replies, so 31 posts in all. That is one more than
        // three pages of ten can hold, so a fourth page appears, starting at #31.
        assertEquals(30, fragment().thread.replyCount);
        assertEquals(4, fragment().pagerAdapter.getCount());
        fragment().goToLastPage();
        assertEquals("#31 alice", firstPostShown());
    }

    @Test
    public void aClosedConversationHasNoReply() throws Exception {
        open("2");
        assertEquals("Forum rules", activity.getSupportActionBar().getTitle().toString());
        // Conversation 2 is closed, so its reply item is hidden and it has a single page.
        // Reopening conversation 1 shows the item again, so visibility is set for each
        // conversation.
        assertFalse(menu().findItem(R.id.menu_reply).isVisible());
        assertEquals(1, fragment().pagerAdapter.getCount());
        open("1");
        assertTrue(menu().findItem(R.id.menu_reply).isVisible());
    }
}
