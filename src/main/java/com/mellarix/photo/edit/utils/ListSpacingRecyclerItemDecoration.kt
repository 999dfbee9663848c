/*
 * Adds fixed gaps between RecyclerView items, vertically and horizontally at once, with optional
 * gaps at the outer edges.
 */
package com.mellarix.photo.edit.utils

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ListSpacingRecyclerItemDecoration(val horizontalSpace: Int, val verticalSpace: Int) :
        RecyclerView.ItemDecoration() {

    var isIncludeVerticalEdge: Boolean = false
    var isIncludeHorizontalEdge: Boolean = false

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        val position = parent.getChildAdapterPosition(view)

        // With the edge included, the first item also gets a top gap and every item a bottom gap,
        // so n items get n+1 gaps; otherwise only items after the first get a top gap, giving n-1
        // gaps.
        if (isIncludeVerticalEdge) {
            if (position == 0) {
                outRect.top = verticalSpace
            }
            outRect.bottom = verticalSpace
        } else {
            if (position > 0) {
                outRect.top = verticalSpace
            }
        }

        // Same scheme on the horizontal axis. A view with no adapter position (-1) gets a right
        // gap only when edges are included.
        if (isIncludeHorizontalEdge) {
            if (position == 0) {
                outRect.left = horizontalSpace
            }
            outRect.right = horizontalSpace
        } else {
            if (position > 0) {
                outRect.left = horizontalSpace
            }
        }

    }
}
