/*
 * Shows a clear icon as a compound drawable at the left or right end while the field holds text.
 * The icon is recomputed on every text change and every change of location. When a touch is
 * released inside the icon's strip, the field is emptied, the listener is told and the event is
 * consumed. Every other touch goes to the normal edit-text handling.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.BacscMath.R;

/**
 * An edit field with a clear icon at one end while it holds text; tapping the icon empties the
 * field and tells the listener.
 */
public class ClearableEditText extends AppCompatEditText {
    public enum Location {
        LEFT, RIGHT
    }

    public interface Listener {
        void didClearText();
    }

    private Location location = Location.RIGHT;
    private Listener listener;
    private final Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.ic_clear);
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, needs these bounds, and
        // onTouchEvent measures the hit strip from them.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Matches the icon to any text the layout set during super(), which ran before the watcher
        // was added.
        updateIcon();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        updateIcon();
    }

    private void updateIcon() {
        Drawable icon = length() > 0 ? clearIcon : null;
        if (location == Location.LEFT) {
            setCompoundDrawables(icon, null, null, null);
        } else {
            setCompoundDrawables(null, null, icon, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is checked, so the press itself still reaches the normal handling.
        if (length() > 0 && event.getAction() == MotionEvent.ACTION_UP) {
            // Hit strip is the icon width plus drawable padding, measured inward from the padded
            // edge; e.g. a 48 px icon, 8 px padding, 16 px right padding and a 500 px width clear
            // for x ≥ 500 − 16 − 56 = 428.
            int iconWidth = clearIcon.getBounds().width() + getCompoundDrawablePadding();
            boolean onIcon = location == Location.LEFT
                    ? event.getX() <= getPaddingLeft() + iconWidth
                    : event.getX() >= getWidth() - getPaddingRight() - iconWidth;
            if (onIcon) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
