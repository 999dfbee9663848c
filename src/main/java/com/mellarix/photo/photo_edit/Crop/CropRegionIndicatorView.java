/*
 * Overlay that dims everything outside the crop rectangle and draws a 3x3 grid inside it. Each
 * setter invalidates, so changes show on the next draw.
 */
package com.mellarix.photo.photo_edit.Crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

class CropRegionIndicatorView extends View {

    private RectF cropRect = new RectF();
    private int inactiveRegionColor = Color.BLACK;
    private int activeRegionGridLineColor = Color.WHITE;

    /**
     * A fraction from 0 to 1, scaled to 0–255 when drawing. 0.65 becomes (int) 165.75 = 165.
     */
    private float inactiveRegionAlpha = 0.65f;
    private float activeRegionGridLineWidth = 3;

    CropRegionIndicatorView(Context context) {
        super(context);
    }

    /**
     * Keeps the caller's RectF reference rather than a copy, so later changes to that object show
     * up on the next draw.
     */
    void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
        invalidate();
    }

    public int getActiveRegionGridLineColor() {
        return activeRegionGridLineColor;
    }

    public void setActiveRegionGridLineColor(int gridLineColor) {
        this.activeRegionGridLineColor = gridLineColor;
        invalidate();
    }

    public int getInactiveRegionColor() {
        return inactiveRegionColor;
    }

    public void setInactiveRegionColor(int inactiveRegionColor) {
        this.inactiveRegionColor = inactiveRegionColor;
        invalidate();
    }

    public float getActiveRegionGridLineWidth() {
        return activeRegionGridLineWidth;
    }

    public void setActiveRegionGridLineWidth(float activeRegionGridLineWidth) {
        this.activeRegionGridLineWidth = activeRegionGridLineWidth;
        invalidate();
    }

    public float getInactiveRegionAlpha() {
        return inactiveRegionAlpha;
    }

    public void setInactiveRegionAlpha(float inactiveRegionAlpha) {
        this.inactiveRegionAlpha = inactiveRegionAlpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn, not even the dimming, while the crop rect has zero width or height.
        if (cropRect.width()==0 || cropRect.height()==0) return;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Path totalRegion = new Path();
        totalRegion.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);

        Path cropRegion = new Path();
        cropRegion.addRect(cropRect, Path.Direction.CW);

        // Subtracting the crop region leaves a frame with a hole, so only the area outside the
        // crop is dimmed.
        totalRegion.op(cropRegion, Path.Op.DIFFERENCE);

        paint.setColor(inactiveRegionColor);
        paint.setAlpha((int) (255 * inactiveRegionAlpha));
        canvas.drawPath(totalRegion, paint);

        // The loop runs from 0 to gridCount inclusive, so it draws 4 lines each way, including the
        // borders. For example, a width of 300 puts vertical lines at left+0, 100, 200 and 300.
        int gridCount = 3;
        float widthDiff = cropRect.width() / gridCount, heightDiff = cropRect.height() / gridCount;
        //draw grid lines
        paint.setColor(activeRegionGridLineColor);
        // setColor also sets alpha from the color, so full alpha is reapplied after it to keep the
        // grid opaque regardless of the dimming alpha used before.
        paint.setAlpha(255);
        paint.setStrokeWidth(activeRegionGridLineWidth);
        for (int line = 0; line <= gridCount; line ++) {
            canvas.drawLine(cropRect.left, cropRect.top + line * heightDiff, cropRect.right, cropRect.top + line * heightDiff, paint);
            canvas.drawLine(cropRect.left + line * widthDiff, cropRect.top, cropRect.left + line * widthDiff, cropRect.bottom, paint);
        }
    }
}
