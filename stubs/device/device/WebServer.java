/*
 * Stand-in for the web, which can't be had here: a small HTTP server on localhost serving the
 * sample feed of stubs/web/feed.xml, an image for each /images/NAME.png (a solid colour that the
 * name picks) and a tone for each /media/NAME.wav (its length from the name's itunes:duration in
 * the feed, else one second). Under /forum it stands in for the forum's server, over the users and
 * threads of stubs/web/forum.json: sign in, a thread, its posts by range, a reply (kept while it
 * runs). Not part of the app.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServer {
    private final Path data;
    private final HttpServer server;
    private final String base;
    private final JSONObject forum;
    private final Map<String, String> signedIn = new HashMap<String, String>();

    /** Serves the sample data of the data folder (stubs/web) on localhost at the port. */
    public WebServer(int port, Path data) throws IOException {
        this.data = data;
        try {
            forum = new JSONObject(new String(Files.readAllBytes(data.resolve("forum.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + port;
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    String feed() throws IOException {
        return new String(Files.readAllBytes(data.resolve("feed.xml")), StandardCharsets.UTF_8).replace("{base}", base);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/feed.xml")) {
                send(exchange, 200, "application/rss+xml", feed().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.startsWith("/media/") && path.endsWith(".wav")) {
                send(exchange, 200, "audio/x-wav", tone(path));
            } else if (path.startsWith("/forum/")) {
                forum(exchange, path.substring("/forum".length()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The forum's calls; a refusal answers {"error": why}. */
    synchronized void forum(HttpExchange exchange, String path) throws IOException, JSONException {
        Map<String, String> form = query(exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
        Matcher thread = Pattern.compile("/threads/([^/]+)(/posts)?").matcher(path);
        if (path.equals("/signin")) {
            JSONArray users = forum.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("name").equals(form.get("user")) && user.getString("password").equals(form.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    signedIn.put(token, user.getString("name"));
                    json(exchange, 200, new JSONObject().put("token", token));
                    return;
                }
            }
            json(exchange, 401, new JSONObject().put("error", "Wrong user name or password"));
            return;
        }
        JSONObject found = null;
        JSONArray threads = forum.getJSONArray("threads");
        for (int i = 0; thread.matches() && i < threads.length(); i++) {
            if (threads.getJSONObject(i).getString("id").equals(thread.group(1))) {
                found = threads.getJSONObject(i);
            }
        }
        if (found == null) {
            json(exchange, 404, new JSONObject().put("error", "No such conversation"));
        } else if (thread.group(2) == null) {
            json(exchange, 200, new JSONObject().put("id", found.getString("id")).put("title", found.getString("title"))
                    .put("replyCount", found.getJSONArray("posts").length() - 1).put("closed", found.getBoolean("closed")));
        } else if (exchange.getRequestMethod().equals("GET")) {
            JSONArray posts = found.getJSONArray("posts");
            JSONArray page = new JSONArray();
            int start = Integer.parseInt(form.getOrDefault("start", "0"));
            int end = Math.min(posts.length(), start + Integer.parseInt(form.getOrDefault("count", "10")));
            for (int i = Math.max(0, start); i < end; i++) {
                page.put(posts.getJSONObject(i));
            }
            json(exchange, 200, page);
        } else if (!signedIn.containsKey(form.get("token"))) {
            json(exchange, 401, new JSONObject().put("error", "Sign in first"));
        } else if (found.getBoolean("closed")) {
            json(exchange, 403, new JSONObject().put("error", "This conversation is closed"));
        } else if (form.getOrDefault("text", "").trim().isEmpty()) {
            json(exchange, 400, new JSONObject().put("error", "The reply is empty"));
        } else {
            found.getJSONArray("posts").put(new JSONObject().put("author", signedIn.get(form.get("token")))
                    .put("date", java.time.LocalDate.now().toString()).put("text", form.get("text").trim()));
            json(exchange, 200, new JSONObject().put("replyCount", found.getJSONArray("posts").length() - 1));
        }
    }

    static Map<String, String> query(String text) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return values;
    }

    static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // Every image is 64 by 48 pixels of one colour taken from the path's hash, ORed with
        // 0x404040 so that no channel falls below 0x40. The same path always gives the same
        // colour.
        int colour = path.hashCode() & 0xffffff | 0x404040;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    byte[] tone(String path) throws IOException {
        int seconds = 1;
        Matcher item = Pattern.compile("\\Q" + base + path + "\\E\"[^<]*/>\\s*<itunes:duration>([\\d:]+)<").matcher(feed());
        if (item.find()) {
            seconds = 0;
            for (String part : item.group(1).split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part);
            }
        }
        int rate = 8000;
        // The tone is 16-bit mono at 8000 samples a second, a 440 Hz sine at amplitude 8000,
        // behind a 44-byte header. A duration of 2:30 gives 150 s and 44 + 2,400,000 bytes. Only
        // its length follows the feed item.
        ByteBuffer wav = ByteBuffer.allocate(44 + rate * 2 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + rate * 2 * seconds).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(rate * 2 * seconds);
        for (int i = 0; i < rate * seconds; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }
}
