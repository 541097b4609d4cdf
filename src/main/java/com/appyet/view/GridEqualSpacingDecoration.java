/*
 * Item decoration for a GridLayoutManager that splits horizontal spacing so that each column keeps
 * the same width and each gap is equal, both inner and outer. Vertically it adds topPadding above
 * the first row, spacing above each later row and bottomPadding under the last row.
 */
package com.appyet.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing around the cells of a grid, with room above the first row and below the last.
 */
public class GridEqualSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int topPadding;
    private final int bottomPadding;

    public GridEqualSpacingDecoration(int spacing, int topPadding, int bottomPadding) {
        this.spacing = spacing;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position keeps zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = manager.getSpanCount();
        int column = params.getSpanIndex();
        // With spacing 30 and 3 spans, columns get left/right 30/10, 20/20 and 10/30, so each cell
        // gives up 40 px and each gap, inner or outer, is 30.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + params.getSpanSize()) * spacing / spanCount;
        int row = manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
        // Rows are span groups, so a row of partly filled cells still counts as the last row.
        int lastRow = manager.getSpanSizeLookup().getSpanGroupIndex(state.getItemCount() - 1, spanCount);
        outRect.top = row == 0 ? topPadding : spacing;
        outRect.bottom = row == lastRow ? bottomPadding : 0;
    }
}
