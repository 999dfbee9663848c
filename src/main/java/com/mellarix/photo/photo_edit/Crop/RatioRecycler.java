/*
 * Fills a RecyclerView with a horizontal strip of crop-ratio icons and tracks which one is
 * selected. The list is built once in the constructor: first the image's own ratio, then six
 * presets given as width over height. Tapping an unselected item reports the new and old positions
 * to the listener, then stores the new position and rebinds every item so only the selected icon
 * is tinted. Position 0 starts selected.
 */
package com.mellarix.photo.photo_edit.Crop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.ListSpacingRecyclerItemDecoration;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.List;

public class RatioRecycler {
    private final Context context;
    private final RatioAdapter adapter;
    private int selectedPosition = 0;
    /**
     * Read only once, when the list is built; its value becomes the first entry.
     */
    private float originalImageRatio;
    private final List<Ratio> ratioList = new ArrayList<>();
    private RatioSelectionListener ratioSelectionListener;


    public RatioRecycler(RecyclerView recyclerView, float originalImageRatio) {
        this.context = recyclerView.getContext();
        this.originalImageRatio = originalImageRatio;
        adapter = new RatioAdapter();
        setupRatioList();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // Adds 5dp of spacing between items, and before the first item as well.
        ListSpacingRecyclerItemDecoration listSpacingRecyclerItemDecoration = new ListSpacingRecyclerItemDecoration(UtilityClass.convertDpToPixel(5f, context), 0);
        listSpacingRecyclerItemDecoration.setUseSpaceForFirstItem(true);
        recyclerView.addItemDecoration(listSpacingRecyclerItemDecoration);
        // Posting defers the scroll until the view has been laid out. It scrolls to whatever
        // position is selected when the runnable runs.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.getLayoutManager().scrollToPosition(getSelectedPosition());
            }
        });
    }

    /**
     * The insertion order fixes the positions used for selection. Position 0 is the image's ratio,
     * followed by 1, 0.8, about 1.78, 0.5625, 0.75 and about 1.33.
     */
    private void setupRatioList() {
        ratioList.add(new Ratio(originalImageRatio, R.drawable.ratio_orginal));
        ratioList.add(new Ratio(1f, R.drawable.ratio_1x1));
        ratioList.add(new Ratio(4f / 5, R.drawable.ratio_4x5));
        ratioList.add(new Ratio(16f / 9, R.drawable.ratio_16x9));
        ratioList.add(new Ratio(9f / 16, R.drawable.ratio_9x16));
        ratioList.add(new Ratio(3f / 4, R.drawable.ratio_3x4));
        ratioList.add(new Ratio(4f / 3, R.drawable.ratio_4x3));
    }

    public List<Ratio> getRatioList() {
        return ratioList;
    }

    public Ratio getSelectedRatio() {
        // List.get throws if the stored position is outside 0 to 6.
        return getRatioList().get(getSelectedPosition());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setRatioSelectionListener(RatioSelectionListener ratioSelectionListener) {
        this.ratioSelectionListener = ratioSelectionListener;
    }

    /**
     * There is no range check and no listener call here. The full rebind clears the tint from the
     * previously selected item.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        adapter.notifyDataSetChanged();
    }

    private class RatioAdapter extends RecyclerView.Adapter<RatioRecycler.ViewHolder> {

        @NonNull
        @Override
        public RatioRecycler.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.crop_ratio_item, parent, false);
            return new RatioRecycler.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RatioRecycler.ViewHolder holder, int position) {
            Ratio ratio = ratioList.get(position);
            holder.imageView.setImageResource(ratio.getImageId());
            // Recycled holders keep their old tint, so every bind sets or clears it explicitly.
            if (position == selectedPosition) {
                int tintColor = ContextCompat.getColor(context, R.color.purple);
                ImageViewCompat.setImageTintList(holder.imageView, ColorStateList.valueOf(tintColor));
            } else {
                ImageViewCompat.setImageTintList(holder.imageView, null);
            }
        }

        @Override
        public int getItemCount() {
            return ratioList.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;


        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int previousSelectedItem = selectedPosition;
                    int currentSelectedItem = getAdapterPosition();
                    // The listener runs before the position is stored, so getSelectedPosition
                    // inside the callback still returns the old item.
                    if (selectedPosition != currentSelectedItem) {
                        if (ratioSelectionListener != null) {
                            ratioSelectionListener.onRatioSelect(currentSelectedItem, previousSelectedItem);
                        }
                        setSelectedPosition(currentSelectedItem);
                    }
                }
            });
        }

    }

    public interface RatioSelectionListener {
        void onRatioSelect(int currentSelectedPosition, int previousSelectedPosition);
    }
}
