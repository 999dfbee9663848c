/*
 * A full-screen dialog for editing a TextLayerObject's text, color, background style, alignment,
 * font and text style, with animated open and close. Callers set the layer object and its
 * on-screen draw rect before the dialog is created, since onCreate reads both. Opening hides the
 * content, raises the keyboard and, once the keyboard resizes the edit text or a fallback timer
 * fires, animates a copy of the layer from its canvas position onto the edit text while fading the
 * controls in. Closing copies the edited text and layout metrics back into the object and runs the
 * same animation reversed. The option buttons cycle indices stored on the object and reapply them
 * through TextOptions. Two flags are shared across these steps: touchEnabled blocks input while an
 * animation runs, and closingEnabled allows close only after opening has begun, and only once.
 */
package com.mellarix.photo.photo_edit.Layer.Text;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.mellarix.photo.photo_edit.CustomView.ColorPickerView;
import com.mellarix.photo.photo_edit.Genaral.PressedStateOnTouchListener;
import com.mellarix.photo.photo_edit.Genaral.TopNavBar;
import com.mellarix.photo.photo_edit.Layer.LayerObjectAnimationView;
import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;

public class TextEditDialog extends Dialog implements View.OnClickListener, ColorPickerView.SelectionListener, EditPhotoCustomEditText.KeyboardBackPressListener
{
    public interface Listener
    {
        void onTextEditWindowOpeningAnimationStart(TextEditDialog textEditDialog);

        void onTextEditWindowOpeningAnimationEnd(TextEditDialog textEditDialog);

        void onTextEditWindowClosingAnimationStart(TextEditDialog textEditDialog);

        void onTextEditingWindowClosingAnimationEnd(TextEditDialog textEditDialog);
    }

    private final long openCloseAnimationDuration =500;
    private ViewGroup root;
    private TopNavBar topNavBar;
    private EditPhotoCustomEditText editText;
    private View textOptions;
    private View colorPickerContents;
    private View colorPickerCloseButton;
    private ViewGroup allContentsHolder;
    private ImageView colorPickerButton;
    private TextView fontChooserButton;
    private ImageView alignmentButton;
    private ImageView textStyleButton;
    private ImageView backgroundStyleButton;
    private CharSequence titleText;
    private Listener listener;
    /**
     * Default object used when setTextLayerObject is never called or given null; all option
     * buttons read and write this instance.
     */
    private TextLayerObject textLayerObject = new TextLayerObject();
    private ValueAnimator valueAnimator;
    private LayerObjectAnimationView layerObjectAnimationView;
    /**
     * The layer's drawing area on screen; the animation math below measures positions as fractions
     * of this rect.
     */
    private RectF layerObjectDrawRectOnScreen = new RectF();
    private Point screenSize;
    /**
     * Stays false until the opening runnable runs and is cleared again by the first close, so
     * Done, Back or a keyboard back press before opening, or a second close, does nothing.
     */
    private boolean closingEnabled=false;
    /**
     * Guards the opening runnable, which can be reached both from the keyboard resize and from the
     * timed fallback.
     */
    private boolean openingStarted=false;
    /**
     * False from the start of each animation until its end callback; dispatchTouchEvent drops
     * every touch meanwhile.
     */
    private boolean touchEnabled=true;


    public TextEditDialog(Context context, Listener listener, CharSequence titleText)
    {
        super(context, R.style.EditPhotoTextEditWindowTheme);
        setCancelable(false);
        this.titleText = titleText;
        this.listener = listener;
        screenSize = UtilityClass.getScreenSize(getContext());
    }

    public void setTextLayerObject(TextLayerObject textLayerObject)
    {
        if (textLayerObject != null)
        {
            this.textLayerObject = textLayerObject;
        }
    }

    public TextLayerObject getTextLayerObject()
    {
        return textLayerObject;
    }

    public void setLayerObjectDrawRectOnScreen(RectF rectF)
    {
        this.layerObjectDrawRectOnScreen = rectF;
    }

    public LayerObjectAnimationView getLayerObjectAnimationView()
    {
        return layerObjectAnimationView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Resizing the window for the keyboard is what changes the edit text's height, which the
        // layout listener below waits for before opening.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.edit_photo_text_edit_text_layout);
        root=findViewById(R.id.root);
        allContentsHolder=findViewById(R.id.all_content_holder);

        layerObjectAnimationView=findViewById(R.id.layer_object_animationView);

        ViewGroup topNavBarHolder = findViewById(R.id.top_bar);
        topNavBar = new TopNavBar(topNavBarHolder);
        topNavBar.titleText.setText(titleText);
        topNavBar.backButton.setVisibility(View.GONE);
        topNavBar.nextButtonText.setText("Done");
        topNavBar.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                close();
            }
        });





        editText = findViewById(R.id.edit_text);
        editText.setKeyboardBackPressListener(this);
        editText.clearFocus();
        // Text size is 7% of the screen width, e.g. 75.6px on a 1080px-wide screen.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenSize.x*.07f);
        editText.setText(textLayerObject.getText());

        textOptions = findViewById(R.id.text_options);
        colorPickerContents = findViewById(R.id.color_picker_contents);

        colorPickerButton = findViewById(R.id.color_picker_button);
        backgroundStyleButton = findViewById(R.id.background_style_button);
        alignmentButton = findViewById(R.id.alignment_button);
        textStyleButton = findViewById(R.id.text_style_button);
        fontChooserButton = findViewById(R.id.font_chooser_button);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(fontChooserButton,1,16,1,TypedValue.COMPLEX_UNIT_DIP);




        colorPickerCloseButton = findViewById(R.id.color_picker_close_button);

        setClickListener(colorPickerButton);
        setClickListener(backgroundStyleButton);
        setClickListener(alignmentButton);
        setClickListener(textStyleButton);
        setClickListener(fontChooserButton);
        setClickListener(colorPickerCloseButton);


        editText.setText(textLayerObject.getText());
        setTextColorAndTextBgColor();
        setBackgroundStyleButtonRes();

        ColorPickerView colorPickerView = findViewById(R.id.color_picker_view);
        // Posted so the picker has been laid out; the selection listener is attached only after
        // the stored color id is applied, so applying it cannot reach onColorSelectionChanged
        // through this listener.
        colorPickerView.post(new Runnable() {
            @Override
            public void run() {
                colorPickerView.setSelectionId(textLayerObject.getColorId());
                colorPickerView.setSelectionListener(TextEditDialog.this);
            }
        });

        setTextAlignment();
        setAlignmentButtonRes();

        setFontAndTextStyle();
        setTextStyleButtonRes();

        setFontChooserButtonText();


        // Controls start fully transparent and the edit text draws nothing, so the animated layer
        // copy is the only visible text until the opening animation ends.
        allContentsHolder.setAlpha(0);
        editText.setContentHidden(true);





        editText.post(new Runnable() {
            @Override
            public void run() {
                final Runnable opening = new Runnable() {
                    @Override
                    public void run() {
                        // Runs once, from the keyboard resize or from the fallback below.
                        if (openingStarted) return;
                        openingStarted = true;
                        setupLayerObjectAnimationView(true);
                        startAnimation(true);
                        if (listener != null) {
                            listener.onTextEditWindowOpeningAnimationStart(TextEditDialog.this);
                        }
                        // Close becomes possible only here, after the layer copy and animation are
                        // set up that close will reverse.
                        closingEnabled=true;
                    }
                };
                // start the opening animation once the keyboard has resized the edit text
                final View.OnLayoutChangeListener keyboardResizeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Fires on a height change only; a change of width or position alone does
                        // not start the opening.
                        if((bottom-top)!=(oldBottom-oldTop))
                        {
                            editText.removeOnLayoutChangeListener(this);
                            editText.post(opening);
                        }
                    }
                };
                editText.addOnLayoutChangeListener(keyboardResizeListener);
                if(editText.getText().length()>0)
                {
                    // Puts the cursor after the existing text before focusing.
                    editText.setSelection(editText.getText().length());
                }
                editText.requestFocus();
                openKeyboard();
                // With no resize (a hardware keyboard, or the show request ignored) the window
                // opens all the same after a while.
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is removed so a late keyboard resize does not post a second
                        // opening; the openingStarted check also covers that case.
                        editText.removeOnLayoutChangeListener(keyboardResizeListener);
                        opening.run();
                    }
                }, 1500);
            }
        });
    }

    private void setClickListener(View view) {
        view.setOnTouchListener(new PressedStateOnTouchListener());
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.color_picker_button) {
            showColorPickerContents();
        } else if (v.getId() == R.id.background_style_button) {
            // Each option button advances its index through TextOptions, stores it on the layer
            // object, then reapplies the effect and refreshes the button; background style changes
            // colors, so it reapplies both text and background color.
            int index = TextOptions.getBackgroundStyleNextIndex(textLayerObject.getBackgroundStyleIndex());
            textLayerObject.setBackgroundStyleIndex(index);
            setTextColorAndTextBgColor();
            setBackgroundStyleButtonRes();
        } else if (v.getId() == R.id.alignment_button) {
            int index = TextOptions.getAlignmentNextIndex(textLayerObject.getAlignmentIndex());
            textLayerObject.setAlignmentIndex(index);
            setTextAlignment();
            setAlignmentButtonRes();
        } else if (v.getId() == R.id.text_style_button) {
            int index = TextOptions.getTextStyleNextIndex(textLayerObject.getTextStyleIndex());
            textLayerObject.setTextStyleIndex(index);
            setFontAndTextStyle();
            setTextStyleButtonRes();
        } else if (v.getId() == R.id.font_chooser_button) {
            int index = TextOptions.getFontNextIndex(textLayerObject.getFontIndex());
            textLayerObject.setFontIndex(index);
            setFontAndTextStyle();
            setFontChooserButtonText();
        } else if (v.getId() == R.id.color_picker_close_button) {
            hideColorPickerContents();
        }
    }

    @Override
    public void onColorSelectionChanged(int id, int color, ColorPickerView colorPickerView) {
        // Color depends on both this id and the background style index, so both colors are
        // recomputed.
        textLayerObject.setColorId(id);
        setTextColorAndTextBgColor();
    }

    private void setTextColorAndTextBgColor()
    {
        int textColor = TextOptions.getTextColor(textLayerObject.getColorId(), textLayerObject.getBackgroundStyleIndex());
        int textBgColor = TextOptions.getTextBackgroundColor(textLayerObject.getColorId(), textLayerObject.getBackgroundStyleIndex());
        editText.setTextColor(textColor);
        editText.setTextBackgroundColor(textBgColor);
    }

    private void setTextAlignment()
    {
        int editTextAlignment = TextOptions.getEditTextGravityForAlignmentIndex(textLayerObject.getAlignmentIndex());
        editText.setGravity(editTextAlignment);
    }

    private void setFontAndTextStyle()
    {
        TextOptions.setFontAndTextStyleToEditText(editText, textLayerObject.getFontIndex(), textLayerObject.getTextStyleIndex());
    }

    private void setBackgroundStyleButtonRes()
    {
        int backgroundStyleButtonRes = TextOptions.getBackgroundStyleResId(textLayerObject.getBackgroundStyleIndex());
        backgroundStyleButton.setImageResource(backgroundStyleButtonRes);
    }

    private void setAlignmentButtonRes()
    {
        int alignmentButtonRes = TextOptions.getAlignmentResId(textLayerObject.getAlignmentIndex());
        alignmentButton.setImageResource(alignmentButtonRes);
    }

    private void setTextStyleButtonRes()
    {
        int textStyleResId = TextOptions.getTextStyleResId(textLayerObject.getTextStyleIndex());
        textStyleButton.setImageResource(textStyleResId);
    }

    private void setFontChooserButtonText()
    {
        String fontChooserButtonText = TextOptions.getFontName(textLayerObject.getFontIndex());
        fontChooserButton.setTypeface(TextOptions.getFont(textLayerObject.getFontIndex(), Typeface.NORMAL));
        fontChooserButton.setText(fontChooserButtonText);
    }

    private void showColorPickerContents()
    {
        colorPickerContents.setVisibility(View.VISIBLE);
        // Places the picker one width to the right of its origin, then slides it to x 0 while the
        // option row fades out and is made invisible.
        colorPickerContents.setX(colorPickerContents.getWidth());
        textOptions.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run()
            {
                textOptions.setVisibility(View.INVISIBLE);
            }
        }).start();
        colorPickerContents.animate().x(0).setDuration(200).start();
    }

    private void hideColorPickerContents()
    {
        // Reverses the show: the option row becomes visible and fades back in while the picker
        // slides right by its width.
        textOptions.setVisibility(View.VISIBLE);
        textOptions.animate().alpha(1).setDuration(200).start();
        colorPickerContents.animate().x(colorPickerContents.getWidth()).setDuration(200).start();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(!touchEnabled)
        {
            // Consuming the event here keeps taps from reaching any view during an animation.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed()
    {
        close();
    }

    @Override
    public void onKeyboardBackPressed() {
        close();
    }

    private void close()
    {
        if(!closingEnabled)
        {
            return;
        }
        closingEnabled=false;
        // Reads from the layout, so close needs the edit text to have been laid out; the layout
        // width, text size and corner radius are stored so the layer can rebuild the same text
        // layout.
        textLayerObject.setText(editText.getLayout().getText().toString());
        textLayerObject.setBaseTextLayoutWidth(editText.getLayout().getWidth());
        textLayerObject.setBaseTextSize(editText.getLayout().getPaint().getTextSize());
        textLayerObject.setTextBgCornerRadius(editText.getTextBgCornerRadius());

        // The edit text goes blank and the layer copy is shown, so the reversed animation carries
        // the text back to its canvas position.
        editText.setContentHidden(true);
        layerObjectAnimationView.setVisibility(View.VISIBLE);
        setupLayerObjectAnimationView(false);
        startAnimation(false);

        closeKeyboard();
        if (listener != null)
        {
            listener.onTextEditWindowClosingAnimationStart(this);
        }
    }

    private void setupLayerObjectAnimationView(boolean open)
    {
        // The view gets a copy of the layer object, so later edits to textLayerObject do not
        // change what it animates.
        layerObjectAnimationView.setLayerObject(textLayerObject.getCloned());
        // Close reuses the opening's start and end values with reverse set, so both directions use
        // the same numbers.
        layerObjectAnimationView.setReverse(!open);
        layerObjectAnimationView.setLayerObjectDrawRectOnScreen(layerObjectDrawRectOnScreen);


        RectF targetRectOnScreen = layerObjectDrawRectOnScreen;
        RectF editTextBoundsRectOnScreen = editText.getTextPathRectOnScreen();
        RectF layerObjectRectOnScreen = textLayerObject.getRect(targetRectOnScreen);


        // Scale at which the layer matches the edit text width: e.g. scale 2 with the layer 300px
        // wide on screen and the text path 600px wide gives 4.
        float targetScale = textLayerObject.scale*editTextBoundsRectOnScreen.width()/layerObjectRectOnScreen.width();


        // centerX minus left is half the rect width, so this is the text center as a fraction of
        // the target rect width: left 0, width 1000 and a center at 400 give 0.4.
        float targetCenterX = (.5f/(targetRectOnScreen.centerX()-targetRectOnScreen.left))*(editTextBoundsRectOnScreen.centerX()-targetRectOnScreen.left);
        float targetCenterY = (.5f/(targetRectOnScreen.centerY()-targetRectOnScreen.top))*(editTextBoundsRectOnScreen.centerY()-targetRectOnScreen.top);


        // rotate back to zero along the shorter direction
        float startRotation = textLayerObject.rotation;
        if (startRotation != 0)
        {
            float leftRotation = startRotation + 360;
            float rightRotation = startRotation - 360;
            // Takes the equivalent angle a full turn away: 300 becomes -60 and -200 becomes 160,
            // while 180 stays because -180 is no shorter.
            float smallestRotation = startRotation > 0 ? rightRotation : leftRotation;
            if (Math.abs(smallestRotation) < Math.abs(startRotation))
            {
                startRotation = smallestRotation;
            }
        }

        // Each property animates from the layer's stored value to the edit-text-matching value;
        // rotation always ends at 0.
        layerObjectAnimationView.setScaleAnimationValue(textLayerObject.scale, targetScale);
        layerObjectAnimationView.setRotationAnimationValue(startRotation, 0);
        layerObjectAnimationView.setCenterXAnimationValue(textLayerObject.centerXFactor, targetCenterX);
        layerObjectAnimationView.setCenterYAnimationValue(textLayerObject.centerYFactor, targetCenterY);

    }

    private void startAnimation(final boolean opening)
    {
        if(valueAnimator!=null)
        {
            // Listeners are removed before end() so the old animation's end callback cannot fire,
            // re-enable touch or notify the listener during the new one.
            valueAnimator.removeAllListeners();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.end();
        }
        touchEnabled=false;
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(getOpenCloseAnimationDuration());
        valueAnimator.setInterpolator(new DecelerateInterpolator(2));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float progress = (float) animation.getAnimatedValue();
                layerObjectAnimationView.setProgress(progress);
                // Controls fade in on opening (alpha equals progress) and out on closing (alpha is
                // 1 minus progress).
                allContentsHolder.setAlpha(getCurrentValue(0,1,progress,!opening));
            }
        });
        valueAnimator.addListener(
            new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);

                    if (opening)
                    {
                        // After opening, the real edit text takes over from the layer copy, which
                        // is hidden.
                        editText.setContentHidden(false);
                        layerObjectAnimationView.setVisibility(View.INVISIBLE);
                    }

                    if (listener != null)
                    {
                        if (opening)
                        {
                            listener.onTextEditWindowOpeningAnimationEnd(TextEditDialog.this);
                        }
                        else
                        {
                            listener.onTextEditingWindowClosingAnimationEnd(TextEditDialog.this);
                        }
                    }
                    // Touch is restored only after the listener has been told the animation ended.
                    touchEnabled=true;

                }
            });
        valueAnimator.start();

    }


    private void openKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }


    private void closeKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard for this window whatever way it was shown.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    public float getCurrentValue(float startValue,float endValue,float progress,boolean reverse)
    {
        if(reverse)
        {
            // With reverse set the interpolation runs from end back to start: with 0 and 1 and
            // progress 0.25 it gives 0.75 rather than 0.25.
            return endValue+progress*(startValue-endValue);
        }
        else
        {
            return  startValue+progress*(endValue-startValue);
        }
    }

    public long getOpenCloseAnimationDuration()
    {
        return openCloseAnimationDuration;
    }

}
