/*
 * Lets the user sharpen or soften the photo with a two-sided slider whose centre means no change.
 * Progress below the midpoint maps onto MIN_VALUE..0 and progress above it onto 0..MAXVALUE.
 * onProgressChanged stores the result in value, moves the label and calls startEditing; edit
 * applies value through the static editImage, which needs no fragment instance. The Reset button
 * animates the slider back to the midpoint. Call setValue before onViewCreated for the slider to
 * open at that strength.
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
import com.mellarix.photo.photo_edit.PhotoFilter.RenderScriptFilter;
import com.mellarix.photo.photo_edit.Utils.Helper;

public class SharpenFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * The negative side is shorter than the positive side, so each half of the slider maps at its
     * own scale.
     */
    public static final float MIN_VALUE = -0.25f;
    public static final float MAXVALUE = 0.8f;
    public static final float DEFAULT_VALUE = 0f;
    /**
     * Current strength, rewritten on every slider change and read by edit.
     */
    private float value = DEFAULT_VALUE;
    private TextView progressTextView;
    private BothSidedSeekBar seekBar;

    public SharpenFragment(EditPhotoActivity.Option option) {
        super(option);
        enableActiveInactivePreviewSystem();
        enableGeneralEditingSystem();
    }

    /**
     * Only stores the value; onViewCreated turns it into slider progress, so calling this after
     * the view exists does not move the slider.
     */
    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The top bar's next button is relabelled and rewired to reset this adjustment.
        topNavBar.nextButtonText.setText("Reset");
        topNavBar.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        getLayoutInflater().inflate(R.layout.fragment_edit_sharpen_options_view, optionsHolderFL);

        seekBar = optionsHolderFL.findViewById(R.id.seek_bar);
        TypedValue typedValue = new TypedValue();
        parentActivity.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        seekBar.setProgressColor(typedValue.data);
        seekBar.setProgressBackgroundColor(getContext().getResources().getColor(R.color.gray));
        seekBar.setOnSeekBarChangeListener(this);

        progressTextView = optionsHolderFL.findViewById(R.id.progress_text);

        // Inverse of onProgressChanged: a negative value lands on the left half, with MIN_VALUE at
        // progress 0. Zero or more lands on the right half, with 0 at getMax() / 2 and MAXVALUE at
        // getMax(). The half here uses integer division.
        int progress;
        if (value < DEFAULT_VALUE) {
            progress = Math.round(Helper.mapValueToNewRange(value, MIN_VALUE, 0, 0, (seekBar.getMax() / 2)));
        } else {
            progress = Math.round(Helper.mapValueToNewRange(value, 0, MAXVALUE, (seekBar.getMax() / 2), seekBar.getMax()));
        }
        seekBar.setProgress(progress);

        setProgressText();

        // Base setup runs last, after the options view and slider are in place.
        super.onViewCreated(view, savedInstanceState);
    }

    private void reset() {
        // Touch stays blocked while the slider animates, so input cannot fight the animation;
        // onAnimationEnd turns it back on.
        parentActivity.setTouchEnabled(false);

        // Animating the "progress" property triggers onProgressChanged on each frame, so the
        // preview updates along the way.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(seekBar, "progress", seekBar.getProgress(), seekBar.getMax() / 2);
        objectAnimator.setDuration(250);
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins value to exactly zero so editImage returns the bitmap untouched, instead of
                // relying on the midpoint mapping to land on zero.
                value = 0;
                startEditing();
                parentActivity.setTouchEnabled(true);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Float midpoint: with a max of 200, progress 0 gives MIN_VALUE, 100 gives 0 and 200 gives
        // MAXVALUE.
        float md = (seekBar.getMax() / 2f);
        if (progress < md) {
            value = Helper.mapValueToNewRange(progress, 0, md, MIN_VALUE, 0);
        } else {
            value = Helper.mapValueToNewRange(progress, md, seekBar.getMax(), 0, MAXVALUE);
        }

        setProgressText();

        startEditing();
    }

    private void setProgressText() {
        // The label runs from -100 to 100 over the whole slider, whatever the uneven strength
        // range, so the centre reads 0.
        progressTextView.setText((int) Helper.mapValueToNewRange(seekBar.getProgress(), 0, seekBar.getMax(), -100, 100) + "");
        // Positioning is posted so it runs after layout, once the seek bar and label widths are
        // known.
        progressTextView.post(new Runnable() {
            @Override
            public void run() {
                // The thumb's x is the progress fraction of the padded track width, offset by the
                // bar's on-screen left edge and left padding. The label is then centred on that
                // point by subtracting half its width.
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
        // Zero strength returns the same bitmap instance without filtering.
        if (value == 0) return bitmap;

        // A filter is created and destroyed on each call, so no RenderScript state carries over
        // between edits.
        RenderScriptFilter renderScriptFilter = new RenderScriptFilter(context);
        Bitmap output = renderScriptFilter.getSharpBitmap(bitmap, value);
        renderScriptFilter.destroy();
        return output;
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
