/*
 * One page of the background picker: a horizontal RecyclerView listing every item of one
 * BackgroundType, each drawn by BackgroundData into a circular view. The page holds a single
 * selected index, with -1 meaning none. A tap stores the new index, scrolls the list so the item
 * stays clear of the edges, and reports the new index, the previous index and the type to the
 * SelectionListener. It then rebinds so that only the matching item shows as selected. The type
 * travels in the fragment arguments, while the listener and the blur bitmap are plain fields set
 * by the owner.
 */
package com.mellarix.photo.photo_edit.Crop.Background;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellarix.photo.photo_edit.Crop.Background.BackgroundData.BackgroundType;
import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.ListSpacingRecyclerItemDecoration;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;

public class PagerFragment extends Fragment {
    private RecyclerView recyclerView;
    private SelectionListener selectionListener;
    /**
     * -1 marks "no selection"; isSelected and moveToSelectedPosition test against it.
     */
    private final int INVALID_SELECTION_POSITION = -1;
    private BackgroundType backgroundType;
    private PagerRecyclerAdapter adapter;
    private int selectedPosition = INVALID_SELECTION_POSITION;
    private Bitmap bitmapForBlurBackgroundIcon;

    public PagerFragment() {
        // The fragment manager re-creates a page through this constructor; onCreateView takes the
        // type back from the arguments.
    }

    /**
     * Package-private. The type is stored only in the arguments Bundle and is read back in
     * onCreateView.
     */
    PagerFragment(BackgroundType type) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("background_type", type);
        setArguments(arguments);
    }

    public void unSelect() {
        setSelectedPosition(INVALID_SELECTION_POSITION);
    }

    /**
     * Stores the index even before the view exists. Once the adapter is live, it rebinds every
     * item so the highlight moves.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isSelected() {
        return selectedPosition != INVALID_SELECTION_POSITION;
    }

    public void setBitmapForBlurBackgroundIcon(Bitmap bitmapForBlurBackgroundIcon) {
        this.bitmapForBlurBackgroundIcon = bitmapForBlurBackgroundIcon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Read here rather than in the constructor, so a page re-created through the empty
        // constructor still gets its type.
        backgroundType = (BackgroundType) getArguments().getSerializable("background_type");
        View view = inflater.inflate(R.layout.crop_background_selector_fragment_layout, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new PagerRecyclerAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);


        // Puts 5dp of space between items and, with the next call, before the first item too.
        ListSpacingRecyclerItemDecoration decoration = new ListSpacingRecyclerItemDecoration(UtilityClass.convertDpToPixel(5, getContext()), 0);
        decoration.setUseSpaceForFirstItem(true);
        recyclerView.addItemDecoration(decoration);

        // Scrolls to a selection that was set before this view existed.
        moveToSelectedPosition();

        return view;
    }

    /**
     * Posts the scroll so it runs after the current layout pass. The selection and recyclerView
     * are checked again when it runs, because either may have changed by then. Does nothing before
     * onCreateView has run.
     */
    public void moveToSelectedPosition() {
        if (recyclerView != null)
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (PagerFragment.this.isSelected() && recyclerView != null) {
                        recyclerView.getLayoutManager().scrollToPosition(PagerFragment.this.getSelectedPosition());
                    }
                }
            });
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {
        void onSelect(int currentBackgroundPosition, int previousPosition, BackgroundType type);
    }

    public class PagerRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final int itemWidth;
        private final int itemHeight;

        PagerRecyclerAdapter() {
            // getDimension returns pixels as a float and the cast truncates them; these sizes
            // become each preview drawable's bounds.
            itemWidth = (int) getContext().getResources().getDimension(R.dimen.crop_background_recycler_item_width);
            itemHeight = (int) getContext().getResources().getDimension(R.dimen.crop_background_recycler_item_height);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.crop_background_selector_recycler_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A new drawable is built on every bind, so on the blur page each bind runs a fresh
            // blur of the icon bitmap.
            Drawable drawable = BackgroundData.getDrawable(backgroundType, position,
                    itemWidth, itemHeight,
                    bitmapForBlurBackgroundIcon, getContext());
            holder.circularView.setDrawable(drawable);
            if (selectedPosition == position) {
                holder.circularView.setSelected(true);
            } else {
                holder.circularView.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from BackgroundData, so the list length always matches the indexes
            // that getDrawable accepts.
            return BackgroundData.getCount(backgroundType);
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SelectableCircularView circularView;

        ViewHolder(final View itemView) {
            super(itemView);
            circularView = itemView.findViewById(R.id.circular_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the item that is already selected returns early, so no duplicate
                    // onSelect is sent.
                    if (getAdapterPosition() == selectedPosition) return;
                    int previousPosition = selectedPosition;
                    selectedPosition = getAdapterPosition();

                    // Scroll so the tapped item stays at least a margin away from the list edges
                    float dx;
                    final float rvWidth = recyclerView.getWidth();
                    final float x = itemView.getX();
                    float iX = x + itemView.getWidth();
                    final float margin = UtilityClass.convertDpToPixel(50, getContext());
                    // If the margin works out to 150px and the item starts at x = 40, dx = -110
                    // scrolls left by 110px. An item ending at 1000 in a 1080px list passes 1080 -
                    // 150 = 930, so dx = 70 scrolls right.
                    if (x < margin) {
                        dx = x - margin;
                    } else if (iX > rvWidth - margin) {
                        dx = iX - (rvWidth - margin);
                    } else {
                        dx = 0;
                    }
                    recyclerView.smoothScrollBy((int) dx, 0);

                    if (selectionListener != null) {
                        selectionListener.onSelect(selectedPosition, previousPosition, backgroundType);
                    }

                    // Rebinds every row, so the old item loses its selected state and the new one
                    // gains it.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

}
