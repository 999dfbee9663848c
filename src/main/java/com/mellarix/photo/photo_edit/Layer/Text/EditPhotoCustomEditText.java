/*
 * A text field that paints a rounded background behind each line of its text and can hide its
 * whole content. setTextColor keeps the chosen color in a field and gives the superclass a
 * transparent one, so onDraw paints the glyphs itself: first the background path that TextOptions
 * builds from the current layout, then the layout's text in the stored color.
 * getTextPathRectOnScreen works out the same path's bounds in screen pixels. A back key press
 * while the keyboard is up is consumed and passed to a registered listener.
 */
package com.mellarix.photo.photo_edit.Layer.Text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditPhotoCustomEditText extends AppCompatEditText
{
    private final String TAG="logTag";
    /**
     * Color actually painted for the glyphs; the superclass only ever holds transparent.
     */
    private int textColor;
    private int textBackgroundColor;
    /**
     * While true, onDraw returns at once, so neither background, text nor superclass content
     * appears.
     */
    private boolean contentHidden;
    /**
     * Reused by onDraw and getTextPathRectOnScreen; each call refills it from the current layout.
     */
    private Path textLinesPath;
    private KeyboardBackPressListener keyboardBackPressListener;

    public EditPhotoCustomEditText(Context context) {
        super(context);
        init();
    }

    public EditPhotoCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public EditPhotoCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLineSpacing(0,1);
        setIncludeFontPadding(false);
        textLinesPath=new Path();

    }


    public void setTextBackgroundColor(int textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor;
        invalidate();
    }

    public void setContentHidden(boolean contentHidden)
    {
        this.contentHidden=contentHidden;
        invalidate();
    }

    public void setKeyboardBackPressListener(KeyboardBackPressListener keyboardBackPressListener) {
        this.keyboardBackPressListener = keyboardBackPressListener;
    }

    public int  getTextBackgroundColor()
    {
        return textBackgroundColor;
    }

    public float getTextBgCornerRadius()
    {
        // Corner radius follows the text size, e.g. 80px text gives a 20px radius, so it scales
        // with the text.
        return getTextSize()*.25f;
    }

    @Override
    public void setTextColor(int color)
    {
        textColor=color;
        // Transparent glyphs from the superclass pass leave only the copy that onDraw paints in
        // textColor visible.
        super.setTextColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (contentHidden)
        {
            return;
        }
        if (getText()!=null && getText().length()>0)
        {
            canvas.save();

            Rect firstLineBounds=new Rect();
            getLineBounds(0,firstLineBounds);
            // Line bounds include padding, so after this shift the path and the layout, which are
            // in layout coordinates, land where the superclass would draw the text.
            canvas.translate(firstLineBounds.left,firstLineBounds.top);
            TextOptions.getTextLayoutBackgroundPath(getLayout(),getTextBgCornerRadius(),textLinesPath);

            int targetTextColor=getPaint().getColor();
            PathEffect oldEffect=getPaint().getPathEffect();

            // The shared paint is switched to the background color and a corner effect for one
            // drawPath, then restored so later text drawing is unaffected.
            getPaint().setColor(textBackgroundColor);
            getPaint().setPathEffect(new CornerPathEffect(getTextBgCornerRadius()));
            canvas.drawPath(textLinesPath,getPaint());

            getPaint().setColor(targetTextColor);
            getPaint().setPathEffect(oldEffect);


            // The layout paint is given the real color just for this draw and then reset, so the
            // superclass pass below still sees its transparent color.
            int originalColor=getLayout().getPaint().getColor();
            getLayout().getPaint().setColor(textColor);
            getLayout().draw(canvas);
            getLayout().getPaint().setColor(originalColor);
            canvas.restore();
            super.onDraw(canvas);
        }
        else
        {
            super.onDraw(canvas);
        }
    }



    public RectF getTextPathRectOnScreen()
    {
        RectF rectF=new RectF();
        if(getLayout()!=null)
        {
            TextOptions.getTextLayoutBackgroundPath(getLayout(),getTextBgCornerRadius(),textLinesPath);
        }
        // With no layout yet, the bounds come from whatever the path last held (empty before the
        // first fill).
        textLinesPath.computeBounds(rectF,true);


        if(getLineCount()>0)
        {
            // Moves from layout coordinates to view coordinates: e.g. path left 10, total left
            // padding 16, scrollX 0 gives 26.
            float l = rectF.left + getTotalPaddingLeft() - getScrollX();
            float t = rectF.top + getTotalPaddingTop() - getScrollY();

            rectF.set(l,t,l+rectF.width(),t+rectF.height());

        }



        int [] editLocationOnScreen=new int[2];
        getLocationOnScreen(editLocationOnScreen);

        RectF ans=new RectF();
        // Adds the view's screen position, e.g. a view at x 100 turns 26 into 126.
        ans.left=editLocationOnScreen[0]+rectF.left;
        ans.top=editLocationOnScreen[1]+rectF.top;
        ans.right=ans.left+rectF.width();
        ans.bottom=ans.top+rectF.height();

        return ans;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only the release of Back is handled here; returning true stops the event from reaching
        // the input method, and the down event still goes to the superclass.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP)
        {
            if(keyboardBackPressListener!=null)
            {
                keyboardBackPressListener.onKeyboardBackPressed();
            }

            return true;
        }
        else
        {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public interface KeyboardBackPressListener
    {
        void onKeyboardBackPressed();
    }


}
