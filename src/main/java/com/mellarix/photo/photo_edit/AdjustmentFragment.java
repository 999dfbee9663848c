/*
 * Lets the user tune seven tonal settings, exposure through shadows, with one two-sided slider
 * each. The chosen values are stored in a float array indexed by Option ordinal. onViewCreated
 * builds a scrolling list of slider rows from the current values. Each slider move converts the
 * bar position back to an option value, stores it and calls the base class's startEditing, which
 * runs edit on a background task. edit hands the array to the static editImage, which calls a
 * RenderScript filter only when at least one value differs from its default.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellarix.photo.photo_edit.CustomView.BothSidedSeekBar;
import com.mellarix.photo.photo_edit.PhotoFilter.RenderScriptFilter;
import com.mellarix.photo.photo_edit.Utils.Helper;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;

@SuppressWarnings("FieldCanBeLocal")
public class AdjustmentFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {

    private String TAG = this.getTag();
    private View[] optionItemViews;
    private float[] optionValues; // one value per Option, indexed by ordinal

    public AdjustmentFragment(EditPhotoActivity.Option adjustmentFor) {
        super(adjustmentFor);
        // The new array holds zeros rather than the Option defaults, and CONTRAST and SATURATION
        // default to 1. It needs setupDefaultValues or setOptionValues before it stands for a
        // neutral image.
        optionValues = new float[Option.values().length];

        // Both flags must be set before onCreateView runs, because it reads the active/inactive
        // flag to build the two preview image views. Without the editing flag, startEditing does
        // nothing.
        enableActiveInactivePreviewSystem();
        enableGeneralEditingSystem();
    }

    /**
     * Fills the given array in place. Index i is looked up as Option.values()[i], so the array
     * must not be longer than the number of Options.
     */
    public static void setupDefaultValues(float[] optionValues) {
        for (int i = 0; i < optionValues.length; i++) {
            optionValues[i] = Option.values()[i].defaultValue;
        }
    }

    /**
     * Copies element by element, so this fragment keeps its own array. The source needs at least
     * as many entries as there are Options, or the loop throws.
     */
    public void setOptionValues(float[] optionValues) {
        for (int i = 0; i < this.optionValues.length; i++) {
            this.optionValues[i] = optionValues[i];
        }
    }

    /**
     * Returns the live array, not a copy, so later slider moves show up through the caller's
     * reference.
     */
    public float[] getOptionValues() {
        return optionValues;
    }

    /**
     * Static, so a stored values array can be applied without a fragment. When every value equals
     * its default, the input bitmap comes back unchanged and no RenderScript filter is created.
     */
    public static Bitmap editImage(Bitmap image, Context context, float[] optionValues) {

        boolean thereIsDifference = false;
        for (int i = 0; i < optionValues.length; i++) {
            // Exact float comparison holds after a reset, because setupDefaultValues writes the
            // same enum constants that are compared here.
            if (optionValues[i] != Option.values()[i].defaultValue) {
                thereIsDifference = true;
                break;
            }
        }

        if (thereIsDifference) {
            RenderScriptFilter rsf = new RenderScriptFilter(context);
            // Values are passed by ordinal in a fixed order, so this call must change along with
            // the enum order or the filter's parameter list.
            image = rsf.adjustImage(image,
                    optionValues[Option.EXPOSURE.ordinal()],
                    optionValues[Option.BRIGHTNESS.ordinal()],
                    optionValues[Option.CONTRAST.ordinal()],
                    optionValues[Option.SATURATION.ordinal()],
                    optionValues[Option.TEMPERATURE.ordinal()],
                    optionValues[Option.HIGHLIGHTS.ordinal()],
                    optionValues[Option.SHADOWS.ordinal()]
            );

            // release the RenderScript resources
            rsf.destroy();
        }

        return image;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On this screen the top bar's next button acts as a Reset control.
        topNavBar.nextButtonText.setText("Reset");
        topNavBar.nextButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });


        //create options holder view
        ScrollView scrollView = new ScrollView(getContext());
        // The list is fixed at 200 dp tall and scrolls when the rows need more room.
        optionsHolderFL.addView(scrollView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        UtilityClass.convertDpToPixel(200, getContext())));

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        optionItemViews = new View[Option.values().length];
        for (int i = 0; i < optionItemViews.length; i++) {
            final Option option = Option.values()[i];
            optionItemViews[i] = getLayoutInflater().inflate(R.layout.photo_editing_adjustment_seek_item, null);
            linearLayout.addView(optionItemViews[i]);
            //name
            ((TextView) optionItemViews[i].findViewById(R.id.name_text)).setText(option.name);

            //seekBar
            BothSidedSeekBar seekBar = optionItemViews[i].findViewById(R.id.seek_bar);
            // A large max gives fine-grained positions. The centre, 500000, stands for each
            // option's default.
            seekBar.setMax(1000000);//max value of a seekBar
            int seekBarIndicatorPosition = seekBar.getMax() / 2;
            float currentValue = getOptionValue(option);


            // Values below the default are placed in the left half, 0 to the centre, between
            // minValue and defaultValue. All other values go in the right half, the centre to max,
            // between defaultValue and maxValue. onProgressChanged applies the same split in
            // reverse.
            if (currentValue < option.defaultValue) {
                int position = Math.round(Helper.mapValueToNewRange(currentValue,
                        option.minValue, option.defaultValue, 0f, seekBarIndicatorPosition));
                seekBar.setProgress(position);
            } else {
                int position = Math.round(Helper.mapValueToNewRange(currentValue,
                        option.defaultValue, option.maxValue, seekBarIndicatorPosition, seekBar.getMax()));
                seekBar.setProgress(position);
            }

            // The ordinal tag is how the shared listener callbacks find which option and row a bar
            // belongs to.
            seekBar.setTag(option.ordinal());

            TypedValue typedValue = new TypedValue();
            // Resolves the theme's accent colour so the filled part of the bar follows the
            // activity theme.
            parentActivity.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            seekBar.setProgressColor(typedValue.data);
            seekBar.setProgressBackgroundColor(getContext().getResources().getColor(R.color.gray));
            // The listener is attached after setProgress, so building the rows does not trigger
            // onProgressChanged or start an edit.
            seekBar.setOnSeekBarChangeListener(this);
        }

        //base setup runs after the options are created
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Touch is disabled so the bars can't be dragged during the 250 ms animations. Each animation
     * drives progress, so onProgressChanged fires on every frame and re-runs the edit. Only the
     * last bar's end listener writes the defaults, starts a final edit and turns touch back on.
     */
    private void reset() {
        parentActivity.setTouchEnabled(false);
        for (int i = 0; i < optionItemViews.length; i++) {
            SeekBar seekBar = optionItemViews[i].findViewById(R.id.seek_bar);
            // Animates the "progress" property through the seek bar's setter, from the current
            // position to the centre.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(seekBar, "progress", seekBar.getProgress(), seekBar.getMax() / 2);
            objectAnimator.setDuration(250);
            objectAnimator.start();

            if (i == optionItemViews.length - 1) {
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Replaces whatever the final animated frames mapped to with the exact
                        // enum defaults, so editImage finds no difference and returns the image
                        // unfiltered.
                        setupDefaultValues(optionValues);
                        startEditing();
                        parentActivity.setTouchEnabled(true);
                    }
                });
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int optionOrdinal = (int) seekBar.getTag();
        Option option = Option.values()[optionOrdinal];
        //visible value text
        setVisibleOptionProgressText(optionOrdinal, Math.round(Helper.mapValueToNewRange(seekBar.getProgress(), 0, seekBar.getMax(), -100, 100)));
        // The text shown maps the whole bar onto -100..100, so the centre reads 0. The option
        // value uses the split from onViewCreated, so each side can span a different width. For
        // example, EXPOSURE reaches -1.3 at the left end but only 0.7 at the right end.
        float halfMaxProgressVal = seekBar.getMax() / 2f;
        float optionValue = progress < halfMaxProgressVal ?
                Helper.mapValueToNewRange(progress, 0, halfMaxProgressVal, option.minValue, option.defaultValue) : Helper.mapValueToNewRange(progress, halfMaxProgressVal, seekBar.getMax(), option.defaultValue, option.maxValue);
        // Every change stores the value and restarts the background edit, including each frame of
        // a reset animation. The restart cancels the previous edit.
        setOptionValue(option, optionValue);
        startEditing();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int optionOrdinal = (int) seekBar.getTag();
        // While the user drags, the numeric value fades in over the option name.
        // onStopTrackingTouch swaps them back.
        showOptionProgressValue(optionOrdinal);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int optionOrdinal = (int) seekBar.getTag();
        hideOptionProgressValue(optionOrdinal);
    }


    private void showOptionProgressValue(int index) {
        View itemView = optionItemViews[index];
        itemView.findViewById(R.id.value_text).animate().alpha(1f).start();
        itemView.findViewById(R.id.name_text).animate().alpha(0f).start();
    }

    private void hideOptionProgressValue(int index) {
        View itemView = optionItemViews[index];
        itemView.findViewById(R.id.value_text).animate().alpha(0f).start();
        itemView.findViewById(R.id.name_text).animate().alpha(1f).start();
    }

    /**
     * The text is the -100..100 display value, not the stored option value.
     */
    private void setVisibleOptionProgressText(int index, int progressValue) {
        TextView textView = optionItemViews[index].findViewById(R.id.value_text);
        textView.setText(progressValue + "");
    }


    private void setOptionValue(Option option, float value) {
        optionValues[option.ordinal()] = value;
    }

    private float getOptionValue(Option option) {
        return optionValues[option.ordinal()];
    }


    /**
     * Called by the base class from its background editing task. The activity is passed as the
     * RenderScript context.
     */
    @Override
    protected Bitmap edit(Bitmap image) {
        return editImage(image, parentActivity, optionValues);
    }

    /**
     * Each range is split at its default: minValue sits at the left end of the bar, defaultValue
     * at the centre and maxValue at the right end. Ordinal order sets both the row order and the
     * array index.
     */
    public enum Option {
        EXPOSURE("Exposure", -1.3f, 0f, 0.7f),
        BRIGHTNESS("Brightness", -0.3f, 0f, 0.3f),
        CONTRAST("Contrast", 0.5f, 1f, 1.5f),
        SATURATION("Saturation", 0f, 1f, 2f),
        TEMPERATURE("Warmth", -0.2f, 0f, 0.2f),
        HIGHLIGHTS("Highlights", -1f, 0f, 1f),
        SHADOWS("Shadows", -1f, 0f, 1f);

        final String name;
        final float minValue;
        final float defaultValue;
        final float maxValue;

        Option(String name, float minValue, float defaultValue, float maxValue) {
            this.name = name;
            this.minValue = minValue;
            this.defaultValue = defaultValue;
            this.maxValue = maxValue;
        }
    }
}
