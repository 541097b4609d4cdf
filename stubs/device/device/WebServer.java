/*
 * Stand-in for the web, which can't be had here: a small HTTP server on localhost serving the
 * sample feed of stubs/web/feed.xml, an image for each /images/NAME.png (a solid colour that the
 * name picks) and a tone for each /media/NAME.wav (its length from the name's itunes:duration in
 * the feed, else one second). Not part of the app.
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
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WebServer {
    private final Path data;
    private final HttpServer server;
    private final String base;

    /** Serves the sample data of the data folder (stubs/web) on localhost at the port. */
    public WebServer(int port, Path data) throws IOException {
        this.data = data;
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
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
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
