/*
 * A horizontally scrolling row of round color swatches, one per id from startColorId to endColorId
 * inclusive, drawn by the inner ColorView. The two special ids show a bitmap clipped to the circle
 * instead of a ColorPicker color. The touch listener records where a press went down. The click
 * listener turns that x into an id and passes it to setSelectionId, which stores the id, redraws,
 * notifies the SelectionListener, and scrolls the row so the chosen swatch has half a section of
 * space on each side. Sizes are in pixels, from dp defaults set in init.
 */
package com.mellarix.photo.photo_edit.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.mellarix.photo.photo_edit.Utils.ColorPicker;

public class ColorPickerView extends HorizontalScrollView {

    private Paint paint;
    private Paint.Style defaultPaintStyle;
    private float defaultPaintStrokeWidth;
    private int defaultPaintColor;

    private float colorSectionSize;
    private float colorSectionBorderWidth;
    private float colorSectionLeftRightMargin;
    private int startColorId = 0;
    /**
     * Inclusive bounds, so the defaults 0..25 give 26 swatches.
     */
    private int endColorId = 25;
    private ColorPickerView.SelectionListener selectionListener;
    private int selectionId = 0;

    private Bitmap imageForSpecialID1;
    private Bitmap imageForSpecialID2;

    private ColorView colorView;
    /**
     * Filled on ACTION_DOWN and read later by the click listener, which relies on the press
     * arriving before the click it produces.
     */
    private PointF touchDownPoint;


    public ColorPickerView(Context context) {
        super(context);

        touchDownPoint = new PointF();

        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchDownPoint = new PointF();

        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchDownPoint = new PointF();

        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        touchDownPoint = new PointF();

        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);

        defaultPaintStyle = paint.getStyle();
        defaultPaintStrokeWidth = paint.getStrokeWidth();
        defaultPaintColor = paint.getColor();

        colorSectionSize = convertDpToPixel(30);
        colorSectionBorderWidth = convertDpToPixel(1);
        colorSectionLeftRightMargin = convertDpToPixel(7);

        setHorizontalScrollBarEnabled(false);

        colorView = new ColorView(getContext());
        // The 0x0 size does not matter because ColorView.onMeasure ignores the measure specs and
        // sets its own size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(colorView, params);
        colorView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchDownPoint.set(event.getX(), event.getY());
                }
                // Returns false so the event still reaches the view's own handling and the click
                // listener fires.
                return false;
            }
        });

        // select the color section under the last touch-down point
        colorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // x is in ColorView coordinates, so the scroll offset needs no correction. E.g. a
                // 45px section and x=100 gives ceil(2.22)=3, minus 1 is index 2, plus
                // startColorId. x=0 gives index -1, which setSelectionId rejects as out of range.
                int selection_id = ((int) Math.ceil(touchDownPoint.x / getOneColorSectionTotalWidth()) -1) + startColorId;
                setSelectionId(selection_id);
            }
        });

        // A software layer so the shadow layer on the selection dot and the path clips are drawn
        // by the software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setImageForSpecialID1(Bitmap imageForSpecialID1) {
        this.imageForSpecialID1 = imageForSpecialID1;
    }

    public void setImageForSpecialID2(Bitmap imageForSpecialID2) {
        this.imageForSpecialID2 = imageForSpecialID2;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setColorSectionSize(float colorSectionSize) {
        this.colorSectionSize = colorSectionSize;
    }
    public void setColorSectionBorderWidth(float colorSectionBorderWidth) {
        this.colorSectionBorderWidth = colorSectionBorderWidth;
    }
    public void setColorSectionLeftRightMargin(float colorSectionLeftRightMargin) {
        this.colorSectionLeftRightMargin = colorSectionLeftRightMargin;
    }
    public void setStartColorId(int startColorId) {
        this.startColorId = startColorId;
    }
    public void setEndColorId(int endColorId) {
        this.endColorId = endColorId;
    }

    /**
     * Changes state only for a different id inside the range; the scroll step below runs anyway,
     * so re-selecting the current id still brings it into view.
     */
    public void setSelectionId(int selectionId) {

        int orgId = this.selectionId;

        if ((selectionId != orgId) &&
                (selectionId >= startColorId && selectionId <= endColorId)) {
            this.selectionId = selectionId;
            colorView.invalidate();

            if (selectionListener != null) {
                // Passes the new id, then the previous id.
                selectionListener.onColorSelectionChanged(this.selectionId, orgId, this);
            }
        }

        // scroll the view if needed
        int idIndex = this.selectionId - startColorId;
        float sectionWidth = getOneColorSectionTotalWidth();
        // Section edges relative to the visible left edge, e.g. a 45px section, index 10, scrollX
        // 0 and 300px width give sStart 450 and sEnd 495.
        float sStart = (idIndex * sectionWidth) - getScrollX();
        float sEnd = sStart + sectionWidth;
        float spaceOnLeft = sectionWidth / 2f;
        float spaceOnRight = sectionWidth / 2f;
        float shouldScroll = 0;

        if (sStart < spaceOnLeft) {
            shouldScroll = sStart - spaceOnLeft;
        } else {
            // In that example, 495 > 300 - 22.5, so the row scrolls 217.5, rounded to 218, leaving
            // the swatch end about 22px from the right. A swatch too far left gives a negative
            // amount.
            if (sEnd > (getWidth() - spaceOnRight)) {
                shouldScroll = sEnd - (getWidth() - spaceOnRight);
            }
        }

        smoothScrollBy(Math.round(shouldScroll), 0);
    }

    public float getColorSectionSize() {
        return colorSectionSize;
    }
    public float getColorSectionBorderWidth() {
        return colorSectionBorderWidth;
    }
    public float getColorSectionLeftRightMargin() {
        return colorSectionLeftRightMargin;
    }
    public int getStartColorId() {
        return startColorId;
    }
    public int getEndColorId() {
        return endColorId;
    }
    public int getSelectionId() {
        return selectionId;
    }

    /**
     * Each section is the swatch plus its border plus a margin on both sides. The height leaves
     * out the margins.
     */
    public float getOneColorSectionTotalWidth() {
        return colorSectionSize + colorSectionBorderWidth + (colorSectionLeftRightMargin *2f);
    }
    public float getOneColorSectionTotalHeight() {
        return colorSectionSize + colorSectionBorderWidth;
    }
    public int getTotalNumberOfColors() {
        return (endColorId - startColorId) +1;
    }


    private int convertDpToPixel(float dp){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }



    private class ColorView extends View {


        public ColorView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is the section count times the section width, rounded up, e.g. 26 x 45 =
            // 1170px.
            int w = (int) Math.ceil(getTotalNumberOfColors() * getOneColorSectionTotalWidth());
            int h = (int) Math.ceil(getOneColorSectionTotalHeight());
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            float one_w = getOneColorSectionTotalWidth();
            float one_h = getOneColorSectionTotalHeight();

            for (int myId = 0; myId < getTotalNumberOfColors(); myId++) {

                // Each circle is centred in its section. The height has exactly one border width
                // of slack, so the outer half of the centred border stroke fits inside the view.
                float ecx = (one_w * myId) + (one_w / 2f);
                float ecy = (one_h / 2f);
                float er = (colorSectionSize / 2f);

                int myColorId = startColorId + myId;

                if (myColorId == ColorPicker.ID_SPECIAL_1 || myColorId == ColorPicker.ID_SPECIAL_2) {

                    // handle image for that box
                    Bitmap tmp = null;
                    if (myColorId == ColorPicker.ID_SPECIAL_1) {
                        tmp = imageForSpecialID1;
                    } else {
                        tmp = imageForSpecialID2;
                    }

                    if (tmp != null) {
                        // scale so that the shorter side fills the circle
                        int shortSide = (tmp.getWidth() < tmp.getHeight() ? tmp.getWidth() : tmp.getHeight());
                        // Makes the shorter side equal the diameter, e.g. a 200x100 bitmap with
                        // radius 15 scales by 0.3 to 60x30.
                        float scaleF = (er *2f) / shortSide;


                        // prepare a circular path
                        Path path = new Path();
                        path.addCircle(ecx,ecy, er, Path.Direction.CW);

                        // draw the image
                        float iLeft = ecx - er;
                        float iTop = ecy - er;
                        canvas.save();
                        canvas.clipPath(path);
                        // Scaling about the bounding box's top-left keeps the bitmap's corner
                        // there, so any excess on the longer side runs right or down and is
                        // clipped.
                        canvas.scale(scaleF, scaleF, iLeft, iTop);
                        canvas.drawBitmap(tmp, iLeft, iTop, paint);
                        // Undoes the clip and scale so the following swatches and borders are
                        // drawn unclipped.
                        canvas.restore();

                    }
                } else {
                    // fill the content of the color box
                    paint.setStyle(Paint.Style.FILL);
                    // The fill color comes from ColorPicker for this id with COLOR_TYPE_1.
                    paint.setColor(ColorPicker.getColor(myColorId ,ColorPicker.COLOR_TYPE_1));
                    canvas.drawCircle(ecx,ecy, er, paint);
                }

                // draw the border
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(colorSectionBorderWidth);
                canvas.drawCircle(ecx,ecy, er, paint);

                // draw select indicator
                if (myColorId == selectionId) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    // The dot is 0.3 of the swatch radius, also used as the black shadow blur.
                    float selectIndSize = er *0.3f;
                    paint.setShadowLayer(selectIndSize, 0, 0, Color.BLACK);
                    canvas.drawCircle(ecx, ecy, selectIndSize, paint);
                    paint.clearShadowLayer();
                }

                // restore default paint
                paint.setStyle(defaultPaintStyle);
                paint.setStrokeWidth(defaultPaintStrokeWidth);
                paint.setColor(defaultPaintColor);
            }

        }


    }




    /**
     * Called only from setSelectionId, and only when the id actually changes to an in-range value.
     */
    public interface SelectionListener {
        public void onColorSelectionChanged(int newSelectID, int oldSelectID, ColorPickerView picker);
    }
}
