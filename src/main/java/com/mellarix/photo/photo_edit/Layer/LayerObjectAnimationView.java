/*
 * Draws one layer object while its scale, rotation and center factors move between start and end
 * values. Callers set the layer, its screen-space rect and the value ranges, then call setProgress
 * repeatedly. Each onDraw computes the current values, writes them into the layer object and draws
 * it in this view's local coordinates.
 */
package com.mellarix.photo.photo_edit.Layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LayerObjectAnimationView extends View {
    private LayerObject layerObject;
    /**
     * Stored in screen coordinates; onDraw subtracts this view's screen position before drawing.
     */
    private RectF layerObjectDrawRectOnScreen = new RectF();

    private float startScale;
    private float endScale;
    private float startRotation;
    private float endRotation;
    private float startCenterYFactor;
    private float endCenterYFactor;
    private float startCenterXFactor;
    private float endCenterXFactor;
    /**
     * Meant as a fraction: 0 yields the start values and 1 the end values. Values outside that
     * range are not clamped, so they extrapolate.
     */
    private float progress;
    private boolean reverse;

    public LayerObjectAnimationView(Context context) {
        super(context);
    }

    public LayerObjectAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerObjectAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LayerObjectAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setLayerObject(LayerObject layerObject) {
        this.layerObject = layerObject;
    }

    public void setLayerObjectDrawRectOnScreen(RectF layerObjectDrawRectOnScreen) {
        this.layerObjectDrawRectOnScreen = layerObjectDrawRectOnScreen;
    }

    public void setScaleAnimationValue(float startScale, float endScale) {
        this.startScale = startScale;
        this.endScale = endScale;
    }

    public void setRotationAnimationValue(float startRotation, float endRotation) {
        this.startRotation = startRotation;
        this.endRotation = endRotation;
    }

    public void setCenterXAnimationValue(float startCenterXFactor, float endCenterXFactor) {
        this.startCenterXFactor = startCenterXFactor;
        this.endCenterXFactor = endCenterXFactor;
    }

    public void setCenterYAnimationValue(float startCenterYFactor, float endCenterYFactor) {
        this.startCenterYFactor = startCenterYFactor;
        this.endCenterYFactor = endCenterYFactor;
    }

    public RectF getLayerObjectDrawRectOnScreen() {
        return layerObjectDrawRectOnScreen;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // invalidate schedules onDraw, where the layer's values are recomputed for the new
        // progress.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layerObject != null) {
            // Writes the interpolated values into the given layer object itself, so after the
            // animation it keeps the last drawn values.
            layerObject.scale = getCurrentValue(startScale, endScale, progress);
            layerObject.rotation = getCurrentValue(startRotation, endRotation, progress);
            layerObject.centerXFactor = getCurrentValue(startCenterXFactor, endCenterXFactor, progress);
            layerObject.centerYFactor = getCurrentValue(startCenterYFactor, endCenterYFactor, progress);

            int[] location = new int[2];
            // Moves the stored screen rect into local coordinates, e.g. a screen left of 300 with
            // this view at screen x 100 draws at 200.
            getLocationOnScreen(location);
            RectF rectRelatedToThisView = new RectF();
            rectRelatedToThisView.left = layerObjectDrawRectOnScreen.left - location[0];
            rectRelatedToThisView.top = layerObjectDrawRectOnScreen.top - location[1];
            rectRelatedToThisView.right = rectRelatedToThisView.left + layerObjectDrawRectOnScreen.width();
            rectRelatedToThisView.bottom = rectRelatedToThisView.top + layerObjectDrawRectOnScreen.height();

            layerObject.draw(canvas, rectRelatedToThisView);
        }
    }

    public float getCurrentValue(float start, float end, float progress) {
        // Reverse runs from end to start: with start 1, end 2 and progress 0.25, forward gives
        // 1.25 and reverse gives 1.75.
        if (reverse)
            return end + (progress * (start - end));
        return start + (progress * (end - start));
    }
}
