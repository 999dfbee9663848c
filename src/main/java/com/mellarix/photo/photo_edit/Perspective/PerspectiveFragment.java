/*
 * Screen that tilts the image horizontally or vertically. A PerspectiveView added to the preview
 * shows the image and holds both perspective factors, while a ValueScrollerView edits the factor
 * for whichever axis is selected. Values on the scroller, in plus or minus its getValue range (set
 * to 20), are mapped through Helper.mapValueToNewRange to factors in plus or minus 0.4, and back
 * again when the axis changes. The label shows the scroller value with a degree sign. Params given
 * before the view exists seed it; after that getPerspectiveParams reads the live factors, and
 * editImage applies them to a full bitmap.
 */
package com.mellarix.photo.photo_edit.Perspective;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import com.mellarix.photo.photo_edit.BaseEditFragment;
import com.mellarix.photo.photo_edit.CustomView.ValueScrollerView;
import com.mellarix.photo.photo_edit.EditPhotoActivity;
import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.Helper;

import java.text.DecimalFormat;

public class PerspectiveFragment extends BaseEditFragment implements ValueScrollerView.ValueListener{

    private PerspectiveView perspectiveView;
    private ValueScrollerView valueScrollerView;
    private TextView scrollerTextView;
    private ImageButton horizontalButton, verticalButton;
    /**
     * Shows at most one decimal and drops a trailing zero: 12.0 shows as "12" and 3.46 as "3.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");
    /**
     * Bound on both factors: the scroller's ends match -0.4 and 0.4.
     */
    private static final float MAX_PERSPECTIVE_FACTOR = 0.4f;
    /**
     * Used until the view is created. setDefaultPerspectiveParams replaces it.
     */
    private PerspectiveParams perspectiveParams = new PerspectiveParams();
    /**
     * The axis the scroller currently edits. It starts as horizontal.
     */
    private boolean isCurrentPerspectiveHorizontal = true;

    public PerspectiveFragment(EditPhotoActivity.Option option) {
        super(option);
        setMakePreviewCenterFit(false);
    }

    /**
     * Stores the given object itself. It seeds the view only if this is called before
     * onViewCreated.
     */
    public void setDefaultPerspectiveParams(PerspectiveParams perspectiveParams){
        this.perspectiveParams = perspectiveParams;
    }

    /**
     * Once the view exists, returns a new object built from its current factors. Before that,
     * returns the stored params.
     */
    public PerspectiveParams getPerspectiveParams(){
        if(perspectiveView != null){
            return new PerspectiveParams(perspectiveView.getHorizontalPerspectiveFactor(), perspectiveView.getVerticalPerspectiveFactor());
        }else{
            return perspectiveParams;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLayoutInflater().inflate(R.layout.fragment_edit_perspective_options_view, optionsHolderFL);

        perspectiveView = new PerspectiveView(preview.getContext());
        preview.addView(perspectiveView);

        perspectiveView.setInEffectiveRegionColor(getResources().getColor(R.color.purple_very_light));
        perspectiveView.setImage(mainEditableImage);
        // Seeds the view from the stored params before the scroller is read back in
        // setCurrentPerspectiveStates.
        perspectiveView.setPerspectiveFactors(perspectiveParams.horizontalFactor, perspectiveParams.verticalFactor);
        valueScrollerView = optionsHolderFL.findViewById(R.id.value_scroller);
        scrollerTextView = optionsHolderFL.findViewById(R.id.scroller_value_text);
        // Sets the scroller's range end, which both mappings use as plus or minus getValue().
        valueScrollerView.setValue(20);
        valueScrollerView.setBackgroundColor(getContext().getResources().getColor(R.color.purple_very_light));
        valueScrollerView.setCurrentValueIndicatorColor(getContext().getResources().getColor(R.color.purple));
        valueScrollerView. setValueDividerLineColor(getContext().getResources().getColor(R.color.gray));
        valueScrollerView.setValueListener(this);

        horizontalButton = optionsHolderFL.findViewById(R.id.horizontal_button);
        verticalButton = optionsHolderFL.findViewById(R.id.vertical_button);
        horizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCurrentPerspectiveHorizontal = true;
                setCurrentPerspectiveStates();
            }
        });
        verticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCurrentPerspectiveHorizontal = false;
                setCurrentPerspectiveStates();
            }
        });

        // Deferred with post, so the first scroller position, label and button tints are set after
        // this method's setup has finished.
        valueScrollerView.post(() -> setCurrentPerspectiveStates());
    }

    @Override
    protected void setPreviewRectOnScreen(Rect previewRectOnScreen){
        // Builds the image's rect on screen from the view's screen position plus the image's
        // offset inside the view. The incoming rect is replaced, not filled, and the new rect goes
        // to super.
        int[] location = new int[2];
        perspectiveView.getLocationOnScreen(location);
        RectF imageRect = perspectiveView.getImageRectInView();
        int left = (int) (location[0] + imageRect.left);
        int top = (int) (location[1] + imageRect.top);
        int right = (int) (left + imageRect.width());
        int bottom = (int) (top + imageRect.height());

        previewRectOnScreen = new Rect(left, top, right, bottom);
        super.setPreviewRectOnScreen(previewRectOnScreen);
    }

    /**
     * Moves the scroller to the selected axis's factor and updates the label. The active axis
     * button is disabled and tinted purple, and the other one is enabled and tinted gray.
     */
    private void setCurrentPerspectiveStates(){
        setCurrentValueToValueScrollerView();
        setScrollValueText();
        int purpleColor = getContext().getResources().getColor(R.color.purple);
        int grayColor = getContext().getResources().getColor(R.color.gray);
        ColorStateList purple = ColorStateList.valueOf(purpleColor);
        ColorStateList gray = ColorStateList.valueOf(grayColor);
        if(isCurrentPerspectiveHorizontal){
            horizontalButton.setEnabled(false);
            ImageViewCompat.setImageTintList(horizontalButton, purple);
            verticalButton.setEnabled(true);
            ImageViewCompat.setImageTintList(verticalButton, gray);
        }else{
            horizontalButton.setEnabled(true);
            ImageViewCompat.setImageTintList(horizontalButton, gray);
            verticalButton.setEnabled(false);
            ImageViewCompat.setImageTintList(verticalButton, purple);
        }
    }

    private void setCurrentValueToValueScrollerView(){
        // Converts the selected axis's factor from the range -0.4 to 0.4 into the scroller's
        // range.
        float fromMin = -MAX_PERSPECTIVE_FACTOR, fromMax = MAX_PERSPECTIVE_FACTOR;
        float from = isCurrentPerspectiveHorizontal ? perspectiveView.getHorizontalPerspectiveFactor() : perspectiveView.getVerticalPerspectiveFactor();
        float to = Helper.mapValueToNewRange(from, fromMin, fromMax, -valueScrollerView.getValue(), valueScrollerView.getValue());
        valueScrollerView.setCurrentValue(to);
    }

    private void setScrollValueText(){
        float value = valueScrollerView.getCurrentValue();
        scrollerTextView.setText(decimalFormat.format(value) + "°");
    }

    @Override
    public void onValueChanged(float value, float from) {
        // Converts the scroller value back into a factor. Only the selected axis changes, so the
        // other axis keeps its factor.
        float fromMin = -valueScrollerView.getValue(), fromMax = valueScrollerView.getValue();
        float to = Helper.mapValueToNewRange(value, fromMin, fromMax, -MAX_PERSPECTIVE_FACTOR, MAX_PERSPECTIVE_FACTOR);
        if(isCurrentPerspectiveHorizontal){
            perspectiveView.setHorizontalPerspectiveFactor(to);
        }else{
            perspectiveView.setVerticalPerspectiveFactor(to);
        }
        setScrollValueText();
    }

    @Override
    public void onValueScrollingStopped(float newValue) {
        // A stop within 0.3 of zero snaps the scroller to exactly 0. For example, 0.25 becomes 0,
        // while 0.35 stays as it is.
        if(newValue >= -0.3f && newValue <= 0.3f){
            valueScrollerView.setCurrentValue(0);
        }
    }

    /**
     * Static, so it needs no fragment or view. It applies both factors to the given bitmap through
     * PerspectiveView.
     */
    public static Bitmap editImage(Bitmap mainImage, PerspectiveParams perspectiveParams) {
        return PerspectiveView.getPerspectiveCorrectedImage(mainImage, perspectiveParams.horizontalFactor, perspectiveParams.verticalFactor);
    }
}
