/*
 * Stand-in for the badge library the adapters use (no registry serves it): a small rounded label
 * added to the target view, hidden until it is given a text. Written from its callers.
 */
package s.a.a;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class e extends TextView implements a_2 {
    private final GradientDrawable background = new GradientDrawable();
    private float offsetX;
    private float offsetY;

    public e(Context context) {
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
    public a_2 z(float padding, boolean isDp) {
        int px = (int) (isDp ? dp(padding) : padding);
        setPadding(px + (int) dp(4), px, px + (int) dp(4), px);
        return this;
    }

    @Override
    public a_2 h(float size, boolean isSp) {
        setTextSize(isSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public a_2 a(int color) {
        setTextColor(color);
        return this;
    }

    @Override
    public a_2 d(int color) {
        background.setColor(color);
        return this;
    }

    @Override
    public a_2 g(boolean showShadow) {
        setElevation(showShadow ? dp(2) : 0);
        return this;
    }

    @Override
    public a_2 f(float offsetX, float offsetY, boolean isDp) {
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

    @Override
    public a_2 b(View target) {
        ViewGroup host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        host.addView(this, params);
        applyOffset((ViewGroup.MarginLayoutParams) getLayoutParams());
        return this;
    }

    @Override
    public a_2 c(String text) {
        setText(text);
        setVisibility(VISIBLE);
        return this;
    }

    @Override
    public a_2 e(boolean animate) {
        setVisibility(GONE);
        return this;
    }
}
