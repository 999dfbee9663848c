/*
 * Lets a GridView choose its own column count from a set column width. Each measure pass divides
 * the measured width, less an estimated total spacing, by that width and applies at least one
 * column. Calls to setNumColumns from outside are ignored.
 */
package com.mellarix.android.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoFitGridView extends GridView {

    private String TAG = getClass().getName();

    private int columnWidth;

    public AutoFitGridView(Context context) {
        super(context);
    }

    public AutoFitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int columns = 1;

        if (columnWidth > 0) {
            // The spacing estimate is the number of whole columns that fit, times the vertical
            // spacing. For example, a width of 500, a column width of 100 and a spacing of 10 give
            // 50, so (500 - 50) / 100 = 4 columns.
            int spacing = (getMeasuredWidth() / columnWidth) * getVerticalSpacing();
            columns = (getMeasuredWidth() - spacing) / columnWidth;
        }

        // This goes through super because this class's own setNumColumns does nothing.
        super.setNumColumns(Math.max(columns, 1));
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        // Only stores the width that onMeasure divides by.
        this.columnWidth = columnWidth;
    }

    // The column count is computed in onMeasure, so outside changes are ignored.
    @Override
    public final void setNumColumns(int numColumns) {
    }
}
