/*
 * Parses the metadata.json asset once into plain public fields: the theme colors, the settings,
 * the modules in file order and a flat list of all feeds, each tied to its module's id. Loading is
 * all or nothing: an unreadable file or any missing required key throws, so a caller never gets
 * partly filled metadata.
 */
package com.appyet.context;

import android.content.Context;

import com.appyet.data.Feed;
import com.appyet.data.Module;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration, read from the metadata.json asset: its theme, its settings, its
 * modules and their feeds.
 */
public class Metadata {
    /**
     * Filled by load; a Metadata built directly keeps these empty defaults.
     */
    public MetadataTheme MetadataTheme = new MetadataTheme();
    public MetadataSetting MetadataSetting = new MetadataSetting();
    public List<Module> Modules = new ArrayList<Module>();
    public List<Feed> Feeds = new ArrayList<Feed>();

    public static class MetadataTheme {
        public boolean IsDark;
        public String ActionBarBgColor;
        public String PrimaryColor;
        public String AccentColor;
        public String AccentTextColor;
        public String BadgeBgColor;
        public String BadgeTextColor;
        public String DoneColor;
    }

    public static class MetadataSetting {
        public boolean IsAllowSwitchLayout;
        public boolean IsAutoPlayGif;
        /** 1 rounds thumbnails as circles. */
        public int ThumbnailShape;
        /** A ThemeStyle name. */
        public String Style;
    }

    public static Metadata load(Context context) {
        // try-with-resources closes the asset stream on every exit path.
        try (InputStream in = context.getAssets().open("metadata.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the whole asset in 8 KB chunks until read reports end of stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only after the whole file is read, so multi-byte
            // characters split across chunks stay intact.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Metadata metadata = new Metadata();

            JSONObject theme = json.getJSONObject("Theme");
            // Every theme and setting key is read with a strict getter, so any absent or mistyped
            // one aborts the load.
            metadata.MetadataTheme.IsDark = theme.getBoolean("IsDark");
            metadata.MetadataTheme.ActionBarBgColor = theme.getString("ActionBarBgColor");
            metadata.MetadataTheme.PrimaryColor = theme.getString("PrimaryColor");
            metadata.MetadataTheme.AccentColor = theme.getString("AccentColor");
            metadata.MetadataTheme.AccentTextColor = theme.getString("AccentTextColor");
            metadata.MetadataTheme.BadgeBgColor = theme.getString("BadgeBgColor");
            metadata.MetadataTheme.BadgeTextColor = theme.getString("BadgeTextColor");
            metadata.MetadataTheme.DoneColor = theme.getString("DoneColor");

            JSONObject setting = json.getJSONObject("Setting");
            metadata.MetadataSetting.IsAllowSwitchLayout = setting.getBoolean("IsAllowSwitchLayout");
            metadata.MetadataSetting.IsAutoPlayGif = setting.getBoolean("IsAutoPlayGif");
            metadata.MetadataSetting.ThumbnailShape = setting.getInt("ThumbnailShape");
            metadata.MetadataSetting.Style = setting.getString("Style");

            JSONArray modules = json.getJSONArray("Modules");
            for (int i = 0; i < modules.length(); i++) {
                JSONObject m = modules.getJSONObject(i);
                Module module = new Module(m.getLong("Id"), m.getString("Name"), m.getString("Type"));
                // Link and ConversationId are optional and become null when absent; MainActivity
                // reads the conversation id when it opens a forum module.
                module.setForum(m.optString("Link", null), m.optString("ConversationId", null));
                metadata.Modules.add(module);
                // A module without a Feeds array simply adds none.
                JSONArray feeds = m.optJSONArray("Feeds");
                for (int f = 0; feeds != null && f < feeds.length(); f++) {
                    JSONObject feed = feeds.getJSONObject(f);
                    // Each feed takes its module's Id as moduleId, which is how
                    // ModuleManager.getFeeds finds it later.
                    metadata.Feeds.add(new Feed(feed.getLong("Id"), m.getLong("Id"), feed.getString("Link")));
                }
            }
            return metadata;
        } catch (Exception e) {
            // Any failure, I/O or JSON, becomes an unchecked IllegalStateException that keeps the
            // cause.
            throw new IllegalStateException("metadata.json can't be read", e);
        }
    }
}
