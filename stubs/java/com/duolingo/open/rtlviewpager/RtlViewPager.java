/*
 * Stand-in for the RtlViewPager library (no registry here serves it): a ViewPager that, in a
 * right-to-left layout, shows the adapter's pages in reverse, so the first page is the rightmost.
 * Positions given and taken stay the adapter's. Written from its callers.
 */
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {
    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean reversed() {
        return getAdapter() instanceof Reversed;
    }

    private int convert(int position) {
        return reversed() ? getAdapter().getCount() - 1 - position : position;
    }

    /**
     * The stub reverses only when the direction is already RTL at this call and never rechecks it,
     * and page change listeners get the pager's reversed positions, unlike the library, which also
     * converts positions for its listeners.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter != null && getLayoutDirection() == LAYOUT_DIRECTION_RTL ? new Reversed(adapter) : adapter);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(convert(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(convert(item), smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        return convert(super.getCurrentItem());
    }

    /** The adapter's pages in reverse order. */
    private static class Reversed extends PagerAdapter {
        private final PagerAdapter adapter;

        Reversed(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    Reversed.super.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            adapter.startUpdate(container);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return adapter.instantiateItem(container, getCount() - 1 - position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.destroyItem(container, getCount() - 1 - position, object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.setPrimaryItem(container, getCount() - 1 - position, object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = adapter.getItemPosition(object);
            return position < 0 ? position : getCount() - 1 - position;
        }
    }
}
