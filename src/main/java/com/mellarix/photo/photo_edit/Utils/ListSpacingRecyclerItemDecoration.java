/*
 * RecyclerView item decoration that inserts a left gap and a top gap before each item. The item at
 * adapter position 0 is skipped unless useSpaceForFirstItem is set. The spacing fields can be
 * changed after construction and are read on each offset pass.
 */
package com.mellarix.photo.photo_edit.Utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListSpacingRecyclerItemDecoration extends RecyclerView.ItemDecoration{

    private int horizontalSpace;
    private int verticalSpace;
    private boolean useSpaceForFirstItem;

    /**
     * The first-item flag starts false, so by default the first item sits flush.
     */
    public ListSpacingRecyclerItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    public int getHorizontalSpace() {
        return horizontalSpace;
    }

    public int getVerticalSpace() {
        return verticalSpace;
    }

    public boolean isUseSpaceForFirstItem() {
        return useSpaceForFirstItem;
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    public void setUseSpaceForFirstItem(boolean useSpaceForFirstItem) {
        this.useSpaceForFirstItem = useSpaceForFirstItem;
    }

    @Override
    public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Space is withheld only when the position is 0 and the flag is off. A position of
        // NO_POSITION, which is -1, still receives space.
        boolean applySpace = !(parent.getChildAdapterPosition(view) == 0 && !isUseSpaceForFirstItem());

        if (applySpace){
            outRect.left = horizontalSpace;
            outRect.top = verticalSpace;
        }

        // The base method hands the call on to the position-based overload below, and that
        // overload is overridden to do nothing.
        super.getItemOffsets(outRect, view, parent, state);
    }

    /**
     * Left empty so the base call above does not reset outRect to zero after the spacing has been
     * set.
     */
    @Override
    public void getItemOffsets( Rect outRect, int itemPosition, RecyclerView parent) {
    }
}
