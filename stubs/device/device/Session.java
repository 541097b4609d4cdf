/*
 * Stand-in for the phone, which can't be had here: runs the app's MainActivity in Robolectric
 * (native graphics, so images decode and the window can be drawn) and reads the user's commands on
 * standard input, one a line, printing the visible screen as text after each. Its clock runs as real
 * time passes while it settles and waits, and it draws its windows as a phone's frames would, so that
 * animations run to their end. Not part of the app.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadProgress;
import com.google.android.exoplayer2.offline.DownloadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceDownloadManager.class, qualifiers = "w360dp-h780dp")
public class Session {
    static final String HELP = "commands: tap T | longtap T | clear T | type T TEXT | enter T | swipe T up|down|left|right | drawer | menu | menu ITEM"
            + " | download TITLE | downloads | offline URL PERCENT|done|queued | wait [SECONDS]"
            + " | back | shot FILE.png | grant | deny | screen | help | quit   (T: a view's text, hint, id or description; ID#N: its Nth child)";

    /** The activities started, the one shown last. */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    final List<Intent> launches = new ArrayList<Intent>();
    Activity activity;
    boolean grantPermissions = true;
    final Set<String> granted = new HashSet<String>();
    Object answeredRequest;
    /** The real time, in ms, up to which the device's clock has run. */
    long clockAt;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        clockAt = System.nanoTime() / 1000000;
        copyFolder(System.getProperty("device.downloads"), app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        if (System.getProperty("device.media") != null) {
            DeviceMediaStore.folder = new File(System.getProperty("device.media"));
        }
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        // the web stand-in, at the address the metadata gives the feeds
        WebServer web = new WebServer(new URL(((ApplicationContext) app).metadata.Feeds.get(0).getLink()).getPort(),
                Paths.get("stubs/web"));
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        launches.add(null);
        activity = stack.get(0).get();
        settle();
        System.out.println(HELP);
        printScreen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("! " + e.getMessage());
            }
            settle();
            printScreen();
        }
        web.stop();
    }

    void command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                tap(find(arg));
                break;
            case "longtap":
                longTap(find(arg));
                break;
            case "clear":
                touchEnd(find(arg));
                break;
            case "type": {
                String[] parts = arg.split("\\s+", 2);
                EditText edit = (EditText) find(parts[0]);
                edit.requestFocus();
                edit.setText(parts.length > 1 ? parts[1] : "");
                break;
            }
            case "enter": {
                EditText edit = (EditText) find(arg);
                int action = edit.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                edit.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "swipe": {
                String[] parts = arg.split("\\s+");
                swipe(find(parts[0]), parts.length > 1 ? parts[1] : "up");
                break;
            }
            case "download": {
                DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/" + Uri.encode(arg))).setTitle(arg));
                // Robolectric's download manager fetches nothing, so the request is set to running
                // by hand here, whereas Android's own download manager moves each of its downloads
                // through its states itself as it fetches it.
                shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
                break;
            }
            case "downloads": {
                DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                try (Cursor cursor = dm.query(new DownloadManager.Query())) {
                    while (cursor.moveToNext()) {
                        System.out.println("  download: " + cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)));
                    }
                }
                break;
            }
            case "offline": {
                String[] parts = arg.split("\\s+");
                offline(parts[0], parts[1]);
                break;
            }
            case "wait": {
                long end = System.nanoTime() / 1000000 + (long) (1000 * Double.parseDouble(arg.isEmpty() ? "1" : arg));
                while (System.nanoTime() / 1000000 < end) {
                    runClock();
                    drawFrame();
                    Thread.sleep(20);
                }
                break;
            }
            case "drawer":
                ((DrawerLayout) activity.findViewById(com.BacscMath.R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
                break;
            case "menu":
                menu(arg);
                break;
            case "back":
                View top = topRoot();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "shot":
                shot(arg);
                break;
            case "grant":
                grantPermissions = true;
                break;
            case "deny":
                grantPermissions = false;
                shadowOf(activity.getApplication()).denyPermissions(granted.toArray(new String[0]));
                break;
            case "screen":
                break;
            case "help":
                System.out.println(HELP);
                break;
            default:
                throw new IllegalArgumentException("unknown command; " + HELP);
        }
    }

    // ---- the user's gestures

    void tap(View view) {
        for (View v = view; v != null; v = parentView(v)) {
            if (parentView(v) instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parentView(v);
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new IllegalStateException("nothing to tap there");
    }

    /** Drags a finger across the view: up moves a list on to later rows, left a pager to the next page. */
    void swipe(View view, String direction) {
        boolean vertical = direction.equals("up") || direction.equals("down");
        boolean forward = direction.equals("up") || direction.equals("left");
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float size = vertical ? view.getHeight() : view.getWidth();
        float from = (vertical ? at[1] : at[0]) + size * (forward ? 0.8f : 0.2f);
        float to = (vertical ? at[1] : at[0]) + size * (forward ? 0.2f : 0.8f);
        float across = vertical ? at[0] + view.getWidth() / 2f : at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The twelve events carry times 20 ms apart (0 to 220 ms) but are dispatched back to back,
        // with the looper not run between them, whereas on a phone each arrives as the finger
        // moves and queued work can run in between. Steps 10 and 11 share the end point, so the
        // lift happens where the last move stopped.
        for (int step = 0; step <= 11; step++) {
            float along = from + (to - from) * Math.min(step, 10) / 10;
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action,
                    vertical ? across : along, vertical ? along : across, 0));
        }
    }

    /** Records an ExoPlayer download of the URL in the app's download index: a percent, done or queued. */
    void offline(String url, String state) throws IOException {
        ExoDatabaseProvider database = new ExoDatabaseProvider(activity.getApplication());
        DownloadProgress progress = new DownloadProgress();
        int status = state.equals("done") ? Download.STATE_COMPLETED : state.equals("queued") ? Download.STATE_QUEUED : Download.STATE_DOWNLOADING;
        progress.percentDownloaded = status == Download.STATE_DOWNLOADING ? Float.parseFloat(state) : status == Download.STATE_COMPLETED ? 100 : 0;
        new DefaultDownloadIndex(database).putDownload(new Download(new DownloadRequest.Builder(url, Uri.parse(url)).build(),
                status, 0, 0, C.LENGTH_UNSET, Download.STOP_REASON_NONE, Download.FAILURE_REASON_NONE, progress));
        database.close();
    }

    void longTap(View view) {
        for (View v = view; v != null; v = parentView(v)) {
            if (v.isLongClickable()) {
                v.performLongClick();
                return;
            }
        }
        throw new IllegalStateException("nothing to long-tap there");
    }

    /** Touches the trailing end of a view, where a clear icon sits. */
    void touchEnd(View view) {
        float x = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1 : view.getWidth() - 1;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    void menu(String title) {
        Toolbar toolbar = activity.findViewById(com.BacscMath.R.id.toolbar);
        Menu menu = toolbar.getMenu();
        if (title.isEmpty()) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    System.out.println("  menu: " + menu.getItem(i).getTitle());
                }
            }
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    void shot(String file) throws Exception {
        View root = topRoot();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    // ---- the device's side: running tasks, answering permission requests

    /** Runs the main looper and draws frames until the app's background work and animations have settled. */
    void settle() throws InterruptedException {
        int quiet = 0;
        // Unlike a phone, which keeps running, the device runs only while settling or waiting. It
        // stops after 8 passes in a row with an idle looper and nothing left to redraw, or after
        // 200 passes. With 50 ms sleeps that is about 0.4 s at least and about 10 s at most, and
        // anything due later runs only at the next command.
        for (int i = 0; i < 200 && quiet < 8; i++) {
            runClock();
            answerPermissionRequest();
            followActivities();
            boolean animating = drawFrame();
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !animating ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    /** Moves the device's clock on by the real time passed since it last moved, running what fell due. */
    void runClock() {
        long now = System.nanoTime() / 1000000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clockAt));
        clockAt = now;
    }

    /** Draws the shown windows, as a phone draws a frame; whether one asked to be drawn again. */
    boolean drawFrame() {
        boolean again = false;
        for (View root : roots()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(frame));
                // The frame is drawn only so that animations and redraw requests run as on a
                // phone. Its pixels are thrown away, and only shot keeps an image.
                frame.recycle();
                again |= root.isDirty();
            }
        }
        return again;
    }

    /** Opens the app's own activities that were started, prints the others, and returns from finished ones. */
    void followActivities() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        // A permission request is not opened as an activity here; answerPermissionRequest answers
        // it instead of a system dialog.
        if (started != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
            ComponentName component = started.getComponent();
            if (component != null && component.getPackageName().equals(activity.getPackageName())) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
                    stack.get(stack.size() - 1).pause();
                    stack.add(Robolectric.buildActivity(type, started).setup());
                    launches.add(started);
                    activity = stack.get(stack.size() - 1).get();
                    System.out.println("  (opened " + type.getSimpleName() + ")");
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                System.out.println("  started: " + describe(started));
            }
        }
        if (activity.isFinishing() && stack.size() > 1) {
            ShadowActivity finished = shadowOf(activity);
            stack.remove(stack.size() - 1).pause().stop().destroy();
            Intent launch = launches.remove(launches.size() - 1);
            activity = stack.get(stack.size() - 1).get();
            try {
                shadowOf(activity).receiveResult(launch, finished.getResultCode(), finished.getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without asking for a result
            }
            stack.get(stack.size() - 1).resume();
        }
    }

    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                text.append(" ").append(key.replace("android.intent.extra.", "")).append("=")
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }

    static void copyFolder(String from, File to) throws IOException {
        if (from == null) {
            return;
        }
        File[] files = new File(from).listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files) {
            File copy = new File(to, file.getName());
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            copy.setLastModified(file.lastModified());
        }
    }

    void answerPermissionRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            return;
        }
        answeredRequest = request;
        // Every permission in a request gets the same answer, set by the last grant or deny
        // command, and the answer comes with no dialog. On a phone the user answers, and can grant
        // some permissions of a request while denying others.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grantPermissions) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            granted.addAll(Arrays.asList(request.requestedPermissions));
        }
        System.out.println("  (permission " + String.join(", ", request.requestedPermissions) + ": "
                + (grantPermissions ? "granted" : "denied") + ")");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    // ---- reading the screen

    List<View> roots() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> shown = new ArrayList<View>();
        for (View v : views) {
            if (v.isShown()) {
                shown.add(v);
            }
        }
        return shown;
    }

    View topRoot() {
        List<View> roots = roots();
        return roots.get(roots.size() - 1);
    }

    static View parentView(View v) {
        ViewParent parent = v.getParent();
        return parent instanceof View ? (View) parent : null;
    }

    /**
     * The visible view whose text, hint, id or description is the given one: the topmost that a tap
     * reaches, else the topmost.
     */
    View find(String target) {
        Matcher nth = Pattern.compile("(.+)#(\\d+)").matcher(target);
        if (nth.matches()) {
            return ((ViewGroup) find(nth.group(1))).getChildAt(Integer.parseInt(nth.group(2)) - 1);
        }
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> views = new ArrayList<View>();
            collect(roots.get(i), views);
            Collections.reverse(views); // what is drawn last lies on top
            View match = null;
            for (View v : views) {
                boolean named = target.equals(idName(v)) || target.equals(String.valueOf(v.getContentDescription()))
                        || v instanceof TextView && (target.equals(((TextView) v).getText().toString().trim())
                        || target.equals(String.valueOf(((TextView) v).getHint())));
                if (named && (v instanceof EditText || actionable(v))) {
                    return v;
                }
                match = named && match == null ? v : match;
            }
            if (match != null) {
                return match;
            }
        }
        throw new IllegalArgumentException("nothing on screen is " + target);
    }

    /** Whether a tap or a long tap on the view reaches something that takes it. */
    static boolean actionable(View view) {
        for (View v = view; v != null; v = parentView(v)) {
            if (v.isClickable() || v.hasOnClickListeners() || v.isLongClickable() || parentView(v) instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    static void collect(View v, List<View> into) {
        Rect rect = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(rect)) {
            return;
        }
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }

    static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** Prints the shown activity's window and those above it. */
    void printScreen() {
        List<View> roots = roots();
        for (int i = Math.max(0, roots.indexOf(activity.getWindow().getDecorView())); i < roots.size(); i++) {
            System.out.println(roots.get(i) == activity.getWindow().getDecorView() ? "[screen]" : "[window]");
            List<View> views = new ArrayList<View>();
            collect(roots.get(i), views);
            for (View v : views) {
                String line = describe(v);
                if (line != null) {
                    System.out.println("  " + line);
                }
            }
        }
        System.out.flush();
    }

    static String describe(View v) {
        String id = idName(v);
        String label = id == null ? "" : id + ": ";
        if (v instanceof EditText) {
            EditText edit = (EditText) v;
            boolean secret = (edit.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
            return "[" + label + "field] " + (secret ? edit.getText().toString().replaceAll(".", "*") : edit.getText()) + (edit.length() == 0 && edit.getHint() != null ? "(" + edit.getHint() + ")" : "");
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            return text.length() == 0 ? null : label + text;
        }
        if (v.getContentDescription() != null) {
            return "[" + label + (v.isClickable() || v.hasOnClickListeners() ? "button] " : "image] ") + v.getContentDescription();
        }
        return null;
    }
}
