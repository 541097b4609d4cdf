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

    public int getFileSortOrder() {
        return prefs.getInt("FileSortOrder", 0);
    }

    public void setFileSortOrder(int sortOrder) {
        prefs.edit().putInt("FileSortOrder", sortOrder).apply();
    }
}
