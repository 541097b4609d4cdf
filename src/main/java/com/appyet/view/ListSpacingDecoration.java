package com.appyet.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between a list's rows, with room above the first row and below the last.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int topPadding;
    private final int bottomPadding;

    public ListSpacingDecoration(int spacing, int topPadding, int bottomPadding) {
        this.spacing = spacing;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = position == 0 ? topPadding : spacing;
        outRect.bottom = position == state.getItemCount() - 1 ? bottomPadding : 0;
    }
}
