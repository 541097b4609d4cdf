/*
 * Talks to a forum module's HTTP endpoint and turns its JSON answers into ForumThread, ForumPost
 * and ForumUser objects. Every public call goes through call, which joins the module's link with a
 * path, sends a form as POST when there is one, and returns the body text or throws an IOException
 * carrying the server's error field. Sign-in state lives in the users map, one ForumUser per
 * module id. signIn stores the token there and reply reads it back, so a reply made before signIn
 * sends an empty token.
 */
package app.core.data.forum;

import com.appyet.context.ModuleManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum's calls, over HTTP at the address the forum module's metadata gives: sign in, a
 * thread, its posts by range, a reply. A refusal throws with the forum's own message.
 */
public class ForumBll {
    private final ModuleManager moduleManager;
    /**
     * Keyed by module id; entries are never removed, so a user lasts as long as this object.
     */
    private final Map<Long, ForumUser> users = new HashMap<Long, ForumUser>();

    public ForumBll(ModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    /**
     * Creates and remembers a blank, signed-out user on the first lookup for a module, so callers
     * never get null.
     */
    public ForumUser getForumUser(Long moduleId) {
        ForumUser user = users.get(moduleId);
        if (user == null) {
            user = new ForumUser();
            users.put(moduleId, user);
        }
        return user;
    }

    public void signIn(Long moduleId, String userName, String password) throws IOException, JSONException {
        JSONObject answer = new JSONObject(call(moduleId, "/signin", "user=" + encode(userName) + "&password=" + encode(password)));
        ForumUser user = getForumUser(moduleId);
        user.userName = userName;
        // optString gives "" rather than null when the answer has no token, and isSignedIn only
        // checks for null.
        user.token = answer.optString("token");
    }

    public ForumThread getThread(Long moduleId, String threadId) throws IOException, JSONException {
        JSONObject json = new JSONObject(call(moduleId, "/threads/" + encode(threadId), null));
        ForumThread thread = new ForumThread();
        // getString, getInt and getBoolean throw JSONException when a field is missing or has the
        // wrong type, so a partial answer fails the whole call.
        thread.id = json.getString("id");
        thread.title = json.getString("title");
        thread.replyCount = json.getInt("replyCount");
        thread.closed = json.getBoolean("closed");
        return thread;
    }

    /** The posts from start (0 is the first post), count at most. */
    public List<ForumPost> getPosts(Long moduleId, String threadId, int start, int count) throws IOException, JSONException {
        // start and count go into the query unchanged; posts are read in the array's order.
        JSONArray json = new JSONArray(call(moduleId, "/threads/" + encode(threadId) + "/posts?start=" + start + "&count=" + count, null));
        List<ForumPost> posts = new ArrayList<ForumPost>();
        for (int i = 0; i < json.length(); i++) {
            ForumPost post = new ForumPost();
            post.author = json.getJSONObject(i).getString("author");
            post.date = json.getJSONObject(i).getString("date");
            post.text = json.getJSONObject(i).getString("text");
            posts.add(post);
        }
        return posts;
    }

    public void reply(Long moduleId, String threadId, String text) throws IOException {
        call(moduleId, "/threads/" + encode(threadId) + "/posts", "token=" + encode(getForumUser(moduleId).token) + "&text=" + encode(text));
    }

    private static String encode(String value) throws IOException {
        // Form-encodes the value, so null becomes an empty value and, for example, "a b&c" becomes
        // "a+b%26c".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** GETs the path, or POSTs the form when there is one; the answer's text, or the refusal thrown. */
    private String call(Long moduleId, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(moduleManager.getModule(moduleId).getLink() + path).openConnection();
        try {
            // With no form the request stays a GET, HttpURLConnection's default.
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // From status 400 up the error stream is read, which may be null; the loop's null
            // check then leaves the body empty.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                String text = body.toString("UTF-8");
                if (status >= 400) {
                    // The message is the JSON error field, or else the fallback with the status,
                    // for example "The forum refused (403)". An error body that isn't JSON makes
                    // the JSONObject constructor throw, and the catch below rewraps that as an
                    // IOException.
                    throw new IOException(new JSONObject(text).optString("error", "The forum refused (" + status + ")"));
                }
                return text;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            // Runs on success and on every throw, releasing the connection.
            connection.disconnect();
        }
    }
}
