/*
 * Draws its own track under the thumb instead of the platform's tinted progress drawable. The tint
 * setters record the requested colors and replace the real tints with transparent, so the built-in
 * track disappears. Each draw fills a background bar between the paddings, centred on the thumb's
 * vertical centre. It then fills the progress from the track centre out to the thumb (both-sided
 * mode) or from the left edge to the thumb. Finally the stock drawing, including the thumb, is
 * painted on top.
 */
package com.mellarix.photo.photo_edit.CustomView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatSeekBar;

public class BothSidedSeekBar extends AppCompatSeekBar {

    private Paint paint;
    private int progressBgColor;
    private int progressColor;
    private int progressHeight;

    /**
     * True by default, so the fill runs from the centre and a centre marker is drawn.
     */
    private boolean useBothSideType = true;

    public BothSidedSeekBar(Context context) {
        super(context);
        setup();
    }

    public BothSidedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BothSidedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // set the default track colors and height
        setProgressTintList(ColorStateList.valueOf(Color.YELLOW));
        setProgressBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        progressHeight = convertDpToPixel(2f, getContext());
    }


    public void setUseBothSideType(boolean useBothSideType) {
        this.useBothSideType = useBothSideType;
    }

    public void setProgressBackgroundColor(int color) {
        progressBgColor = color;
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }


    /**
     * Keeps only the default color of the list; state-specific colors are ignored.
     */
    @Override
    public void setProgressTintList(ColorStateList tint) {
        setProgressColor(tint.getDefaultColor());
        super.setProgressTintList(ColorStateList.valueOf(Color.TRANSPARENT));
    }

    @Override
    public void setProgressBackgroundTintList(ColorStateList tint) {
        setProgressBackgroundColor(tint.getDefaultColor());
        super.setProgressBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
    }


    @Override
    public void draw(Canvas canvas) {
        Rect thumbBound = getThumb().getBounds();

        float l = getPaddingLeft();
        // The bar is progressHeight tall and centred on the thumb's vertical centre, so it follows
        // where the thumb is placed.
        float t = (thumbBound.centerY() - (progressHeight / 2f));
        float r = getWidth() - getPaddingRight();
        float b = (thumbBound.centerY() + (progressHeight / 2f));

        // center of the track
        float cx = l + ((r - l) / 2f);
        float cy = t + ((b - t) / 2f);


        // draw the background
        paint.setColor(progressBgColor);
        canvas.drawRect(l, t, r, b, paint);



        float f_l;
        float f_r;

        if (useBothSideType) {
            // Above half of max the fill runs right from the centre to the thumb, otherwise left
            // from the thumb to the centre. E.g. max 100 and progress 70 fills cx to the thumb; at
            // exactly 50 the else branch gives an almost empty fill.
            if (getProgress() > (getMax() / 2f)) {
                f_l = cx;
                f_r = thumbBound.centerX() + getThumbOffset();
            } else {
                f_l = thumbBound.centerX() + getThumbOffset();
                f_r = cx;
            }
        } else {
            f_l = l;
            f_r = thumbBound.centerX() + getThumbOffset();
        }


        paint.setColor(progressColor);
        canvas.drawRect(f_l, t, f_r, b, paint);


        if (useBothSideType) {
            // The centre marker's radius is 1.4 track heights, e.g. a 4px track gives a 5.6px dot
            // in the progress color.
            canvas.drawCircle(cx, cy, progressHeight*1.4f, paint);
        }


        // Called last so the thumb and other stock drawing cover the custom track.
        super.draw(canvas);
    }

    private static int convertDpToPixel(float dp, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

}
