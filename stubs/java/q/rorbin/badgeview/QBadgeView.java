/*
 * Stand-in for the BadgeView library the adapters use (no registry serves it): a small rounded
 * label added to the target view, hidden until it is given a text. Written from its callers.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class QBadgeView extends TextView implements Badge {
    private final GradientDrawable background = new GradientDrawable();
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        background.setCornerRadius(dp(10));
        background.setColor(0xFFC62828);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setMinWidth((int) dp(20));
        setVisibility(GONE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDp) {
        int px = (int) (isDp ? dp(padding) : padding);
        setPadding(px + (int) dp(4), px, px + (int) dp(4), px);
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSp) {
        setTextSize(isSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        setTextColor(color);
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        setElevation(showShadow ? dp(2) : 0);
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDp) {
        this.offsetX = isDp ? dp(offsetX) : offsetX;
        this.offsetY = isDp ? dp(offsetY) : offsetY;
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            applyOffset((ViewGroup.MarginLayoutParams) getLayoutParams());
        }
        return this;
    }

    private void applyOffset(ViewGroup.MarginLayoutParams params) {
        params.setMargins((int) offsetX, (int) offsetY, (int) offsetX, (int) offsetY);
        setLayoutParams(params);
    }

    /**
     * Unlike the library, which puts the target and badge in a new container in the target's
     * place, the stub adds itself to the target if that is a ViewGroup, or else to the target's
     * parent, placed only by margins.
     */
    @Override
    public Badge bindTarget(View target) {
        ViewGroup host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        host.addView(this, params);
        applyOffset((ViewGroup.MarginLayoutParams) getLayoutParams());
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        setText(text);
        setVisibility(VISIBLE);
        return this;
    }

    /**
     * The animate flag is ignored here; the library can animate the hiding.
     */
    @Override
    public void hide(boolean animate) {
        setVisibility(GONE);
    }
}
