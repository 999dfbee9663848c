/*
 * Gives each RecyclerView grid item offsets so that columns and rows are spaced evenly. Callers
 * set spanCount and the spacings through the fields after construction. While spanCount is 0, no
 * offsets are applied.
 */
package com.mellarix.photo.edit.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingRecyclerItemDecoration : RecyclerView.ItemDecoration {

    var spanCount: Int = 0
    var horizontalSpacing: Int = 0
    var verticalSpacing: Int = 0
    var isIncludeHorizontalEdge: Boolean = false
    var isIncludeVerticalEdge: Boolean = false

    constructor() : super()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (spanCount == 0)
            return

        val position = parent.getChildAdapterPosition(view) // item position
        // The column is derived from the adapter position, which assumes every item spans one
        // column and rows fill in order.
        val column = position % spanCount // item column

        if (isIncludeHorizontalEdge) {
            // Edges included, with spanCount 3 and spacing 30: the columns get left/right 30/10,
            // 20/20 and 10/30, so both edges and every gap are 30.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount
            outRect.right = (column + 1) * horizontalSpacing / spanCount
        } else {
            // Edges excluded, same numbers: 0/20, 10/10 and 20/0, so the outer edges are flush and
            // the inner gaps are still 30.
            outRect.left = column * horizontalSpacing / spanCount
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
        }
        if (isIncludeVerticalEdge) {
            // Only the first row gets top spacing, while every row gets bottom spacing, so each
            // vertical gap equals verticalSpacing.
            if (position < spanCount) { // top edge
                outRect.top = verticalSpacing
            }
            outRect.bottom = verticalSpacing // item bottom
        } else {
            // Without edges, only rows after the first get top spacing, which leaves the grid's
            // top and bottom flush.
            if (position >= spanCount) {
                outRect.top = verticalSpacing // item top
            }
        }

    }
}
