/*
 * Applies a colour resource as a tint to a menu item's icon.
 */
package app.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class IconTinter {
    private IconTinter() {
    }

    /** Tints a menu item's icon with a colour resource. */
    public static void tintMenuItem(Context context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate gives this icon its own state, so the tint doesn't reach other users of the
            // same drawable. An item without an icon is left as it is.
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorRes));
            item.setIcon(icon);
        }
    }
}
