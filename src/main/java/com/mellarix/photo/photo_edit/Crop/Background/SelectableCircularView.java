/*
 * Shows a drawable clipped to a circle that fills the shorter side of the view, with a border ring
 * on top and, when selected, a small shadowed white dot in the middle. The setters only store
 * values; onDraw reads them on every pass. It also keeps the Paint's default style, stroke width
 * and color, and puts them back after the border so the dot is drawn with the default style.
 */
package com.mellarix.photo.photo_edit.Crop.Background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class SelectableCircularView extends View {

    private Paint paint;
    private Paint.Style defaultPaintStyle;
    private float defaultPaintStrokeWidth;
    private int defaultPaintColor;

    private Drawable drawable;

    private boolean selected = false;

    private float circularBorderWidth;
    private int circularBorderColor;

    public SelectableCircularView(Context context) {
        super(context);

        circularBorderWidth = convertDpToPixel(2);
        circularBorderColor = Color.WHITE;

        init();
    }

    public SelectableCircularView(Context context, AttributeSet attrs) {
        super(context, attrs);

        circularBorderWidth = convertDpToPixel(2);
        circularBorderColor = Color.WHITE;

        init();
    }

    public SelectableCircularView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        circularBorderWidth = convertDpToPixel(2);
        circularBorderColor = Color.WHITE;

        init();
    }

    public void setCircularBorderWidth(float circularBorderWidth) {
        this.circularBorderWidth = circularBorderWidth;
    }
    public float getCircularBorderWidth() {
        return circularBorderWidth;
    }

    public void setCircularBorderColor(int circularBorderColor) {
        this.circularBorderColor = circularBorderColor;
    }
    public int getCircularBorderColor() {
        return circularBorderColor;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
    public Drawable getDrawable() {
        return drawable;
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);

        defaultPaintStyle = paint.getStyle();
        defaultPaintStrokeWidth = paint.getStrokeWidth();
        defaultPaintColor = paint.getColor();

        // A software layer so the path clip and the shadow layer on the selection dot are drawn by
        // the software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    @Override
    public boolean isSelected() {
        return selected;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the image that is behind the stroke/border
        float radius = Math.min(getWidth(), getHeight()) /2f;
        // The circle is centred in the view with half the shorter side as radius, e.g. a 200x100
        // view gives centre (100, 50) and radius 50.
        float x = getWidth() /2f;
        float y = getHeight() /2f;

        // prepare a circular path
        Path path = new Path();
        path.addCircle(x,y, radius, Path.Direction.CW);
        // There is no save/restore around this clip, so it also cuts the border and the dot drawn
        // later in this pass.
        canvas.clipPath(path);

        // draw the image into the path
        Drawable d = getDrawable();
        if (d != null) {
            // The drawable is stretched into the square that bounds the circle, rounded to whole
            // pixels; any area outside the circle is clipped.
            int sLeft = Math.round(x - radius);
            int sTop = Math.round(y - radius);
            int sRight = Math.round(x + radius);
            int sBottom = Math.round(y + radius);
            d.setBounds(sLeft, sTop, sRight, sBottom);
            d.draw(canvas);
        }

        // draw the stroke/border
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getCircularBorderColor());
        // The stroke is centred on the circle edge and its outer half falls outside the clip, so
        // doubling it leaves the requested width visible, e.g. 4px requested gives an 8px stroke
        // with 4px shown.
        float sw = getCircularBorderWidth() *2f; // because we only draw the half stroke
        paint.setStrokeWidth(sw);
        canvas.drawCircle(x, y, radius, paint);

        // restore the default paint properties
        paint.setStyle(defaultPaintStyle);
        paint.setColor(defaultPaintColor);
        paint.setStrokeWidth(defaultPaintStrokeWidth);


        // draw something to indicate the selection
        if (isSelected()) {
            // The dot's radius is a fifth of the circle's and equals the shadow blur, e.g. radius
            // 50 gives a 10px dot with a 10px black glow.
            float selectIndSize = radius *0.2f;
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(selectIndSize, 0, 0, Color.BLACK);
            canvas.drawCircle(x,y, selectIndSize, paint);
            paint.clearShadowLayer();
            paint.setColor(defaultPaintColor);
        }
    }


    private int convertDpToPixel(float dp){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales by densityDpi relative to the 160 dpi baseline, e.g. 2dp at 480 dpi gives 6px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }
}
