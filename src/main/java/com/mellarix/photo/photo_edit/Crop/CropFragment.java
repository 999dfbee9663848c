/*
 * Hosts an ImageCropView in the preview area and lets the user reposition, rotate, flip, change
 * the crop ratio and pick a background for the cropped image. The setters for the bitmap, default
 * params, image path and blur icon bitmap need to run before onViewCreated, because that method
 * reads all of them to build and restore the view. The rotation scroller, the 90-degree button,
 * the ratio list and the background selector each push their changes into the crop view through
 * listener callbacks. Three option panels are cross-faded by showView, and Cancel/Done first close
 * an open sub-panel before reaching the base class. Backgrounds are built on an AsyncTask, and
 * getCropParams snapshots the whole state for saving.
 */
package com.mellarix.photo.photo_edit.Crop;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellarix.photo.photo_edit.BaseEditFragment;
import com.mellarix.photo.photo_edit.Crop.Background.BackgroundData;
import com.mellarix.photo.photo_edit.Crop.Background.BackgroundSelector;
import com.mellarix.photo.photo_edit.CustomView.ValueScrollerView;
import com.mellarix.photo.photo_edit.EditPhotoActivity;
import com.mellarix.photo.photo_edit.Genaral.PressedStateOnTouchListener;
import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.BitmapOperation;
import com.mellarix.photo.photo_edit.Utils.Helper;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CropFragment extends BaseEditFragment implements ValueScrollerView.ValueListener, ResetManager.AnimationListener
        , ImageCropView.CropRectCoveringModeChangeListener, RatioRecycler.RatioSelectionListener, BackgroundSelector.BackgroundListener {
    private String TAG = getClass().getName();
    /**
     * The blur source is shrunk to this fraction of the shorter image side. For example, a
     * 4000x3000 bitmap gives a 750 px side in CropBackgroundTask.
     */
    public static final float BLURRED_BACKGROUND_IMAGE_SIZE_FACTOR=0.25f;
    private ImageCropView imageCropView;
    /**
     * Holds, in order, the general contents panel (index 0), the background selector (1) and the
     * ratio list (2). showHideViewsShowIndex is the index of the panel currently shown.
     */
    private List<View> showHideViews = new ArrayList<>();
    private int showHideViewsShowIndex;
    /**
     * Width divided by height of the crop bitmap, for example 4000/3000 = 1.333. It is used as the
     * crop ratio when there are no default params.
     */
    private float imageRatio;
    private Bitmap cropImageBitmap,bitmapForBlurBackgroundIcon;
    /**
     * Set only at the end of onViewCreated. Until then getCropParams returns null, because the
     * views it reads do not exist yet.
     */
    private boolean viewCreated;

    private CropParams defaultCropParams;
    private String imagePath;

    //rotation
    private ValueScrollerView rotationScroller;
    /**
     * The last animated angle of the 90-degree turn, so that each frame rotates only by the change
     * since the previous frame.
     */
    private float previousRotation;
    private ValueAnimator rotationAnimator;
    /**
     * The scroller value captured just before a reset. onResetAnimationUpdate moves the scroller
     * from this value toward 0.
     */
    private float scrollRotationBeforeReset;
    /**
     * Formats with at most one decimal, so 12.34 shows as "12.3" and 5.0 as "5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");

    private RatioRecycler ratioRecycler;

    private BackgroundSelector backgroundSelector;
    /**
     * At most one background task is tracked. applyCropBackground cancels it before replacing it,
     * so an older result cannot overwrite a newer one.
     */
    private CropBackgroundTask cropBackgroundTask;

    public CropFragment(EditPhotoActivity.Option option) {
        super(option);
    }

    /**
     * Also derives imageRatio. This must happen before onViewCreated, which passes that ratio to
     * RatioRecycler and uses it as the default crop ratio.
     */
    public void setCropImageBitmap(Bitmap cropImageBitmap) {
        this.cropImageBitmap = cropImageBitmap;
        imageRatio = (float) cropImageBitmap.getWidth() / cropImageBitmap.getHeight();
    }

    public void setDefaultCropParams(CropParams defaultCropParams) {
        this.defaultCropParams = defaultCropParams;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setBitmapForBlurBackgroundIcon(Bitmap bitmapForBlurBackgroundIcon) {
        this.bitmapForBlurBackgroundIcon = bitmapForBlurBackgroundIcon;
    }

    public Bitmap getCropImageBitmap() {
        return cropImageBitmap;
    }

    /**
     * Reads the ratio from the ratio list, the pose from the crop view, the fine angle from the
     * scroller and the choice from the background selector. rotation45 is stored apart from
     * rotation so that the scroller itself can be restored later.
     */
    public CropParams getCropParams() {
        if (!viewCreated) return null;

        CropParams cropParams = new CropParams();

        Ratio selectedRatio=ratioRecycler.getSelectedRatio();
        cropParams.ratio = selectedRatio.getRatio();
        cropParams.ratioPosition = ratioRecycler.getSelectedPosition();

        cropParams.x = imageCropView.getImageX();
        cropParams.y = imageCropView.getImageY();
        cropParams.scale = imageCropView.getImageScale();
        cropParams.rotation = imageCropView.getImageRotation();
        cropParams.rotation45 = rotationScroller.getCurrentValue();
        cropParams.flipState = imageCropView.getImageFlipState();


        // Maps the on-screen crop to pixel bounds of the original image at imagePath. The bounds
        // are split into four ints so that CropParams keeps only primitive fields.
        Rect imageCropRect=imageCropView.getCropRectOfOriginalImage(imagePath);
        cropParams.imageCropRectLeft = imageCropRect.left;
        cropParams.imageCropRectTop=imageCropRect.top;
        cropParams.imageCropRectRight=imageCropRect.right;
        cropParams.imageCropRectBottom=imageCropRect.bottom;

        cropParams.lastIntentionalScale = imageCropView.getLastIntentionalScale();
        // The background type is saved by ordinal and read back with values()[...] in
        // onViewCreated, so reordering that enum changes what saved params restore to.
        cropParams.backgroundTypePosition = backgroundSelector.getCurrentBackgroundType().ordinal();
        cropParams.backgroundPosition = backgroundSelector.getCurrentBackgroundPosition();

        return cropParams;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The top bar's next button becomes the Reset action, which onClick handles under
        // top_bar_next_button.
        topNavBar.nextButtonText.setText("Reset");

        getLayoutInflater().inflate(R.layout.fragment_edit_crop_photo_options_view, optionsHolderFL);

        ViewGroup contentsView = optionsHolderFL.findViewById(R.id.general_contents_view);
        View flipButton = optionsHolderFL.findViewById(R.id.flip_button),
                rotateButton = optionsHolderFL.findViewById(R.id.rotate_button),
                changeBackgroundButton = optionsHolderFL.findViewById(R.id.change_background_button),
                changeRatioButton = optionsHolderFL.findViewById(R.id.change_ratio_button);

        flipButton.setOnTouchListener(new PressedStateOnTouchListener());
        rotateButton.setOnTouchListener(new PressedStateOnTouchListener());
        changeBackgroundButton.setOnTouchListener(new PressedStateOnTouchListener());
        changeRatioButton.setOnTouchListener(new PressedStateOnTouchListener());

        flipButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        changeBackgroundButton.setOnClickListener(this);
        changeRatioButton.setOnClickListener(this);

        rotationScroller = optionsHolderFL.findViewById(R.id.rotation_scroller);
        rotationScroller.setBackgroundColor(getContext().getResources().getColor(R.color.purple_very_light));
        rotationScroller.setCurrentValueIndicatorColor(getContext().getResources().getColor(R.color.purple));
        rotationScroller.setValueDividerLineColor(getContext().getResources().getColor(R.color.gray));
        // The saved scroller value is restored before the listener is attached, so restoring it
        // cannot reach onValueChanged and rotate the image a second time. The image's own rotation
        // comes back through setStateValues.
        if (defaultCropParams != null)
            rotationScroller.setCurrentValue(defaultCropParams.rotation45);
        setScrollRotationText(rotationScroller.getCurrentValue());
        rotationScroller.setValueListener(this);

        imageCropView = new ImageCropView(getContext());
        preview.addView(imageCropView);

        View backgroundSelectorView = optionsHolderFL.findViewById(R.id.background_selector_view);
        // Without defaults the selector starts in its initial state. Otherwise the saved type and
        // position are selected.
        if (defaultCropParams == null) {
            backgroundSelector = new BackgroundSelector(backgroundSelectorView, bitmapForBlurBackgroundIcon, getChildFragmentManager());
        } else {
            backgroundSelector = new BackgroundSelector(BackgroundData.BackgroundType.values()[defaultCropParams.backgroundTypePosition]
                    , defaultCropParams.backgroundPosition, backgroundSelectorView, bitmapForBlurBackgroundIcon, getChildFragmentManager());
        }
        backgroundSelector.setBackgroundListener(this);

        RecyclerView ratioRecyclerView = optionsHolderFL.findViewById(R.id.ratio_recycler);
        ratioRecycler = new RatioRecycler(ratioRecyclerView, imageRatio);
        ratioRecycler.setRatioSelectionListener(this);
        ratioRecycler.setSelectedPosition(defaultCropParams != null ? defaultCropParams.ratioPosition : 0);

        // The order of these adds fixes the indices that showView(1) and showView(2) rely on.
        showHideViews.add(contentsView);
        showHideViews.add(backgroundSelectorView);
        showHideViews.add(ratioRecyclerView);
        showHideViewsShowIndex = 0;

        imageCropView.getCropRegionIndicatorView().setActiveRegionGridLineWidth(convertDpToPixel(1));
        imageCropView.getCropRegionIndicatorView().setInactiveRegionColor(getContext().getResources().getColor(R.color.main_bg_color));
        imageCropView.setImage(cropImageBitmap);

        imageCropView.getResetManager().setAnimationListener(this);
        imageCropView.setCropRectCoveringModeChangeListener(this);


        imageCropView.getCropRegionIndicatorView().setInactiveRegionColor(getContext().getResources().getColor(R.color.gray));

        // Uses the saved ratio when restoring, otherwise the image's own ratio, so a fresh crop
        // starts uncropped in shape.
        imageCropView.setCropRatio(defaultCropParams != null ? defaultCropParams.ratio: imageRatio);

        // Kept invisible until the posted runnable has restored position, scale, rotation and
        // flip, so the default pose is never shown first.
        imageCropView.setVisibility(View.INVISIBLE);
        imageCropView.post(new Runnable() {
            @Override
            public void run() {
                if (defaultCropParams != null) {
                    imageCropView.setStateValues(defaultCropParams.x, defaultCropParams.y, defaultCropParams.scale, defaultCropParams.rotation);
                    imageCropView.setLastIntentionalScale(defaultCropParams.lastIntentionalScale);
                    imageCropView.setImageFlipState(defaultCropParams.flipState);
                }
                imageCropView.setVisibility(View.VISIBLE);
            }
        });

        // Builds the initial background for the starting ratio and background choice.
        applyCropBackground();

        super.onViewCreated(view, savedInstanceState);
        // Flagged only after setup and the base class have finished, which enables getCropParams.
        viewCreated = true;
    }

    /**
     * Ignores the incoming rect and instead reports the crop rectangle in screen coordinates. For
     * example, with the view at (0,200) and a crop of left 40, top 100, 600x450, the result is
     * Rect(40,300,640,750).
     */
    @Override
    protected void setPreviewRectOnScreen(Rect rect) {
        int[] imageCropViewLocationOnScreen=new int[2];
        imageCropView.getLocationOnScreen(imageCropViewLocationOnScreen);
        RectF cropRect=imageCropView.getCropRect();

        int resultRectLeft=(int) (imageCropViewLocationOnScreen[0]+cropRect.left),
                resultRectTop=(int) (imageCropViewLocationOnScreen[1]+cropRect.top),
                resultRectRight=(int) (resultRectLeft+cropRect.width()),
                resultRectBottom=(int) (resultRectTop+cropRect.height());
        super.setPreviewRectOnScreen(new Rect(resultRectLeft,resultRectTop,resultRectRight,resultRectBottom));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Reset restores the starting background, ends the 90-degree turn and the scroller fling,
        // and records the scroller value before starting the 300 ms reset. Capturing the value
        // after stopping the motion means the reset animates from where the scroller actually
        // rests.
        if (viewId == R.id.top_bar_next_button) {
            backgroundSelector.resetToStarting();
            backgroundSelector.setCurrentViewSelection();
            applyCropBackground();
            stop90Rotation();
            stopScrollerFling();
            scrollRotationBeforeReset = rotationScroller.getCurrentValue();
            imageCropView.reset(300);

        } else if (viewId == R.id.flip_button) {
            imageCropView.flip(300);
        } else if (viewId == R.id.rotate_button) {
            start90Rotation();
        } else if (viewId == R.id.change_background_button) {
            showView(1);
        } else if (viewId == R.id.change_ratio_button) {
            showView(2);
        }
    }

    /**
     * end() jumps to the final value and fires the update, so an interrupted turn still completes
     * its full -90 degrees rather than stopping partway.
     */
    private void stop90Rotation() {
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.end();
        }
    }

    /**
     * Animates from 0 to -90 over 200 ms and rotates by the change at each frame. For example,
     * frames at -10 then -25 apply -10 then -15, summing to -90 at the end. Ending any earlier
     * turn first makes two quick taps give two full turns.
     */
    private void start90Rotation() {
        stop90Rotation();

        previousRotation = 0;
        rotationAnimator = ValueAnimator.ofFloat(0, -90);
        rotationAnimator.setDuration(200);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotation = (float) animation.getAnimatedValue();
                imageCropView.rotateImage(rotation - previousRotation, true);
                previousRotation = rotation;
            }
        });
        rotationAnimator.start();
    }

    private void setScrollRotationText(float rotationAngle) {
        TextView rotationText = optionsHolderFL.findViewById(R.id.scrolling_rotation_text);
        rotationText.setText(decimalFormat.format(rotationAngle) + "\u00b0");
    }


    /**
     * Flings with zero velocity, used here to halt any running scroller momentum before a reset or
     * destroy.
     */
    private void stopScrollerFling() {
        rotationScroller.getScroller().fling(0);
    }


    /**
     * Values within ±0.3 degrees are treated as 0 on both sides. The image is rotated by the
     * difference, so it follows the snapped reading. For example, previous 0.2 and value 1.0
     * rotate by 1.0, not 0.8.
     */
    @Override
    public void onValueChanged(float value, float previousValue) {
        if (value >= -0.3f && value <= 0.3f) value = 0;
        if (previousValue >= -0.3f && previousValue <= 0.3f) previousValue = 0;
        imageCropView.rotateImage(value - previousValue);
        setScrollRotationText(value);
    }

    /**
     * Snaps the scroller itself to 0 after a small stop. The image already used 0 for that range
     * in onValueChanged.
     */
    @Override
    public void onValueScrollingStopped(float value) {
        if (value >= -0.3f && value <= 0.3f)
            rotationScroller.setCurrentValue(0);
    }

    @Override
    public void onBackgroundChanged(BackgroundData.BackgroundType backgroundType, int backgroundPosition) {
        applyCropBackground();
    }


    /**
     * For the reset's duration the scroller listener is detached, so the interpolated
     * setCurrentValue calls do not also rotate the image. Covering-mode callbacks and crop
     * background drawing are off too, and all three are restored in onResetAnimationStop.
     */
    @Override
    public void onResetAnimationStart() {
        rotationScroller.setValueListener(null);
        imageCropView.setCropRectCoveringModeChangeListener(null);
        imageCropView.setCropRegionBackgroundDrawingEnabled(false);
    }

    @Override
    public void onResetAnimationUpdate(float progress) {
        // The pre-reset value, target 0 and progress give the angle that drives both the scroller
        // and its label.
        float rotation = Helper.getCurrentValue(scrollRotationBeforeReset, 0, progress);
        rotationScroller.setCurrentValue(rotation);
        setScrollRotationText(rotation);
    }

    @Override
    public void onResetAnimationStop() {
        rotationScroller.setValueListener(this);
        imageCropView.setCropRectCoveringModeChangeListener(this);
        imageCropView.setCropRegionBackgroundDrawingEnabled(true);
    }

    @Override
    public void onCropRectCoveringModeChange(int newMode, int oldMode) {
    }

    /**
     * The background is rebuilt because the blurred background is center-cropped to the current
     * crop ratio.
     */
    @Override
    public void onRatioSelect(int position, int previousPosition) {
        Ratio ratio = ratioRecycler.getRatioList().get(position);
        imageCropView.setCropRatio(ratio.getRatio());
        applyCropBackground();
    }

    /**
     * Hides the Reset button while a sub-panel is open and cross-fades the panels over 200 ms. The
     * index is updated before the animations start, so a quick second call fades out the right
     * panel. The old panel becomes INVISIBLE only when its fade ends.
     */
    private void showView(int index) {
        if (showHideViewsShowIndex == index) return;
        if (index != 0)
            topNavBar.nextButton.setVisibility(View.INVISIBLE);
        else
            topNavBar.nextButton.setVisibility(View.VISIBLE);

        final View toShow = showHideViews.get(index);
        final View toHide = showHideViews.get(showHideViewsShowIndex);
        showHideViewsShowIndex = index;

        toShow.setAlpha(0);
        toShow.setVisibility(View.VISIBLE);
        toShow.animate().alpha(1).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

        toHide.setAlpha(1);
        toHide.setVisibility(View.VISIBLE);
        toHide.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                toHide.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    /**
     * The task captures the background type and position at call time and reads the crop ratio
     * when it runs.
     */
    private void applyCropBackground() {
        cancelCropBackgroundTask();
        cropBackgroundTask = new CropBackgroundTask(backgroundSelector.getCurrentBackgroundType(), backgroundSelector.getCurrentBackgroundPosition());
        cropBackgroundTask.execute();
    }

    void cancelCropBackgroundTask() {
        if (cropBackgroundTask != null) {
            // cancel(false) lets a running doInBackground finish. AsyncTask then delivers to
            // onCancelled instead of onPostExecute, so the result is dropped.
            cropBackgroundTask.cancel(false);
            cropBackgroundTask = null;
        }
    }

    @Override
    protected void onCancel() {
        // With a sub-panel open, Cancel reverts the background to the last value committed by
        // Done, rebuilds it and returns to the general panel. Only on the general panel does
        // Cancel reach the base class.
        if (showHideViewsShowIndex != 0) {
            backgroundSelector.makeDefaultAsCurrent();
            backgroundSelector.setCurrentViewSelection();
            applyCropBackground();
            showView(0);
        } else super.onCancel();
    }

    @Override
    protected void onDone() {
        // With a sub-panel open, Done commits the current background as the new default and
        // returns to the general panel, without finishing the edit.
        if (showHideViewsShowIndex != 0) {
            backgroundSelector.makeCurrentAsDefault();
            backgroundSelector.setCurrentViewSelection();
            showView(0);
        } else super.onDone();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //ANIMATION CLEANING
        stop90Rotation();
        stopScrollerFling();
        imageCropView.stopAllImageAnimation();

        cancelCropBackgroundTask();
    }

    private int convertDpToPixel(float dp) {
        return UtilityClass.convertDpToPixel(dp, getContext());
    }

    /**
     * Builds the crop background drawable off the main thread. For the BLUR type it first makes a
     * small center-cropped copy of the image.
     */
    private class CropBackgroundTask extends AsyncTask<Void, Void, Drawable> {
        private final BackgroundData.BackgroundType backgroundType;
        private final int backgroundPosition;

        CropBackgroundTask(BackgroundData.BackgroundType backgroundType, int backgroundPosition) {
            this.backgroundType = backgroundType;
            this.backgroundPosition = backgroundPosition;
        }

        @Override
        protected Drawable doInBackground(Void... voids) {
            if (isCancelled()) return null;

            // Falls back to a square ratio if the crop view is missing.
            float ratio = 1;
            if (imageCropView!=null)
                ratio = imageCropView.getCropRatio();

            Bitmap blurredImage = null;
            if (backgroundType == BackgroundData.BackgroundType.BLUR) {
                // For example, a 4000x3000 image gives min(4000, 3000) * 0.25 = 750.
                int side = (int) (Math.min(cropImageBitmap.getWidth(), cropImageBitmap.getHeight()) * BLURRED_BACKGROUND_IMAGE_SIZE_FACTOR);
                blurredImage = BitmapOperation.getCenterCroppedBitmap(cropImageBitmap, ratio, side);
            }

            // blurredImage stays null for every type except BLUR.
            return BackgroundData.getDrawable(backgroundType, backgroundPosition, blurredImage, getContext());
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            if (isCancelled()) return;

            // A null drawable leaves the current background in place.
            if (drawable != null)
                imageCropView.setCropBackgroundDrawable(drawable);
        }
    }
}
