/*
 * Looks modules and feeds up in the loaded metadata and persists each module's chosen layout in
 * private shared preferences keyed by the module id as text. The constructor copies saved layouts
 * onto the modules, so they carry their saved layouts from construction on.
 */
package com.appyet.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.appyet.data.Feed;
import com.appyet.data.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules of the metadata, with the feed layout the user picked for each, kept across starts.
 */
public class ModuleManager {
    private final Metadata metadata;
    private final SharedPreferences layouts;

    public ModuleManager(Context context, Metadata metadata) {
        this.metadata = metadata;
        this.layouts = context.getSharedPreferences("module_layouts", Context.MODE_PRIVATE);
        for (Module module : metadata.Modules) {
            // A module with no saved entry gets null, meaning the default layout.
            module.setLayout(layouts.getString(String.valueOf(module.getId()), null));
        }
    }

    public List<Module> getModules() {
        return metadata.Modules;
    }

    public Module getModule(long id) {
        // Linear search in metadata order; the first match wins and an unknown id gives null.
        for (Module module : metadata.Modules) {
            if (module.getId() == id) {
                return module;
            }
        }
        return null;
    }

    public List<Feed> getFeeds(long moduleId) {
        List<Feed> feeds = new ArrayList<Feed>();
        for (Feed feed : metadata.Feeds) {
            if (feed.getModuleId() == moduleId) {
                feeds.add(feed);
            }
        }
        return feeds;
    }

    public void setModuleLayout(Long moduleId, String layout) {
        getModule(moduleId).setLayout(layout);
        // Module 7 set to a layout is stored under key "7"; apply writes to disk in the
        // background.
        layouts.edit().putString(String.valueOf(moduleId), layout).apply();
    }

    /** Clears every module's own layout, so all show the default. */
    public void resetModuleLayouts() {
        for (Module module : metadata.Modules) {
            module.setLayout(null);
        }
        // clear removes every saved entry, matching the null set on each module.
        layouts.edit().clear().apply();
    }
}
