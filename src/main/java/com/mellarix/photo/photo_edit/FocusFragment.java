/*
 * Applies a focus effect with three options: none, radial or linear. The effect blurs the whole
 * image and draws over the blur the input combined with a positioned mask. Six settings are stored
 * as strings in values, indexed by the Value enum: the focus type, the focus rectangle as
 * fractions of the image size, and a rotation. onViewCreated parses them to restore the FocusView
 * and highlight the matching option button. FocusView reports each change through onFocus, which
 * writes the strings back and calls startEditing. Rendering goes through the static editImage,
 * which needs only the string array.
 */
package com.mellarix.photo.photo_edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.mellarix.photo.photo_edit.CustomView.FocusView;
import com.mellarix.photo.photo_edit.Genaral.PressedStateOnTouchListener;
import com.mellarix.photo.photo_edit.PhotoFilter.RenderScriptFilter;
import com.mellarix.photo.photo_edit.Utils.BitmapOperation;

import java.util.ArrayList;
import java.util.List;

public class FocusFragment extends BaseEditFragment implements FocusView.FocusListener {

    /**
     * Each of these buttons carries its FocusView type constant as its view tag, and both the
     * click handler and performButtonSelection read that tag back.
     */
    private List<ViewGroup> optionButtons;
    private FocusView focusView;

    public enum Value {TYPE, RECT_L, RECT_T, RECT_R, RECT_B, ROTATION}
    /**
     * One string per Value constant, addressed by ordinal. It starts out full of nulls, so
     * parseable strings must be supplied through setValues before onViewCreated, or its parse
     * calls throw.
     */
    private String[] values = new String[Value.values().length];

    public FocusFragment(EditPhotoActivity.Option option) {
        super(option);
        enableGeneralEditingSystem();
    }

    /**
     * Fills any settings array in place. The TYPE slot gets FOCUS_TYPE_NONE, which makes editImage
     * return its input untouched, and every other slot, including the rectangle and the rotation,
     * gets "0".
     */
    public static void setupDefaultValues(String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (i == Value.TYPE.ordinal())
                values[i] = Integer.toString(FocusView.FOCUS_TYPE_NONE);
            else
                values[i] = "0";
        }
    }

    /**
     * Copies entries one by one, so the source must have at least as many entries as Value has
     * constants, and later changes to the source are not seen here.
     */
    public void setValues(String[] values) {
        for (int i = 0; i < this.values.length; i++)
            this.values[i] = values[i];
    }

    /**
     * Returns the live array rather than a copy, so updates made by onFocus show through to anyone
     * holding it.
     */
    public String[] getValues() {
        return values;
    }

    private static String getValue(String[] values, Value value) {
        return values[value.ordinal()];
    }

    private String getValue(Value value) {
        return getValue(values, value);
    }

    private void setValue(Value value, String s) {
        values[value.ordinal()] = s;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // hide next button
        topNavBar.nextButton.setVisibility(View.GONE);

        // add lower views
        getLayoutInflater().inflate(R.layout.fragment_edit_focus_options_view, optionsHolderFL);
        optionButtons = new ArrayList<>();
        ViewGroup offButton = (ViewGroup) optionsHolderFL.findViewById(R.id.option_off_button);
        ViewGroup radialButton = (ViewGroup) optionsHolderFL.findViewById(R.id.option_radial_button);
        ViewGroup linearButton = (ViewGroup) optionsHolderFL.findViewById(R.id.option_linear_button);
        // Tagging each button with its type lets one listener body serve all three, and lets
        // performButtonSelection match buttons against a type.
        offButton.setTag(FocusView.FOCUS_TYPE_NONE);
        radialButton.setTag(FocusView.FOCUS_TYPE_RADIAL);
        linearButton.setTag(FocusView.FOCUS_TYPE_LINEAR);
        optionButtons.add(offButton);
        optionButtons.add(radialButton);
        optionButtons.add(linearButton);
        for (int i = 0; i < optionButtons.size(); i++) {
            int finalI = i;
            setClickListener(optionButtons.get(finalI));
            optionButtons.get(finalI).setOnTouchListener(new PressedStateOnTouchListener());
            optionButtons.get(finalI).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The tag set during setup is an Integer, unboxed here to the focus type.
                int type = (int) v.getTag();
                focusView.setFocusType(type);
                performButtonSelection(type);
                }
            });
        }

        // add PreviewImageView
        previewImageView = new ImageView(parentActivity);
        // The preview image is added before the FocusView, so the FocusView comes later in
        // preview's child order and is drawn over it.
        preview.addView(previewImageView);

        // add FocusView
        focusView = new FocusView(parentActivity);
        // Restores the saved state. The rectangle values are fractions of the image size and the
        // rotation is in degrees, as editImage uses them, and a malformed or null string throws
        // here.
        int type = Integer.parseInt(getValue(Value.TYPE));
        float l = Float.parseFloat(getValue(Value.RECT_L));
        float t = Float.parseFloat(getValue(Value.RECT_T));
        float r = Float.parseFloat(getValue(Value.RECT_R));
        float b = Float.parseFloat(getValue(Value.RECT_B));
        float rotation = Float.parseFloat(getValue(Value.ROTATION));
        focusView.setFocusType(type);
        focusView.setDefaultNormalizedFocusRect(new RectF(l, t, r, b));
        focusView.setDefaultRotation(rotation);
        // Registering this fragment routes every change the FocusView reports through onFocus.
        focusView.setFocusListener(this);
        preview.addView(focusView);

        // set image to PreviewImageView
        setImageToPreviewImageView();

        // Highlights the button for the restored type so that the selection matches the FocusView
        // from the start.
        performButtonSelection(type);

        // The base class setup runs only after the option views, the preview image and the
        // FocusView all exist.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Gives the button whose tag equals type the theme accent color, and resets the others to no
     * tint and gray text; if type matches no tag, every button ends up gray. Each button layout
     * must hold a TextView at child 0 and an ImageView at child 1, or the casts fail.
     */
    private void performButtonSelection(int type) {

        // resolve the accent color from the theme attribute
        TypedValue typedValue = new TypedValue();
        // Passing true makes resolveAttribute follow references, so data holds the final resolved
        // value of the accent attribute.
        parentActivity.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int selectedColor = typedValue.data;

            for (int i = 0; i < optionButtons.size(); i++) {
                if (type == (int) optionButtons.get(i).getTag()) {
                    ImageViewCompat.setImageTintList((ImageView) optionButtons.get(i).getChildAt(1), ColorStateList.valueOf(selectedColor));
                    ((TextView) optionButtons.get(i).getChildAt(0)).setTextColor(selectedColor);
                } else {
                    ImageViewCompat.setImageTintList((ImageView) optionButtons.get(i).getChildAt(1), null);
                    ((TextView) optionButtons.get(i).getChildAt(0)).setTextColor(getResources().getColor(R.color.gray));
                }
            }

    }

    @Override
    public void onFocus(int type, float l, float t, float r, float b, float rotation, FocusView focusView) {
        // Writes the reported state in the same string forms that onViewCreated and editImage
        // parse back, then calls startEditing.
        setValue(Value.TYPE, Integer.toString(type));
        setValue(Value.RECT_L, Float.toString(l));
        setValue(Value.RECT_T, Float.toString(t));
        setValue(Value.RECT_R, Float.toString(r));
        setValue(Value.RECT_B, Float.toString(b));
        setValue(Value.ROTATION, Float.toString(rotation));
        startEditing();
    }

    @Override
    protected Bitmap edit(Bitmap inputBitmap) {
        // Passes the live values array, so the render uses whatever onFocus stored last.
        return editImage(inputBitmap, parentActivity, values);
    }

    /**
     * Needs only the arguments array, so the same settings can be rendered without a fragment. Any
     * exception makes it return inputBitmap unchanged. That includes a parse error, an unknown
     * type that leaves maskBitmap null, and a focus rectangle whose size rounds to zero in
     * createScaledBitmap.
     */
    public static Bitmap editImage(Bitmap inputBitmap, Context c, String[] arguments) {
        try {
            int type = Integer.parseInt(arguments[Value.TYPE.ordinal()]);

            // With no focus the input object itself is returned, not a copy.
            if (type == FocusView.FOCUS_TYPE_NONE)
                return inputBitmap;

            RectF normalizedFocusRect = new RectF();
            float l = Float.parseFloat(arguments[Value.RECT_L.ordinal()]);
            float t = Float.parseFloat(arguments[Value.RECT_T.ordinal()]);
            float r = Float.parseFloat(arguments[Value.RECT_R.ordinal()]);
            float b = Float.parseFloat(arguments[Value.RECT_B.ordinal()]);
            float rotation = Float.parseFloat(arguments[Value.ROTATION.ordinal()]);
            normalizedFocusRect.set(l, t, r, b);
            RectF focusRect = new RectF();
            // Converts fractions to pixels: left = 0.25 on an 800-pixel-wide image gives a left
            // edge at 200.
            focusRect.set(normalizedFocusRect.left * inputBitmap.getWidth(),
                    normalizedFocusRect.top * inputBitmap.getHeight(),
                    normalizedFocusRect.right * inputBitmap.getWidth(),
                    normalizedFocusRect.bottom * inputBitmap.getHeight());

            Bitmap maskBitmap = null;
            int newMaskWidth = 0;
            int newMaskHeight = 0;
            // The radial mask is stretched to twice the rectangle in both directions; the linear
            // one keeps the rectangle's width and doubles its height. For a 200 by 100 pixel
            // rectangle that gives 400 by 200 for radial and 200 by 200 for linear.
            if (type == FocusView.FOCUS_TYPE_RADIAL) {
                maskBitmap = (new BitmapOperation(c)).getBitmapFromResource(R.drawable.radial_focus_mask);
                newMaskWidth = Math.round(focusRect.width() * 2);
                newMaskHeight = Math.round(focusRect.height() * 2);
            } else if (type == FocusView.FOCUS_TYPE_LINEAR) {
                maskBitmap = (new BitmapOperation(c)).getBitmapFromResource(R.drawable.linear_focus_mask);
                newMaskWidth = Math.round(focusRect.width());
                newMaskHeight = Math.round(focusRect.height() * 2);
            }

            Bitmap newMaskBitmap = Bitmap.createScaledBitmap(maskBitmap, newMaskWidth, newMaskHeight, true);

            // createScaledBitmap can hand back its source when no scaling is needed, so the
            // unscaled mask is recycled only when a distinct bitmap came back.
            if (maskBitmap != newMaskBitmap)
                maskBitmap.recycle();

            Bitmap rotatedMaskBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
            Canvas rotatedMaskBitmapCanvas = new Canvas(rotatedMaskBitmap);

            rotatedMaskBitmapCanvas.drawColor(Color.TRANSPARENT);
            rotatedMaskBitmapCanvas.save();
            // The canvas is rotated by the rotation in degrees about the rectangle's center, and
            // the mask is drawn centered on that same point, so it turns in place. Pixels outside
            // the mask stay transparent from drawColor, and restore removes the rotation
            // afterwards.
            rotatedMaskBitmapCanvas.rotate(rotation, focusRect.centerX(), focusRect.centerY());
            rotatedMaskBitmapCanvas.drawBitmap(newMaskBitmap,
                    focusRect.centerX() - (float) newMaskBitmap.getWidth() / 2,
                    focusRect.centerY() - (float) newMaskBitmap.getHeight() / 2, null);
            rotatedMaskBitmapCanvas.restore();

            if (newMaskBitmap != rotatedMaskBitmap)
                newMaskBitmap.recycle();

            Bitmap maskedImageBitmap = BitmapOperation.getMaskedBitmap(inputBitmap, rotatedMaskBitmap);

            // The rotated mask is freed only when getMaskedBitmap returned a different object and
            // the mask is not the caller's input.
            if (rotatedMaskBitmap != maskedImageBitmap && rotatedMaskBitmap != inputBitmap)
                rotatedMaskBitmap.recycle();

            RenderScriptFilter renderScriptFilter = new RenderScriptFilter(c);
            // The whole input is blurred with radius 10 to make the background, and the filter is
            // destroyed right after this single use.
            Bitmap backgroundBitmap = renderScriptFilter.getBlurredBitmap(inputBitmap, 10);
            renderScriptFilter.destroy();

            Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
            Canvas outputBitmapCanvas = new Canvas(outputBitmap);
            // Drawing order matters: the blurred copy fills the output first, then the masked
            // image goes on top, so the blur shows wherever the masked image is transparent.
            outputBitmapCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
            outputBitmapCanvas.drawBitmap(maskedImageBitmap, 0, 0, null);

            // Intermediate bitmaps are recycled unless they are the input, which belongs to the
            // caller, or the output being returned.
            if (backgroundBitmap != outputBitmap && backgroundBitmap != inputBitmap)
                backgroundBitmap.recycle();

            if (maskedImageBitmap != outputBitmap && maskedImageBitmap != inputBitmap)
                maskedImageBitmap.recycle();

            return outputBitmap;
        } catch (Exception e) {
            return inputBitmap;
        }
    }

}
