/*
 * Vertical-only item decoration that adds topPadding above the first row, spacing above each later
 * row and bottomPadding under the last row. Under a GridLayoutManager a row is a span group, so
 * every cell in the same row gets the same offsets.
 */
package com.appyet.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between a list's rows (a grid's rows of cells), with room above the first row and below
 * the last.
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
        // Outside a grid each position is its own row; with 5 items, position 0 gets topPadding,
        // positions 1 to 4 get spacing above, and position 4 also gets bottomPadding below.
        int row = position;
        int lastRow = state.getItemCount() - 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) parent.getLayoutManager();
            row = grid.getSpanSizeLookup().getSpanGroupIndex(position, grid.getSpanCount());
            lastRow = grid.getSpanSizeLookup().getSpanGroupIndex(lastRow, grid.getSpanCount());
        }
        outRect.top = row == 0 ? topPadding : spacing;
        outRect.bottom = row == lastRow ? bottomPadding : 0;
    }
}
