/*
 * Stand-in for the BadgeView library the adapters use (no registry serves it): the badge interface,
 * with the members the callers use. Written from its callers.
 */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    /** Padding around the text; in dp when the flag is set. */
    Badge setBadgePadding(float padding, boolean isDpValue);

    /** Text size; in sp when the flag is set. */
    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgeTextColor(int color);

    Badge setBadgeBackgroundColor(int color);

    Badge setShowShadow(boolean showShadow);

    /** Offset from the target's corner; in dp when the flag is set. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** Attaches the badge to a target view. */
    Badge bindTarget(View target);

    /** Shows the badge with this text. */
    Badge setBadgeText(String text);

    void hide(boolean animate);
}
