package app.core.support;

import android.content.Context;

import java.util.Locale;

public final class ModuleNames {
    private ModuleNames() {
    }

    /** The module's name in the user's language: the string module_<name> where the app has one. */
    public static String getLocalizedName(Context context, String name) {
        // Looked up by name at run time, so "News" looks for module_news. Locale.ROOT keeps the
        // lower-casing independent of the device language. getIdentifier gives 0 when no such
        // string exists.
        int id = context.getResources().getIdentifier("module_" + name.toLowerCase(Locale.ROOT), "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
