package com.mellarix.photo.edit.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid with as many columns of columnWidth, gap apart, as its width holds (at least one). Its
 * spacing decoration is kept at the same span count.
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {

    private final int columnWidth;
    private final int gap;
    private final GridSpacingRecyclerItemDecoration gridSpacingRecyclerItemDecoration = new GridSpacingRecyclerItemDecoration();

    public AutoFitGridLayoutManager(Context context, int columnWidth, int gap) {
        super(context, 1);
        this.columnWidth = columnWidth;
        this.gap = gap;
        gridSpacingRecyclerItemDecoration.setSpanCount(1);
        gridSpacingRecyclerItemDecoration.setHorizontalSpacing(gap);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        gridSpacingRecyclerItemDecoration.setVerticalSpacing(verticalSpacing);
    }

    public GridSpacingRecyclerItemDecoration getGridSpacingRecyclerItemDecoration() {
        return gridSpacingRecyclerItemDecoration;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // n columns need n * columnWidth + (n - 1) * gap.
        int spanCount = Math.max(1, (width + gap) / (columnWidth + gap));
        setSpanCount(spanCount);
        gridSpacingRecyclerItemDecoration.setSpanCount(spanCount);
        super.onLayoutChildren(recycler, state);
    }
}
