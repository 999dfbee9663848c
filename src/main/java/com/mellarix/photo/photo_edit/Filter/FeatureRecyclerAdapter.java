/*
 * Drives a horizontal list of feature rows. Each row has a fixed first sub item and, when its data
 * holds more than one sub item, a group of extra sub items that opens and closes in place by
 * animating the width of a container. Selection lives in selectedItemPosition and
 * selectedSubItemPosition, while the open state of a group lives on the `opened` flag of its first
 * FeatureSubItem. onBindViewHolder reconciles the inflated views with that flag. performSelection
 * either toggles a group, then scrolls it to the start and closes the group that was open before,
 * or records a new selection, tells the listener and rebinds the old and new rows. For the FILTER
 * feature, each row that attaches to the window starts an AsyncTask that renders a filtered
 * preview of a shared base bitmap; the task is kept per position and cancelled on detach.
 */
package com.mellarix.photo.photo_edit.Filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.mellarix.photo.photo_edit.Feature.Feature;
import com.mellarix.photo.photo_edit.Feature.FeatureData;
import com.mellarix.photo.photo_edit.Feature.FeatureItem;
import com.mellarix.photo.photo_edit.Feature.FeatureSubItem;
import com.mellarix.photo.photo_edit.PhotoFilter.PhotoFilter;
import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.BitmapOperation;
import com.mellarix.photo.photo_edit.Utils.Helper;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.List;

public class FeatureRecyclerAdapter extends RecyclerView.Adapter<FeatureRecyclerAdapter.ViewHolder>  {
    /**
     * Used both for the group width animation and for the fades on a group's first sub item, so
     * the two finish together.
     */
    private final int OPEN_CLOSE_ANIMATION_DURATION = 250;
    /**
     * Alpha reached by a selected sub item's cover view; its check icon fades to full alpha
     * instead.
     */
    private final float SELECTED_COVER_MAX_ALPHA = 0.5f;
    private final int INVALID_POSITION = -1;

    private Context context;
    private FilterFragment filterFragment;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Feature feature;
    private FeatureData featureData;
    private LayoutInflater inflater;
    private RecyclerItemActionListener actionListener;

    private int selectedItemPosition = 0;
    private int selectedSubItemPosition = 0;

    private boolean openCloseAnimatorRunning = false;
    /**
     * Row whose group is open, or INVALID_POSITION; performSelection reads it so it can close that
     * group once another one opens.
     */
    private int openItemPosition = INVALID_POSITION;

    /**
     * The single running width animation; performSelection ends it before starting another so two
     * toggles never overlap.
     */
    private ValueAnimator openCloseAnimator;
    private int[] itemNameTextSizesArray;

    /**
     * One slot per row for the FILTER feature and null for other features; the attach and detach
     * callbacks use that null to skip all preview work.
     */
    private List<FilterTask> filterTaskList;
    private int itemNameTextSize;
    /**
     * Drawable resource shown as the selected icon on every filter row except row 0 when it is
     * set; null falls back to the default check icon.
     */
    private Integer selectedIconIdForFilter;
    private Bitmap filterBaseImage;

    public void setFilterBaseImage(Bitmap filterBaseImage) {
        this.filterBaseImage = filterBaseImage;
    }

    public void setSelectedIconIdForFilter(Integer selectedIconIdForFilter) {
        this.selectedIconIdForFilter = selectedIconIdForFilter;
    }

    public FeatureRecyclerAdapter(FilterFragment filterFragment, RecyclerView recyclerView, Feature feature, FeatureData featureData) {
        this.filterFragment = filterFragment;
        this.context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        this.feature = feature;
        this.inflater = LayoutInflater.from(context);
        this.featureData = featureData;

        // The 13 dp name size is converted to pixels here, and SubItem later applies it with
        // COMPLEX_UNIT_PX.
        itemNameTextSize = UtilityClass.convertDpToPixel(13, context);
        itemNameTextSizesArray = Helper.getFlexibleTextSizeArray(itemNameTextSize);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The cast above needs the RecyclerView's current animator to be a SimpleItemAnimator.
        // Removing the animator afterwards means notifyItemChanged rebinds rows in place without a
        // crossfade, so the fades in setSubItemView are the only visible transition.
        recyclerView.setItemAnimator(null);

        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // The list is pre-filled with nulls, one per row, so that set(position) in
        // onViewAttachedToWindow is always within range.
        if (feature == Feature.FILTER) {
            BitmapOperation bitmapOperation = new BitmapOperation(context);
            filterBaseImage = bitmapOperation.getBitmapFromResource(R.drawable.filter_image);

            filterTaskList = new ArrayList<>();
            for (int i = 0; i < featureData.featureItems.size(); i++) {
                filterTaskList.add(null);
            }
        }

        // The opened flags live on the shared data objects, so they are cleared here and every
        // group starts closed whatever state earlier use left on them.
        for (int i = 0; i < featureData.featureItems.size(); i++) {
            FeatureItem featureItem = featureData.featureItems.get(i);
            for (int j = 0; j < featureItem.subItems.size(); j++) {
                FeatureSubItem featureSubItem = featureItem.subItems.get(j);
                featureSubItem.opened = false;
            }
        }
    }

    /**
     * Restores a selection without animation or listener calls. A nonzero sub item position
     * implies a sub item inside the group, so that group is marked open and its views are added
     * when the row binds. The row is then scrolled so the selected sub item sits near the start.
     * Example: with a first sub item width of 80, a left margin of 4 and a group sub item width of
     * 60 px, sub item 3 gives 80 + 4 + 2 × 64 = 212, and the row is offset by −212.
     */
    public void makeSelection(int itemPosition, int subItemPosition) {
        this.selectedItemPosition = itemPosition;
        this.selectedSubItemPosition = subItemPosition;

        if (selectedSubItemPosition > 0) {
            FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, 0);
            featureSubItem.opened = true;
            openItemPosition = selectedItemPosition;
        }

        int leftAdjustment = 0;
        float firstSubItemWidth = context.getResources().getDimension(R.dimen.feature_recycler_sub_item_width);
        float firstSubItemLeftMargin = context.getResources().getDimension(R.dimen.feature_recycler_sub_item_left_margin);
        float otherSubItemWidth = context.getResources().getDimension(R.dimen.feature_recycler_expandable_sub_item_width);
        if (selectedSubItemPosition != 0) {
            leftAdjustment = (int) (firstSubItemWidth
                    + firstSubItemLeftMargin
                    + (selectedSubItemPosition - 1) * (firstSubItemLeftMargin + otherSubItemWidth));
        }

        // A negative offset places the row's left edge before the start of the list, which shifts
        // the chosen sub item into view.
        layoutManager.scrollToPositionWithOffset(selectedItemPosition, -leftAdjustment);
    }

    public void setActionListener(RecyclerItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return featureData.featureItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feature_item_view, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Inflates sub items 1 through size−1 in order and appends them after entry 0, so the
     * container must be empty first or the views would be duplicated; onBindViewHolder checks
     * getChildCount() for this.
     */
    private void addExpandableSubItems(ViewHolder viewHolder) {
        FeatureItem featureItem = getFeatureItem(viewHolder.getAdapterPosition());
        for (int subItemPosition = 1; subItemPosition < featureItem.subItems.size(); subItemPosition++) {
            View subItemView = inflater.inflate(R.layout.feature_sub_item_view, viewHolder.expandableSubItemsContainer, false);
            viewHolder.expandableSubItemsContainer.addView(subItemView);
            SubItem subItem = new SubItem(subItemView, subItemPosition, viewHolder);
            viewHolder.subItems.add(subItem);
        }
    }

    /**
     * Rebinds every SubItem the holder currently has, which is only entry 0 while the group is
     * closed.
     */
    private void setupSubItems(ViewHolder viewHolder) {
        int itemPosition = viewHolder.getAdapterPosition();
        for (int subItemPosition = 0; subItemPosition < viewHolder.subItems.size(); subItemPosition++) {
            SubItem subItem = viewHolder.subItems.get(subItemPosition);
            setSubItemView(subItem, itemPosition);
        }
    }

    /**
     * Drops every group view but keeps entry 0, the fixed sub item created in the ViewHolder
     * constructor, so a holder can be reused for a row without a group.
     */
    private void removeExpandableSubItems(ViewHolder viewHolder) {
        viewHolder.expandableSubItemsContainer.removeAllViews();
        // WRAP_CONTENT undoes the fixed width left behind by the open or close animation.
        viewHolder.expandableSubItemsContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.expandableSubItemsContainer.requestLayout();
        // Entry 0 is saved before clearing the list and added back afterwards, so the list keeps
        // only the fixed sub item.
        SubItem subItem0 = viewHolder.subItems.get(0);
        viewHolder.subItems.clear();
        viewHolder.subItems.add(subItem0);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int itemPosition) {
        // Only the flag on sub item 0 decides the row's open state; the other combinations already
        // match it and need no change to the views.
        FeatureSubItem featureSubItem0 = getFeatureSubItem(itemPosition, 0);

        if (hasExpandableSubItem(itemPosition) && featureSubItem0.opened
                && viewHolder.expandableSubItemsContainer.getChildCount() == 0) {
            addExpandableSubItems(viewHolder);
        } else if (hasExpandableSubItem(itemPosition) && !featureSubItem0.opened
                && viewHolder.expandableSubItemsContainer.getChildCount() > 0) {
            removeExpandableSubItems(viewHolder);
        }

        setupSubItems(viewHolder);
    }

    @Override
    public void onViewAttachedToWindow(final ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);

        int itemPosition = viewHolder.getAdapterPosition();

        // A holder without a valid adapter position (−1) has no data row to render.
        if (itemPosition < 0) return;

        if (filterTaskList == null || filterTaskList.size() <= itemPosition) return;

        // Only the fixed first sub item gets a preview. A new task replaces the stored one each
        // time the row attaches.
        ImageView imageView = viewHolder.subItems.get(0).mainImage;
        FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, 0);
        FilterTask filterTask = new FilterTask(imageView, featureSubItem.itemId, featureSubItem.subItemId);
        // items with id -160 get no rendered filter preview
        if (featureSubItem.itemId != -160) {
            filterTask.execute();
        }

        // The task is stored even when it is not executed, so detach handles every attached row
        // the same way.
        filterTaskList.set(itemPosition, filterTask);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);

        int itemPosition = viewHolder.getAdapterPosition();

        if (itemPosition < 0) return;

        if (filterTaskList == null || filterTaskList.size() <= itemPosition) return;

        // cancel(false) lets a running render finish, but AsyncTask then skips onPostExecute.
        // Clearing imageView also keeps the result off a view that may already show another row.
        if (filterTaskList.get(itemPosition) != null) {
            filterTaskList.get(itemPosition).cancel();
            filterTaskList.set(itemPosition, null);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // A recycled holder loses its group views here, so the next bind starts from the fixed sub
        // item alone and adds views only if that row is open.
        removeExpandableSubItems(viewHolder);
    }

    private void setSubItemView(SubItem subItem, int itemPosition) {
        FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, subItem.subItemPosition);

        // When imageId is nullImageId, the view keeps whatever image it already shows.
        if (featureSubItem.imageId != FeatureData.nullImageId) {
            subItem.mainImage.setImageResource(featureSubItem.imageId);
        }

        boolean newIndicatorVisible;
        // The first sub item of a group stands for the whole group, so its new badge reflects the
        // group's other sub items.
        if (subItem.subItemPosition == 0 && hasExpandableSubItem(itemPosition)) {
            newIndicatorVisible = isAnyExpandableSubItemNew(itemPosition);
        } else {
            newIndicatorVisible = isNew(featureSubItem);
        }

        if (newIndicatorVisible) {
            subItem.newIndicator.setVisibility(View.VISIBLE);
        } else {
            subItem.newIndicator.setVisibility(View.GONE);
        }

        if (isLocked(featureSubItem)) {
            subItem.premiumIndicator.setVisibility(View.VISIBLE);
        } else {
            subItem.premiumIndicator.setVisibility(View.GONE);
        }

        if (subItem.nameText != null && featureSubItem.name != null) {
            subItem.nameText.setText(featureSubItem.name);
        }

        if (subItem.comingSoonText != null) {
            // id -100 marks the "coming soon" placeholder item
            if (featureSubItem.itemId == FeatureData.comingSoonItemId) {
                subItem.comingSoonText.setVisibility(View.VISIBLE);
                subItem.comingSoonText.setText("More\n" + feature.getFeatureNamePlural() + "\nComing\nSoon !");
            } else {
                subItem.comingSoonText.setVisibility(View.GONE);
            }
        }

        // Sub items with randomAnimationId always show the default check icon, even when a custom
        // filter icon is set.
        if (featureSubItem.itemId == FeatureData.randomAnimationId) {
            subItem.selectedIcon.setBackgroundResource(R.drawable.tik_icon);
        } else if (feature == Feature.FILTER && selectedIconIdForFilter != null) {
            if (itemPosition == 0) {
                subItem.selectedIcon.setBackgroundResource(R.drawable.tik_icon);
            } else {
                subItem.selectedIcon.setBackgroundResource(selectedIconIdForFilter);
            }
        } else {
            subItem.selectedIcon.setBackgroundResource(R.drawable.tik_icon);
        }

        boolean selected = false;
        int animateDurationForFadeOut;
        int animateDurationForFadeIn;
        // The group's first sub item fades over the same 250 ms as the width animation. Ordinary
        // sub items vanish at once (0 ms) and fade in over 100 ms, so the old selection disappears
        // before the new one appears.
        if (subItem.subItemPosition == 0 && hasExpandableSubItem(itemPosition)) {
            animateDurationForFadeOut = OPEN_CLOSE_ANIMATION_DURATION;
            animateDurationForFadeIn = OPEN_CLOSE_ANIMATION_DURATION;
            // a closed group shows as selected when one of its hidden sub items is selected
            if (!featureSubItem.opened && isExpandableSubItemSelected(itemPosition)) {
                selected = true;
            }
        } else {
            if (isThisCurrentlySelected(itemPosition, subItem.subItemPosition)) {
                selected = true;
            }
            animateDurationForFadeOut = 0;
            animateDurationForFadeIn = 100;
        }

        if (selected) {
            subItem.selectedCover.animate().alpha(SELECTED_COVER_MAX_ALPHA).setDuration(animateDurationForFadeIn).start();
            subItem.selectedIcon.animate().alpha(1f).setDuration(animateDurationForFadeIn).start();
        } else {
            subItem.selectedCover.animate().alpha(0).setDuration(animateDurationForFadeOut).start();
            subItem.selectedIcon.animate().alpha(0).setDuration(animateDurationForFadeOut).start();
        }
    }

    /**
     * Renders one filter preview off the main thread. The image view shows the unfiltered base
     * image until the filtered bitmap arrives.
     */
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private int filterId;
        private int filterSubId;

        FilterTask(ImageView imageView, int filterId, int filterSubId) {
            this.imageView = imageView;
            this.filterId = filterId;
            this.filterSubId = filterSubId;
        }

        /**
         * Dropping the view reference first means even a completed render has no view to write
         * into.
         */
        void cancel() {
            imageView = null;
            super.cancel(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageView.setImageBitmap(filterBaseImage);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // filterBaseImage can be set to null through setFilterBaseImage. In that case nothing
            // is rendered.
            // Read once, so a null set meanwhile can't reach the filter.
            Bitmap baseImage = filterBaseImage;
            if (isCancelled() || baseImage == null) return null;

            Bitmap bitmap;
            // Each task makes its own PhotoFilter and destroys it after one bitmap, so no filter
            // instance is shared between threads.
            PhotoFilter photoFilter = new PhotoFilter(context);

            bitmap = photoFilter.getFilteredBitmap(filterId, filterSubId, baseImage);

            photoFilter.destroy();

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The imageView check covers a cancel() call made between the render finishing and
            // this callback running.
            if (isCancelled() || bitmap == null || imageView == null) return;
            imageView.setImageBitmap(bitmap);
        }
    }

    private boolean isLocked(FeatureSubItem subItem) {
        return filterFragment.isLocked(subItem);
    }

    private boolean isNew(FeatureSubItem subItem) {
        return false;
    }

    /**
     * Checks only positions 1 and up, because position 0 is the group's own first sub item.
     */
    private boolean isExpandableSubItemSelected(int itemPosition) {
        if (hasExpandableSubItem(itemPosition)) {
            FeatureItem featureItem = getFeatureItem(itemPosition);
            for (int subItemPosition = 1; subItemPosition < featureItem.subItems.size(); subItemPosition++) {
                if (isThisCurrentlySelected(itemPosition, subItemPosition)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isAnyExpandableSubItemNew(int itemPosition) {
        if (hasExpandableSubItem(itemPosition)) {
            FeatureItem featureItem = getFeatureItem(itemPosition);
            for (int subItemPosition = 1; subItemPosition < featureItem.subItems.size(); subItemPosition++) {
                if (isNew(getFeatureSubItem(itemPosition, subItemPosition))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A row counts as a group when it has more than one sub item; sub item 0 then acts as the open
     * and close toggle.
     */
    private boolean hasExpandableSubItem(int itemPosition) {
        return getFeatureItem(itemPosition).subItems.size() > 1;
    }

    private boolean isThisCurrentlySelected(int itemPosition, int subItemPosition) {
        return selectedItemPosition == itemPosition && selectedSubItemPosition == subItemPosition;
    }

    private void makeSeen(FeatureSubItem subItem) {

    }

    private FeatureItem getFeatureItem(int position) {
        return featureData.featureItems.get(position);
    }

    private FeatureSubItem getFeatureSubItem(int itemPosition, int subItemPosition) {
        return featureData.featureItems.get(itemPosition).subItems.get(subItemPosition);
    }

    public ViewHolder getViewHolder(int position) {
        return (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Scrolls so the target row's left edge lines up with the start of the list, then runs
     * endAction once. The listener is added before the scroll starts and removes itself on the
     * first IDLE state, so it never fires for a later scroll.
     */
    private void smoothScroll(int position, final Runnable endAction) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.removeOnScrollListener(this);
                    if (endAction != null) endAction.run();
                }
            }
        });

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            private final float SPEED = 50f;

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, so a larger SPEED means a slower scroll; at densityDpi
                // 480 this is 50 / 480 ≈ 0.104 ms per pixel, about 104 ms for 1000 px.
                return SPEED / displayMetrics.densityDpi;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Tapping the first sub item of a group toggles that group; any other tap selects a sub item.
     */
    public void performSelection(final int itemPosition, final int newSubItemPosition) {

        // end() runs onAnimationEnd synchronously, so the previous toggle's cleanup is done before
        // this one reads the opened flags and widths.
        if (openCloseAnimatorRunning && openCloseAnimator != null) {
            openCloseAnimator.end();
        }

        if (newSubItemPosition == 0 && hasExpandableSubItem(itemPosition)) {
            final int prevOpenItemPosition = openItemPosition;
            // Assumes the row is laid out, which holds when the call comes from a click on it.
            final ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(itemPosition);
            final LinearLayout subItemsContainer = viewHolder.expandableSubItemsContainer;

            final FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, newSubItemPosition);
            // The flag is flipped before the views change, so setupSubItems below already fades
            // the first sub item to match the new state.
            featureSubItem.opened = !featureSubItem.opened;

            int fromWidth = 0;
            int toWidth = 0;
            openItemPosition = INVALID_POSITION;
            if (featureSubItem.opened) {
                addExpandableSubItems(viewHolder);
                // measure(0, 0) uses UNSPECIFIED in both directions, giving the natural width of
                // all newly added sub items as the target width; closing animates from the current
                // width to 0.
                subItemsContainer.measure(0, 0);
                toWidth = subItemsContainer.getMeasuredWidth();
                openItemPosition = itemPosition;
            } else {
                fromWidth = subItemsContainer.getWidth();
            }
            setupSubItems(viewHolder);

            openCloseAnimator = ValueAnimator.ofFloat(0, 1);
            openCloseAnimator.setDuration(OPEN_CLOSE_ANIMATION_DURATION);
            final int finalFromWidth = fromWidth;
            final int finalToWidth = toWidth;
            openCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float ratio = (float) valueAnimator.getAnimatedValue();
                    int width = (int) Helper.getCurrentValue(finalFromWidth, finalToWidth, ratio);
                    subItemsContainer.getLayoutParams().width = width;
                    subItemsContainer.requestLayout();
                }
            });
            openCloseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // After opening, the row scrolls to the start, and only then is the previously
                    // open group, if it is another row, closed by clearing its flag and rebinding
                    // it. The result is at most one open group once scrolling settles.
                    if (featureSubItem.opened) {
                        Runnable endAction = null;
                        if (prevOpenItemPosition != INVALID_POSITION && prevOpenItemPosition != itemPosition) {
                            endAction = new Runnable() {
                                @Override
                                public void run() {
                                    getFeatureSubItem(prevOpenItemPosition, 0).opened = false;
                                    notifyItemChanged(prevOpenItemPosition);
                                }
                            };
                        }
                        smoothScroll(itemPosition, endAction);
                    } else {
                        // Removing the views also resets the container to WRAP_CONTENT, which
                        // undoes the 0 width the animation left behind.
                        removeExpandableSubItems(viewHolder);
                    }
                    openCloseAnimatorRunning = false;
                }
            });
            openCloseAnimator.start();
            openCloseAnimatorRunning = true;
        } else {
            // The old position is kept so the listener can be told whether the same sub item was
            // tapped again, and so its row can be rebound.
            int oldSelectedItemPosition = selectedItemPosition;
            int oldSelectedSubItemPosition = selectedSubItemPosition;

            selectedItemPosition = itemPosition;
            selectedSubItemPosition = newSubItemPosition;

            FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, newSubItemPosition);
            makeSeen(featureSubItem);

            if (actionListener != null) {
                boolean selectionEquals = oldSelectedItemPosition == itemPosition
                        && oldSelectedSubItemPosition == newSubItemPosition;
                actionListener.onRecyclerItemSelected(feature, featureSubItem.itemId, featureSubItem.subItemId, selectionEquals);
            }

            // A single notify is enough when both selections are in the same row, because
            // setSubItemView rebinds every sub item of the row. Example: going from (2, 0) to (5,
            // 1) rebinds rows 2 and 5.
            if (oldSelectedItemPosition != itemPosition) {
                notifyItemChanged(oldSelectedItemPosition);
            }
            notifyItemChanged(itemPosition);
        }
    }

    @Override
    public long getItemId(int position) {
        // The item ID is the row position itself.
        return position;
    }

    public interface RecyclerItemActionListener {
        void onRecyclerItemSelected(Feature feature, int featureItemId, int featureSubItemId, boolean selectionEquals);
        void onRecyclerItemClicked(FeatureRecyclerAdapter adapter, Feature feature, FeatureData featureData, int itemPosition, int subItemPosition, Drawable targetIconDrawable);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        List<SubItem> subItems = new ArrayList<>();
        LinearLayout expandableSubItemsContainer;

        ViewHolder(View itemView) {
            super(itemView);
            expandableSubItemsContainer = itemView.findViewById(R.id.expandable_sub_items_container);
            subItems.add(new SubItem(itemView.findViewById(R.id.sub_item), 0, this));
        }

        /**
         * The sub item position comes from the tag that SubItem sets on each view. The drawable
         * passed on is always the first sub item's image, whichever sub item was tapped.
         */
        @Override
        public void onClick(View view) {
            if (actionListener != null) {

                int itemPosition = getAdapterPosition();
                int subItemPosition = (int) view.getTag(R.id.feature_sub_item_position_tag);

                FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, subItemPosition);

                // the "coming soon" placeholder is not clickable
                if (featureSubItem.itemId == FeatureData.comingSoonItemId) {
                    return;
                }

                if (actionListener != null) {
                    actionListener.onRecyclerItemClicked(FeatureRecyclerAdapter.this, feature, featureData, itemPosition, subItemPosition, subItems.get(0).mainImage.getDrawable());
                }
            }
        }
    }

    /**
     * Holds the views of one sub item, and its position within the row, which is read back from
     * the click tag.
     */
    private class SubItem {
        int subItemPosition;
        ImageView mainImage;
        View selectedCover;
        View newIndicator;
        View premiumIndicator;
        View selectedIcon;
        TextView nameText;
        TextView comingSoonText;

        SubItem(View subItemView, int subItemPosition, View.OnClickListener onClickListener) {
            this.subItemPosition = subItemPosition;
            subItemView.setOnClickListener(onClickListener);
            subItemView.setTag(R.id.feature_sub_item_position_tag, subItemPosition);

            mainImage = subItemView.findViewById(R.id.main_image);
            selectedCover = subItemView.findViewById(R.id.selected_cover);
            newIndicator = subItemView.findViewById(R.id.new_indicator);
            premiumIndicator = subItemView.findViewById(R.id.premium_indicator);
            selectedIcon = subItemView.findViewById(R.id.selected_icon);
            // The cover and icon start hidden, so only setSubItemView's fades make a sub item look
            // selected.
            selectedCover.setAlpha(0);
            selectedIcon.setAlpha(0);

            nameText = subItemView.findViewById(R.id.name_text);
            if (nameText != null) {
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemNameTextSize);
                // Auto-size shrinks the name in 1 px steps, from the 13 dp size down to 1 px, so
                // long names fit the fixed sub item width.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nameText, 1,
                        itemNameTextSize, 1, TypedValue.COMPLEX_UNIT_PX);
            }

            comingSoonText = subItemView.findViewById(R.id.coming_soon_text);
        }
    }
}
