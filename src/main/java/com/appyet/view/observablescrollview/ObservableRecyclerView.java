/*
 * Keeps a running vertical scroll offset by summing onScrolled deltas and passes it to the
 * callbacks, with flags for the first scroll of a gesture and for whether a finger is down. A
 * gesture starts on the down event seen in onInterceptTouchEvent. It ends on up or cancel in
 * onTouchEvent, which compares the offset with the one at the start of the gesture.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that tells its callbacks how far it has scrolled and, when a gesture ends, which
 * way it went.
 */
public class ObservableRecyclerView extends RecyclerView {
    private ObservableScrollViewCallbacks callbacks;
    private int scrollY;
    private int gestureStartY;
    private boolean dragging;
    private boolean firstScroll;

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollY += dy;
        if (callbacks != null) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
        // Cleared after the first report, so only one scroll per gesture carries firstScroll true.
        firstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Caught here because onInterceptTouchEvent sees the down event before any child does.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gestureStartY = scrollY;
            dragging = true;
            firstScroll = true;
            if (callbacks != null) {
                callbacks.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (callbacks != null) {
                // UP means the offset grew during the gesture, so the content moved toward later
                // rows; an unchanged offset, as in a tap, gives STOP.
                ScrollState state = scrollY > gestureStartY ? ScrollState.UP
                        : scrollY < gestureStartY ? ScrollState.DOWN : ScrollState.STOP;
                callbacks.onUpOrCancelMotionEvent(state);
            }
        }
        return super.onTouchEvent(e);
    }
}
