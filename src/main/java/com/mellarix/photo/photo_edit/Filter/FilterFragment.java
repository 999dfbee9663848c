/*
 * Applies a chosen photo filter to a bitmap and lets the user tune its strength. The current
 * choice is kept in a string array indexed by the Value enum: type, sub-type, intensity and list
 * position. Taps in a horizontal filter list either open a premium dialog for locked items or
 * record the selection; tapping the selected item again replaces the list with an intensity seek
 * bar. Each selection or seek bar change writes into the array and calls startEditing, and edit
 * passes the array to the static editImage. Confirmed intensities are stored per list position in
 * the activity's filterIntensityHashMap, and rewarded ads unlock locked items by id.
 */
package com.mellarix.photo.photo_edit.Filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellarix.photo.photo_edit.BaseEditFragment;
import com.mellarix.photo.photo_edit.EditPhotoActivity;
import com.mellarix.photo.photo_edit.Feature.Feature;
import com.mellarix.photo.photo_edit.Feature.FeatureData;
import com.mellarix.photo.photo_edit.Feature.FeatureSubItem;
import com.mellarix.photo.photo_edit.Genaral.PremiumDialog;
import com.mellarix.photo.photo_edit.PhotoFilter.MiscFilter;
import com.mellarix.photo.photo_edit.PhotoFilter.PhotoFilter;
import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.Helper;
import com.mellarix.photo.photo_edit.Utils.SharedPrefsUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends BaseEditFragment implements FeatureRecyclerAdapter.RecyclerItemActionListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Intensity range mapped onto the seek bar's 0..getMax() range.
     */
    private static final float INTENSITY_MAX = 1.0f;
    private static final float INTENSITY_MIN = 0.0f;
    private RewardedAd rewardedAd;
    /**
     * Id of the locked item whose premium dialog was opened last; the reward callback unlocks this
     * id.
     */
    private int currentFilterIdForReward;
    /**
     * True while the intensity seek bar is shown in place of the list; it switches onDone and
     * onCancel to seek bar handling.
     */
    private boolean isFilterIntensityControllerPresent = false;
    /**
     * Ids unlocked by watching an ad. setRewardedIds replaces this list with the caller's list
     * object.
     */
    private List<Integer> rewardedIds = new ArrayList<>();
    /**
     * Holds one entry per Value, indexed by ordinal. Entries stay null until setValues or
     * setupDefaultValues fills them, and onViewCreated parses POSITION, so one of these must run
     * before the view is created.
     */
    private String[] values = new String[Value.values().length];
    private FeatureRecyclerAdapter recyclerAdapter;
    private RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            super.onRewardedAdLoaded();
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
            super.onRewardedAdFailedToLoad(loadAdError);
        }
    };
    private RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // Refreshing the adapter after adding the id makes it rebind items, so the newly
            // unlocked item can be redrawn.
            rewardedIds.add(currentFilterIdForReward);
            recyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRewardedAdClosed() {
            super.onRewardedAdClosed();
            // A rewarded ad object is shown once, so a new one is loaded as soon as the current
            // one closes.
            createAndLoadRewardedAd();
        }

        @Override
        public void onRewardedAdFailedToShow(AdError adError) {
            super.onRewardedAdFailedToShow(adError);
        }

        @Override
        public void onRewardedAdOpened() {
            super.onRewardedAdOpened();
        }
    };
    private PremiumDialog.ButtonClickListener premiumDialogButtonClickListener = new PremiumDialog.ButtonClickListener() {
        @Override
        public void onWatchAdClicked() {
            // Shows the ad only when one has finished loading; otherwise the user gets a short
            // toast instead.
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                rewardedAd.show(parentActivity, rewardedAdCallback);
            } else {
                Toast.makeText(parentActivity, getString(R.string.ad_not_available_message), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPurchaseButtonClicked() {
            try {
                // The store activity is resolved by class name at run time; any exception leaves
                // the user on this screen.
                Intent intent = new Intent(getContext(), Class.forName("com.mellarix.photo.edit.StoreActivity"));
                startActivity(intent);
            } catch (Exception e) {
            }
        }

        @Override
        public void onCancelButtonClicked() {

        }
    };

    public FilterFragment(EditPhotoActivity.Option option) {
        super(option);
        enableActiveInactivePreviewSystem();
        enableGeneralEditingSystem();
    }

    /**
     * Example: with the defaults {"0","0","1.0","0"} the input bitmap object itself is returned.
     * With a non-zero type and intensity "1.0" the filtered bitmap is returned unblended. With
     * "0.4" the original and the filtered copy are blended with factor 0.4. A null or non-numeric
     * entry throws NumberFormatException.
     */
    public static Bitmap editImage(Bitmap bitmap, Context context, String[] values) {
        int type = Integer.valueOf(values[Value.TYPE.ordinal()]);
        int subType = Integer.valueOf(values[Value.SUB_TYPE.ordinal()]);
        if (type == Integer.valueOf(Value.TYPE.defaultValue) && subType == Integer.valueOf(Value.SUB_TYPE.defaultValue))
            return bitmap;

        PhotoFilter photoFilter = new PhotoFilter(context);
        Bitmap tempBitmap = photoFilter.getFilteredBitmap(type, subType, bitmap);
        // Each call makes its own PhotoFilter and destroys it before returning.
        photoFilter.destroy();

        float intensity = Float.valueOf(values[Value.INTENSITY.ordinal()]);
        if (intensity == Float.valueOf(Value.INTENSITY.defaultValue))
            return tempBitmap;

        Bitmap blendedBitmap = MiscFilter.getBlendedBitmap(bitmap, tempBitmap, null, intensity);
        // The filtered intermediate is recycled only when it is neither the blended result nor the
        // caller's input, since both of those are still in use.
        if (tempBitmap != blendedBitmap && tempBitmap != bitmap)
            tempBitmap.recycle();
        return blendedBitmap;
    }

    public void setRewardedIds(List<Integer> rewardedIds) {
        this.rewardedIds = rewardedIds;
    }

    /**
     * Fills the array from the enum defaults in ordinal order; an array longer than the enum
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void setupDefaultValues(String[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = Value.values()[i].defaultValue;
        }
    }

    /**
     * Copies element by element so the fragment keeps its own array; the argument needs at least
     * as many entries as Value has.
     */
    public void setValues(String[] values) {
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = values[i];
        }
    }

    /**
     * Returns the live array, so later selections show through it and writes by the caller change
     * the fragment's state.
     */
    public String[] getValues() {
        return values;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        topNavBar.nextButton.setVisibility(View.GONE);
        getLayoutInflater().inflate(R.layout.fragment_edit_filter_options_view, optionsHolderFL);

        RecyclerView recyclerView = optionsHolderFL.findViewById(R.id.filter_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerAdapter = new FeatureRecyclerAdapter(this, recyclerView, Feature.FILTER, new FeatureData(Feature.FILTER));
        recyclerAdapter.setSelectedIconIdForFilter(R.drawable.filter_adjust_icon);
        recyclerAdapter.setActionListener(this);
        recyclerView.setAdapter(recyclerAdapter);
        // Restores the saved list position, selecting sub-item 0 of that group.
        recyclerAdapter.makeSelection(getFilterPosition(), 0);

        // Preloading Ad
        createAndLoadRewardedAd();

        super.onViewCreated(view, savedInstanceState);
    }

    public void createAndLoadRewardedAd() {
        rewardedAd = new RewardedAd(getContext(), getString(R.string.admob_rewarded_id));
        rewardedAd.loadAd(new AdRequest.Builder().build(), rewardedAdLoadCallback);
    }

    public boolean isLocked(FeatureSubItem featureSubItem) {
        if (!featureSubItem.isLocked)
            return false;
        // A locked item is usable once the app is purchased or its id has been rewarded.
        return featureSubItem.isLocked && !SharedPrefsUtil.isAppPurchased(getContext()) && !rewardedIds.contains(featureSubItem.itemId);
    }

    @Override
    public void onRecyclerItemClicked(FeatureRecyclerAdapter recyclerAdapter, Feature feature, FeatureData featureData, int groupItemPosition, int subItemPosition, Drawable subItemActiveIcon) {
        FeatureSubItem featureItem = featureData.featureItems.get(groupItemPosition).subItems.get(subItemPosition);
        // Sub item that opens the store
        if (featureItem.itemId == -160) {
            try {
                Intent intent = new Intent(getContext(), Class.forName("com.mellarix.photo.edit.StoreActivity"));
                startActivity(intent);
            } catch (Exception ignored) {
            }
            return;
        }
        // The id is remembered before the dialog opens because the reward callback only receives
        // the reward, not the item.
        if (isLocked(featureItem)) {
            currentFilterIdForReward = featureItem.itemId;
            PremiumDialog premiumDialog = new PremiumDialog(getContext());
            premiumDialog.setButtonClickListener(premiumDialogButtonClickListener);
            premiumDialog.setContentDrawable(subItemActiveIcon);
            premiumDialog.create();
            premiumDialog.show();
        } else {
            // Loads the stored intensity for this group, or "1.0" if none, before performing the
            // selection, so the render that follows uses it.
            setValue(Value.INTENSITY, getIntensityFromHashMap(Integer.toString(groupItemPosition)));
            setValue(Value.POSITION, Integer.toString(groupItemPosition));
            this.recyclerAdapter.performSelection(groupItemPosition, subItemPosition);
        }
    }

    @Override
    public void onRecyclerItemSelected(Feature feature, int groupItemPosition, int subItemPosition, boolean isPreviouslySelected) {
        // A new selection stores the group as TYPE and the sub-item as SUB_TYPE and re-renders.
        // Tapping the already selected item opens the intensity controller, except in group 0.
        if (!isPreviouslySelected) {
            setValue(Value.TYPE, Integer.toString(groupItemPosition));
            setValue(Value.SUB_TYPE, Integer.toString(subItemPosition));
            startEditing();
        } else {
            if (groupItemPosition == 0) return;
            SeekBar seekBar = optionsHolderFL.findViewById(R.id.filter_intensity_controller_seek_bar);
            int progress = Math.round(Helper.mapValueToNewRange(Float.parseFloat(getValue(Value.INTENSITY)), INTENSITY_MIN, INTENSITY_MAX, 0, seekBar.getMax()));
            // Detaching the listener keeps setProgress from calling onProgressChanged, which would
            // write the intensity back and re-render.
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setProgress(progress);
            seekBar.setOnSeekBarChangeListener(this);
            setSeekBarProgressText();
            showIntensityController();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setSeekBarProgressText();
        // Example: progress 30 with max 100 gives "0.3". Progress 0 gives "0.0", which differs
        // from the default and so is still blended.
        String intensity = Float.toString((float) progress / seekBar.getMax());
        setValue(Value.INTENSITY, intensity);
        startEditing();
    }

    private void setSeekBarProgressText() {
        final SeekBar seekBar = optionsHolderFL.findViewById(R.id.filter_intensity_controller_seek_bar);
        TextView filterIntensityText = optionsHolderFL.findViewById(R.id.filter_intensity_text);
        // The label shows progress rescaled to 0..100.
        filterIntensityText.setText("" + (int) Helper.mapValueToNewRange(seekBar.getProgress(), 0, seekBar.getMax(), 0, 100));
        // Positioning is posted so that it runs after layout, when the widths read below are set.
        filterIntensityText.post(new Runnable() {
            @Override
            public void run() {
                float widthWithoutPadding = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
                // Example: a 500 px track without padding, max 100 and progress 40 put the thumb
                // 200 px into the track; the seek bar's screen x and left padding are added, and
                // half the label width is subtracted to centre the label over it.
                float x = (widthWithoutPadding / seekBar.getMax()) * seekBar.getProgress();
                int[] location = new int[2];
                seekBar.getLocationOnScreen(location);
                float tempX = x + location[0] + seekBar.getPaddingLeft();
                filterIntensityText.setX(tempX - (filterIntensityText.getWidth() / 2f));
            }
        });
    }

    private void showIntensityController() {
        // Touch stays off for the 150 ms fade and is turned on again in the end action, so no tap
        // can start another transition halfway.
        parentActivity.setTouchEnabled(false);
        isFilterIntensityControllerPresent = true;
        View filterIntensityController = optionsHolderFL.findViewById(R.id.filter_intensity_controller_view);
        filterIntensityController.setAlpha(0f);
        filterIntensityController.setVisibility(View.VISIBLE);
        filterIntensityController.animate().alpha(1f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The list is hidden only after the controller is fully opaque.
                optionsHolderFL.findViewById(R.id.filter_recycler_view).setVisibility(View.INVISIBLE);
                parentActivity.setTouchEnabled(true);
            }
        }).start();
    }

    private void hideIntensityController() {
        parentActivity.setTouchEnabled(false);
        isFilterIntensityControllerPresent = false;
        // The list is made visible before the fade out starts, so it shows through as the
        // controller fades.
        optionsHolderFL.findViewById(R.id.filter_recycler_view).setVisibility(View.VISIBLE);
        final View filterIntensityController = optionsHolderFL.findViewById(R.id.filter_intensity_controller_view);
        filterIntensityController.setAlpha(1f);
        filterIntensityController.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                filterIntensityController.setVisibility(View.INVISIBLE);
                parentActivity.setTouchEnabled(true);
            }
        }).start();
    }

    @Override
    protected void onDone() {
        if (isFilterIntensityControllerPresent) {
            // Done commits the current intensity under the POSITION key and returns to the list
            // instead of finishing the fragment.
            parentActivity.filterIntensityHashMap.put(getValue(Value.POSITION), getValue(Value.INTENSITY));
            hideIntensityController();
        } else super.onDone();
    }

    @Override
    protected void onCancel() {
        if (isFilterIntensityControllerPresent) {
            // Cancel restores the last committed intensity, or the default, and re-renders before
            // hiding the seek bar.
            setValue(Value.INTENSITY, getIntensityFromHashMap(getValue(Value.POSITION)));
            startEditing();
            hideIntensityController();
        } else super.onCancel();
    }

    private String getIntensityFromHashMap(String position) {
        // Falls back to the default "1.0" when no intensity has been stored for this position.
        String intensity = Value.INTENSITY.defaultValue;
        if (parentActivity.filterIntensityHashMap.containsKey(position))
            intensity = parentActivity.filterIntensityHashMap.get(position);
        return intensity;
    }

    private String getValue(Value value) {
        return values[value.ordinal()];
    }

    private void setValue(Value value, String valueStr) {
        values[value.ordinal()] = valueStr;
    }

    private int getFilterPosition() {
        // Throws NumberFormatException if POSITION is still null.
        return Integer.parseInt(values[Value.POSITION.ordinal()]);
    }

    @Override
    protected Bitmap edit(Bitmap imageBitmap) {
        // Renders with the parent activity as the Context for PhotoFilter.
        return editImage(imageBitmap, parentActivity, values);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the list on return to this screen, for example after the store activity, so lock
        // states match the current purchase state; the null check covers a resume before
        // onViewCreated.
        if (recyclerAdapter != null)
            recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Ordinals fix each entry's index in the values array, so reordering the constants changes the
     * layout of arrays that callers hold. Type and sub-type "0" make editImage return its input,
     * and intensity "1.0" skips blending.
     */
    public enum Value {
        TYPE("0"),
        SUB_TYPE("0"),
        INTENSITY(Float.toString(INTENSITY_MAX)),
        POSITION("0");

        final String defaultValue;

        Value(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

}
