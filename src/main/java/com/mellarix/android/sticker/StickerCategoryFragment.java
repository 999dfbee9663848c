/*
 * Shows one category's stickers in an AutoFitGridView. Each cell loads its image with Glide and
 * shows a lock badge when isStickerLocked holds. A tap plays a short shrink animation, then asks
 * the selection listener to pre-select the sticker and, only if that returns true, to select it.
 * Purchase state is pushed in through setters, and refresh rebinds every cell so badges follow
 * those changes.
 */
package com.mellarix.android.sticker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the sticker panel. It is configured through setters, which must run before
 * onViewCreated; the category is also kept in the arguments.
 */
public class StickerCategoryFragment extends Fragment {

    /**
     * Set in onViewCreated; the adapter reads its computed column width to size each cell.
     */
    private AutoFitGridView gridView;
    private StickerCategory stickerCategory;
    private StickerViewMaker.StickerSelectionListener stickerSelectionListener;
    /**
     * Zero or less means no width was given, and onViewCreated falls back to 50dp.
     */
    private int gridColumnWidth;
    private boolean allStickersPurchased;
    /**
     * Starts empty so contains() works before a list is set; the setter replaces it by reference.
     */
    private List<Integer> purchasedStickerImageResIds = new ArrayList<>();

    public StickerCategoryFragment() {
        // Required empty public constructor
    }

    public void setStickerCategory(StickerCategory stickerCategory) {
        this.stickerCategory = stickerCategory;
        // Also kept in the arguments, so a page that the fragment manager re-creates through the
        // empty constructor still has its category.
        Bundle arguments = new Bundle();
        arguments.putSerializable("sticker_category", stickerCategory);
        setArguments(arguments);
    }

    public void setGridColumnWidth(int columnWidth) {
        this.gridColumnWidth = columnWidth;
    }

    public void setStickerSelectionListener(StickerViewMaker.StickerSelectionListener stickerSelectionListener) {
        this.stickerSelectionListener = stickerSelectionListener;
    }

    public void setAllStickersPurchased(boolean allStickersPurchased) {
        this.allStickersPurchased = allStickersPurchased;
    }

    /**
     * The list is kept by reference, so later changes to the caller's list show up on the next
     * refresh. It must not be null once a premium sticker is checked.
     */
    public void setPurchasedStickerImageResIds(List<Integer> purchasedStickerImageResIds) {
        this.purchasedStickerImageResIds = purchasedStickerImageResIds;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the arguments when the fragment was re-created without the setter. If neither
        // was set, getArguments() is null here.
        if (stickerCategory == null)
            stickerCategory = (StickerCategory) getArguments().getSerializable("sticker_category");

        // At the default density of 160 dpi, this fallback is 50 px.
        if (gridColumnWidth <= 0) gridColumnWidth = Helper.convertDpToPixel(50, getContext());

        gridView = view.findViewById(R.id.grid_view);
        // AutoFitGridView derives its column count from this width on each measure.
        gridView.setColumnWidth(gridColumnWidth);
        gridView.setAdapter(new GridAdapter());

    }

    /**
     * Looks the grid up again from the current view and does nothing when no view exists yet.
     * notifyDataSetChanged makes the grid call getView again, so lock badges reflect the latest
     * purchase flags.
     */
    public void refresh() {
        if (getView() != null) {
            GridView gridView = getView().findViewById(R.id.grid_view);

            if (gridView == null) return;

            final BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Locked only when the sticker is premium, not everything is purchased, and its resource id is
     * missing from the purchased list. For example, a premium sticker whose id is in the list
     * gives false.
     */
    public boolean isStickerLocked(Sticker sticker) {
        if (!sticker.isPremium()) return false;
        boolean isStickerLocked = sticker.isPremium();
        if (allStickersPurchased) isStickerLocked = false;
        else {
            if(!purchasedStickerImageResIds.contains(sticker.getImageResId()))
                isStickerLocked = sticker.isPremium();
            else isStickerLocked = false;
        }
        return isStickerLocked;
    }

    /**
     * Reads stickerCategory on every call, so the category must be set before the grid lays out.
     */
    private class GridAdapter extends BaseAdapter {

        public GridAdapter() {
        }

        @Override
        public int getCount() {
            return stickerCategory.getStickerList().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Sticker.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sticker_grid_item, parent, false);
            }

            // Makes each cell a square of the grid's current column width.
            convertView.getLayoutParams().width = gridView.getColumnWidth();
            convertView.getLayoutParams().height = gridView.getColumnWidth();

            final ImageView premiumIndicatorView = convertView.findViewById(R.id.premium_indicator);

            // Visibility is set in both branches because a recycled cell keeps the badge state of
            // its last sticker.
            if (isStickerLocked(stickerCategory.getStickerList().get(position))) {
                premiumIndicatorView.setVisibility(View.VISIBLE);
            } else {
                premiumIndicatorView.setVisibility(View.GONE);
            }

            final ImageView stickerView = convertView.findViewById(R.id.image_view);

            // Clear the recycled view's previous image before loading the new one
            stickerView.setImageDrawable(null);
            // Cancels any Glide request still tied to this view, so an earlier load cannot land on
            // the new sticker.
            Glide.with(stickerView).clear(stickerView);

            RequestOptions requestOptions = new RequestOptions();
            Glide.with(stickerView).load(stickerCategory.getStickerList().get(position).getImageResId()).apply(requestOptions).into(stickerView);

            stickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // Shrinks to 60% over 100 ms, then grows back over 100 ms. The selection
                    // callbacks below run at once, not after the animation.
                    view.animate().scaleX(0.6f).scaleY(0.6f).setDuration(100).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        }
                    }).start();

                    // With no listener, a tap only animates.
                    if (stickerSelectionListener != null) {
                        if (stickerSelectionListener.onStickerPreSelect(stickerCategory.getStickerList().get(position))) {
                            // Selected only when onStickerPreSelect allows it.
                            stickerSelectionListener.onStickerSelected(stickerCategory.getStickerList().get(position));
                        }
                    }
                }
            });

            return convertView;
        }
    }
}
