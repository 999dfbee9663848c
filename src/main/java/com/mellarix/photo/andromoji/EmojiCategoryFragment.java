/*
 * Shows one emoji category as a grid of text cells and reports taps to a listener. The owner calls
 * the setters before the view is created, because onViewCreated reads the column width and text
 * size once and the inner adapter reads the category on demand. Sizes of zero or less fall back to
 * defaults in onViewCreated. refresh makes the grid re-read the category's list after it changes.
 */
package com.mellarix.photo.andromoji;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class EmojiCategoryFragment extends Fragment {

    private EmojiCategory emojiCategory;
    private int gridColumnWidth;
    private int emojiTextSize;
    private EmojiViewMaker.EmojiSelectionListener emojiSelectionListener;

    public void setEmojiCategory(EmojiCategory emojiCategory) {
        this.emojiCategory = emojiCategory;
    }

    /**
     * It will tell the grid-view item's width if the grid-view could have equal numbers of items horizontally.
     * In other words, it will be used to calculate number of columns of the gridview.
     */
    public void setGridColumnWidth(int gridColumnWidth) {
        this.gridColumnWidth = gridColumnWidth;
    }

    public void setEmojiTextSize(int emojiTextSize) {
        this.emojiTextSize = emojiTextSize;
    }

    public void setEmojiSelectionListener(EmojiViewMaker.EmojiSelectionListener emojiSelectionListener) {
        this.emojiSelectionListener = emojiSelectionListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Unset widths become 50 dp (150 px at 480 dpi); the grid view uses this width to work out
        // its column count.
        if (gridColumnWidth <= 0)
            gridColumnWidth = Helper.convertDpToPixel(50, getContext());

        // The text size is held in pixels and applied with COMPLEX_UNIT_PX, so the 30 dp default
        // is converted here.
        if (emojiTextSize <= 0)
            emojiTextSize = Helper.convertDpToPixel(30, getContext());

        EmojiFragmentGridView gridView = v.findViewById(R.id.grid_view);
        gridView.setColumnWidth(gridColumnWidth);
        gridView.setAdapter(new GridAdapter());
    }

    /**
     * Does nothing until the view exists. Otherwise it tells the adapter the data changed and sets
     * it on the grid again, so the cells are rebuilt from the current list.
     */
    public void refresh() {
        if (getView() != null) {
            GridView gridView = getView().findViewById(R.id.grid_view);
            if (gridView != null) {
                BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    gridView.setAdapter(adapter);
                }
            }
        }
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Requires setEmojiCategory to have been called; the list is read live on each call.
            return emojiCategory.getEmojiList().size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position only; getView reads the emoji text from the
            // category itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled cells are reused, so every property below is set again for each position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.emoji_grid_item, parent, false);
            }

            final TextView textView = convertView.findViewById(R.id.text_view);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, emojiTextSize);
            textView.setText(emojiCategory.getEmojiList().get(position));
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    // Shrinks the tapped cell to 60% over 100 ms, then restores it over another
                    // 100 ms. The listener below is called right away, not after the animation.
                    view.animate()
                            .scaleX(.6f)
                            .scaleY(.6f)
                            .setDuration(100)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    view.animate()
                                            .scaleX(1f)
                                            .scaleY(1f)
                                            .setDuration(100)
                                            .start();
                                }
                            })
                            .start();

                    if (emojiSelectionListener != null)
                        emojiSelectionListener.onEmojiSelected(emojiCategory, position, textView.getText());
                }
            });

            return convertView;
        }
    }
}
