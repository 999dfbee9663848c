/*
 * Lets the user set vignette strength from 0 to MAXVALUE with a one-sided slider.
 * onProgressChanged maps progress 0..getMax() onto that range, stores it in value, moves the
 * percentage label and calls startEditing. edit then applies value through the static editImage,
 * which hands non-zero strengths to MiscFilter.getVignettedBitmap. The Reset button animates the
 * slider back to 0. Call setValue before onViewCreated for the slider to open at that strength.
 */
package com.mellarix.photo.photo_edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellarix.photo.photo_edit.CustomView.BothSidedSeekBar;
import com.mellarix.photo.photo_edit.PhotoFilter.MiscFilter;
import com.mellarix.photo.photo_edit.Utils.Helper;

public class VignetteFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Strength range is 0..1, where 0 means no vignette.
     */
    public static final float MAXVALUE = 1f;
    public static final float DEFAULT_VALUE = 0;

    private float value = DEFAULT_VALUE;
    private TextView progressTextView;
    private BothSidedSeekBar seekBar;

    public VignetteFragment(EditPhotoActivity.Option option) {
        super(option);
        enableActiveInactivePreviewSystem();
        enableGeneralEditingSystem();
    }

    /**
     * Only stores the value; onViewCreated converts it into slider progress.
     */
    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The top bar's next button is relabelled and rewired to reset the vignette.
        topNavBar.nextButtonText.setText("Reset");
        topNavBar.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        getLayoutInflater().inflate(R.layout.fragment_edit_vignette_options_view, optionsHolderFL);

        seekBar = optionsHolderFL.findViewById(R.id.seek_bar);
        // The shared BothSidedSeekBar is switched to its one-sided form because vignette strength
        // has no negative side.
        seekBar.setUseBothSideType(false);
        TypedValue typedValue = new TypedValue();
        parentActivity.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        seekBar.setProgressColor(typedValue.data);
        seekBar.setProgressBackgroundColor(getContext().getResources().getColor(R.color.gray));
        seekBar.setOnSeekBarChangeListener(this);

        progressTextView = optionsHolderFL.findViewById(R.id.progress_text);

        // Maps across the full range: value 0 gives progress 0 and value 1 gives getMax().
        int progress = Math.round(Helper.mapValueToNewRange(value, DEFAULT_VALUE, MAXVALUE, 0, seekBar.getMax()));

        seekBar.setProgress(progress);

        setProgressText();

        super.onViewCreated(view, savedInstanceState);
    }

    private void reset() {
        // Touch stays blocked during the animation and is turned back on in onAnimationEnd.
        parentActivity.setTouchEnabled(false);

        // Animates to 0, the default; each frame passes through onProgressChanged and refreshes
        // the preview.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(seekBar, "progress", seekBar.getProgress(), 0);
        objectAnimator.setDuration(250);
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins value to exactly zero so editImage skips filtering.
                value = 0;
                startEditing();
                parentActivity.setTouchEnabled(true);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // DEFAULT_VALUE also serves as the lower progress bound because both are zero. Progress 0
        // gives 0 and getMax() gives MAXVALUE.
        value = Helper.mapValueToNewRange(progress, DEFAULT_VALUE, seekBar.getMax(), DEFAULT_VALUE, MAXVALUE);

        setProgressText();

        startEditing();
    }

    private void setProgressText() {
        // The label reads 0 to 100 across the slider.
        progressTextView.setText((int) Helper.mapValueToNewRange(seekBar.getProgress(), DEFAULT_VALUE, seekBar.getMax(), 0, 100) + "");
        // Posted so it runs after layout, then centres the label over the thumb, whose position
        // comes from the padded track width and the bar's screen x.
        progressTextView.post(new Runnable() {
            @Override
            public void run() {
                float ESeekBarWidth = (float) (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
                float progressInPixels = (ESeekBarWidth / (float) seekBar.getMax()) * seekBar.getProgress();
                int[] origin = new int[2];
                seekBar.getLocationOnScreen(origin);
                float xPos = progressInPixels + origin[0] + seekBar.getPaddingLeft();
                progressTextView.setX(xPos - (float) progressTextView.getWidth() / 2);
            }
        });
    }

    public static Bitmap editImage(Bitmap bitmap, Context context, float value) {
        // Zero strength returns the input instance unchanged.
        if (value == 0) return bitmap;

        return MiscFilter.getVignettedBitmap(bitmap, value);
    }

    @Override
    protected Bitmap edit(Bitmap bitmap) {
        return editImage(bitmap, getContext(), value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
