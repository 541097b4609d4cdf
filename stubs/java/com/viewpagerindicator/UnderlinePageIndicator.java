/*
 * Stand-in for the ViewPagerIndicator library (its served versions need the pre-androidx support
 * library): a line under the strip that shows which page of the pager is on screen, passing the
 * pager's page events on. Written from its callers.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private int thumbWidth;
    private int page;
    private float offset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No adapter check here, unlike the library, which throws IllegalStateException when the pager
     * has no adapter.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        page = pager.getCurrentItem();
        invalidate();
    }

    /** The line's width in pixels; 0 spreads the pages over the whole width. */
    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        invalidate();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
        page = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float width = thumbWidth > 0 ? thumbWidth : (float) getWidth() / count;
        float step = count > 1 ? (getWidth() - width) / (count - 1) : 0;
        float left = (page + offset) * step;
        canvas.drawRect(left, 0, left + width, getHeight(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        page = position;
        offset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        page = position;
        offset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
