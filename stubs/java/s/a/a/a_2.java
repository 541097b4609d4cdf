/*
 * Stand-in for the badge library the adapters use (no registry serves it): the badge interface,
 * under the names the callers use. Written from its callers.
 */
package s.a.a;

import android.view.View;

public interface a_2 {
    /** Padding around the text; in dp when the flag is set. */
    a_2 z(float padding, boolean isDp);

    /** Text size; in sp when the flag is set. */
    a_2 h(float size, boolean isSp);

    /** Text colour. */
    a_2 a(int color);

    /** Background colour. */
    a_2 d(int color);

    /** Whether the badge casts a shadow. */
    a_2 g(boolean showShadow);

    /** Offset from the target's corner; in dp when the flag is set. */
    a_2 f(float offsetX, float offsetY, boolean isDp);

    /** Attaches the badge to a target view. */
    a_2 b(View target);

    /** Shows the badge with this text. */
    a_2 c(String text);

    /** Hides the badge. */
    a_2 e(boolean animate);
}
