/*
 * Reads and writes the app's settings in a private SharedPreferences file named "preferences".
 * Each getter returns its own default when the key is absent, and each setter writes through
 * apply(), so the new value is visible to later reads at once while the disk write happens in the
 * background.
 */
package com.appyet.context;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in SharedPreferences.
 */
public class Preferences {
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public int getLayoutType() {
        return prefs.getInt("LayoutType", 0);
    }

    public void setLayoutType(int layoutType) {
        prefs.edit().putInt("LayoutType", layoutType).apply();
    }

    /** The feed layout of modules that have none of their own. */
    public String getDefaultLayout() {
        return prefs.getString("DefaultLayout", "CARD_LIST");
    }

    public void setDefaultLayout(String layout) {
        prefs.edit().putString("DefaultLayout", layout).apply();
    }

    public int getForumPageSize() {
        // With no stored value, a forum page is 10 posts long.
        return prefs.getInt("ForumPageSize", 10);
    }

    public int getFileSortOrder() {
        return prefs.getInt("FileSortOrder", 0);
    }

    public void setFileSortOrder(int sortOrder) {
        prefs.edit().putInt("FileSortOrder", sortOrder).apply();
    }
}
