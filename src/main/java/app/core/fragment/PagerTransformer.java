package app.core.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades a page in and out as it slides.
 */
public class PagerTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Position 0 is opaque, 0.5 gives alpha 0.5, and 1 or beyond is fully transparent. The
        // clamp keeps alpha from going below 0.
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
