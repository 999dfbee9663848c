/*
 * GridView that chooses its own column count from a preferred column width and its measured width,
 * and ignores column counts set from outside.
 */
package com.mellarix.photo.andromoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class EmojiFragmentGridView extends GridView {

    private String TAG = getClass().getName();
    private int columnWidth;

    public EmojiFragmentGridView(Context context) {
        super(context);
    }

    public EmojiFragmentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiFragmentGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int numColumns = 1;

        // Example: measured width 1080, column width 150 and spacing 10 give 7 gaps totalling 70
        // px, so (1080 - 70) / 150 = 6 columns. An unset width leaves one column.
        if (columnWidth > 0) {
            // Reserve one spacing gap for every column that fits, then count the columns in the rest
            int spacing = (getMeasuredWidth() / columnWidth) * getVerticalSpacing();
            numColumns = (getMeasuredWidth() - spacing) / columnWidth;
        }

        super.setNumColumns(Math.max(numColumns, 1));

    }

    @Override
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Override
    public final void setNumColumns(int numColumns) {
        // The number of columns is computed in onMeasure
    }
}
