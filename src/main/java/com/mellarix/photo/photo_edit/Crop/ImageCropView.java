package com.mellarix.photo.photo_edit.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Hosts two children: DrawView paints the image, and CropRegionIndicatorView sits above it. Each
 * touch event's scroll and pinch values go into the temp fields first, then
 * applyValuesToImageMatrix applies them in one pass. imageMatrix only ever holds a uniform scale
 * plus a translation, in the image's unrotated frame; rotation is applied only on the canvas.
 */
public class ImageCropView extends FrameLayout implements CropGestureDetector.GestureListener, FlingManager.FlingUpdateListener, FlipManager.FlipAnimationUpdateListener, ResetManager.UpdateListener {

    private static final String TAG = "ImageCropView Log Tag: ";

    // This factor controls the maximum image scaling capability.
    private float maxScaleFactor = 15;

    // Image flip states.
    public static final int FLIP_STATE_NONE = 0, FLIP_STATE_HORIZONTAL = 1, FLIP_STATE_VERTICAL = 2;

    // MODE_CROP_RECT_COVERING_* tells whether the image currently covers the entire crop rect.
    // MODE_AUTO_SCALING_* tells which scale the image snaps back to when no scale gesture is applied:
    // MODE_AUTO_SCALING_MIN_SCALE snaps to the minimum scale, where one side of the image fits the crop rect,
    // MODE_AUTO_SCALING_DEFAULT_SCALE snaps to the default scale, where the image covers the crop rect.
    public static final int MODE_CROP_RECT_COVERING_TRUE = 0, MODE_CROP_RECT_COVERING_FALSE = 1;
    public static final int MODE_AUTO_SCALING_MIN_SCALE = 0, MODE_AUTO_SCALING_DEFAULT_SCALE = 1;

    // Current crop ratio.
    private float cropRatio = 1;

    // Crop region background drawable.
    private Drawable cropBackgroundDrawable;
    // Flip manager.
    private FlipManager flipManager;
    // Reset manager.
    private ResetManager resetManager;
    // Fling manager.
    private FlingManager flingManager;
    // Crop rect covering mode change listener.
    private CropRectCoveringModeChangeListener cropRectCoveringModeChangeListener;

    // Bitmap we want to crop.
    private Bitmap image;
    // Current image matrix value.
    private Matrix imageMatrix = new Matrix();
    // Current image matrix value array.
    private float imageMatrixValues[] = new float[9];
    // Paint to draw bitmap.
    private Paint paint;
    // Current rotation degrees in clockwise.
    private float rotation;

    // Flag indicate whether we need to adjust image on any action.
    private boolean imageAdjustingEnabled = true;
    // Flag indicate whether we need to draw background on crop region.
    private boolean cropRegionBackgroundDrawingEnabled = true;

    // The scale we last intentionally set for the image.
    private float lastIntentionalScale;
    // Current crop rect covering mode, default is MODE_CROP_RECT_COVERING_TRUE.
    private int cropRectCoveringMode = MODE_CROP_RECT_COVERING_TRUE;
    // Current auto scaling mode for the image, default is MODE_AUTO_SCALING_DEFAULT_SCALE.
    private int autoScalingMode = MODE_AUTO_SCALING_DEFAULT_SCALE;

    // Some temporary values for doing calculation.
    private float tempScrollX, tempScrollY;
    private float tempScale, tempScaleFocusX, tempScaleFocusY;

    // Custom view to draw anything.
    private DrawView drawView;
    // Custom view to draw the crop region indicator.
    private CropRegionIndicatorView cropRegionIndicatorView;
    // Custom gesture detector.
    private CropGestureDetector gestureDetector;

    /**
     *  Custom view to draw our crop region and the image inside.
     */
    private class DrawView extends View {
        /**
         * A separate child view, so invalidate() redraws only the image layer and not the
         * indicator.
         */
        DrawView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With no image, nothing is drawn, not even the crop background.
            if (image == null) return;

            // Get crop rect.
            RectF cropRect = getCropRect();

            // Draw the crop background drawable if we can.
            if (cropRegionBackgroundDrawingEnabled && cropBackgroundDrawable != null) {
                cropBackgroundDrawable.setBounds((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
                cropBackgroundDrawable.draw(canvas);
            }

            // Rotate canvas temporarily.
            canvas.save();
            // getCropRect is centered in the view, so turning about the view center also turns the
            // image about the crop center.
            canvas.rotate(ImageCropView.this.rotation, getCenterX(), getCenterY());

            // Get some image position values for creating a window to show in crop region.
            imageMatrix.getValues(imageMatrixValues);
            // These are the image bounds at the current scale in the unrotated frame. Flips mirror
            // about this center, so a flipped image stays in place. Example: tx 100, scale 2,
            // width 50 spans 100..200 with center 150.
            float rectLeft = imageMatrixValues[Matrix.MTRANS_X];
            float rectTop = imageMatrixValues[Matrix.MTRANS_Y];
            float rectWidth = imageMatrixValues[Matrix.MSCALE_X] * image.getWidth();
            float rectHeight = imageMatrixValues[Matrix.MSCALE_Y] * image.getHeight();
            float centerX = rectLeft + rectWidth / 2;
            float centerY = rectTop + rectHeight / 2;

            // Draw the image window.
            if (flipManager.isFlipAnimationRunning() && flipManager.getPreviousFlipState() != flipManager.getCurrentFlipState()) {
                // Flip animation running, so we have special drawing logic here.
                // We need to keep a copy of the previous alpha value.
                int currentAlpha = paint.getAlpha();

                // Draw previous flip state's image first with alpha gradient decreases to 0 from 255.
                canvas.save();
                paint.setAlpha((int) flipManager.getCurrentValue(255, 0));
                applyFlipToCanvasBeforeDrawingBitmap(canvas, flipManager.getPreviousFlipState(), centerX, centerY);
                canvas.drawBitmap(image, imageMatrix, paint);
                canvas.restore();

                // Then, draw current flip state's image with alpha gradient increases to 255 from 0.
                canvas.save();
                paint.setAlpha((int) flipManager.getCurrentValue(0, 255));
                applyFlipToCanvasBeforeDrawingBitmap(canvas, flipManager.getCurrentFlipState(), centerX, centerY);
                canvas.drawBitmap(image, imageMatrix, paint);
                canvas.restore();

                // Lastly, Restore the previous alpha value to paint.
                paint.setAlpha(currentAlpha);
            } else {
                // Draw the image only cause we are now not running any flip animation here.
                canvas.save();
                applyFlipToCanvasBeforeDrawingBitmap(canvas, flipManager.getCurrentFlipState(), centerX, centerY);
                canvas.drawBitmap(image, imageMatrix, paint);
                canvas.restore();
            }

            // Restore canvas, finished drawing.
            canvas.restore();
        }
    }

    /**
     *  Constructors.
     */
    public ImageCropView(Context context) {
        super(context);
        init();
    }
    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ImageCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public ImageCropView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * One-time initialize.
     */
    private void init() {
        // Initialize the actually draw view.
        addView(drawView = new DrawView(getContext()));
        // Initialize the cropRegionIndicatorView.
        addView(cropRegionIndicatorView = new CropRegionIndicatorView(getContext()));

        // Gesture related variables initialize.
        gestureDetector = new CropGestureDetector(getContext());
        gestureDetector.setGestureListener(this);
        flingManager = new FlingManager(getContext());
        flingManager.setFlingUpdateListener(this);

        //Initialize the flipManager and the resetManager.
        flipManager = new FlipManager();
        flipManager.setUpdateListener(this);
        resetManager = new ResetManager();
        resetManager.setUpdateListener(this);

        // Initialize the paint with some basic settings.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Public method to set the image that we want to crop.
     */
    public void setImage(Bitmap image) {
        // A null image clears the matrix. Before layout, the width and height are 0, so the
        // default position is also computed from a zero-size view.
        this.image = image;
        setupDefaultStateValues();
    }

    /**
     * Public method to set the drawable as background on crop region.
     */
    public void setCropBackgroundDrawable(Drawable drawable) {
        cropBackgroundDrawable = drawable;
        drawView.invalidate();
    }

    /**
     * Public method to set the crop ratio.
     */
    public void setCropRatio(float cropRatio) {
        // We first set the current crop ratio to the input values.
        this.cropRatio = cropRatio;

        // Then, update the current crop rect to the cropRegionIndicatorView and reset the temporary values.
        cropRegionIndicatorView.setCropRect(getCropRect());
        // Clears leftover gesture values, so only the snap and clamp logic runs against the new
        // crop rect.
        resetTemporaryValues();

        // Last of all, set the values of the matrix.
        applyValuesToImageMatrix();
    }

    /**
     * Public method to set a listener to listen to mode change.
     */
    public void setCropRectCoveringModeChangeListener(CropRectCoveringModeChangeListener listener) {
        this.cropRectCoveringModeChangeListener = listener;
    }

    /**
     * Public method to disable/enable image adjusting.
     */
    public void setImageAdjustingEnabled(boolean imageAdjustingEnabled) {
        this.imageAdjustingEnabled = imageAdjustingEnabled;
    }

    /**
     * Public method to disable/enable drawing background on crop region.
     */
    public void setCropRegionBackgroundDrawingEnabled(boolean cropRegionBackgroundDrawingEnabled) {
        this.cropRegionBackgroundDrawingEnabled = cropRegionBackgroundDrawingEnabled;
        drawView.invalidate();
    }

    /**
     * Set the state values of the image.
     */
    public void setStateValues(float x, float y, float scale, float rotation) {
        // We first set the image matrix to the match the input values.
        imageMatrix.setTranslate(x, y);
        // The scale pivots on (x, y), the point the translate just moved the image's top-left to.
        // So (x, y) stays the top-left and only the size changes.
        imageMatrix.postScale(scale, scale, x, y);

        // Then, we record the values as the current image state.
        this.rotation = rotation;
        // Treated as an intentional scale, so auto-snapping afterwards will not shrink below it.
        this.lastIntentionalScale = scale;

        // Then, we call setupModes to update the state of modes.
        setupModes(scale);

        // Last of all, invalidate the DrawView to trigger its update.
        drawView.invalidate();
    }

    /**
     * Public method to set the lastIntentionalScale value.
     */
    public void setLastIntentionalScale(float scale) {
        this.lastIntentionalScale = scale;
    }

    /**
     * Public method to rotate the image.
     */
    public void rotateImage(float deltaDegrees) {
        rotateImage(deltaDegrees, true);
    }

    /**
     * Public method to rotate the image.
     */
    public void rotateImage(float deltaDegrees, boolean isIntentionalRotation) {
        // First, we reset the temporary values to prevent any unexpected thing happen.
        resetTemporaryValues();

        // Then, we apply the rotation to the rotation state.
        rotation = rotation + deltaDegrees;
        // Java's % keeps the sign of the left operand, so the result stays within (-360, 360).
        // Example: 350 + 20 = 370 becomes 10; -350 - 20 = -370 becomes -10.
        if (rotation == 360 || rotation == -360) {
            rotation = 0;
        } else {
            rotation %= 360;
        }

        // Last of all, we call applyValuesToImageMatrix() to set the result rotation value to the image if needed.
        if (isIntentionalRotation) {
            applyValuesToImageMatrix();
        } else {
            drawView.invalidate();
        }
    }

    /**
     * Public method to set the image flip state.
     */
    public void setImageFlipState(int flipState) {
        // First, stop the previous flip animation possibly happening.
        flipManager.stopFlipAnimation();

        // Then, set the input state to be the current flip state.
        flipManager.setCurrentFlipState(flipState);

        // Last of all, invalidate the DrawView to trigger its update.
        drawView.invalidate();
    }

    /**
     * Reset all the temporary values.
     */
    private void resetTemporaryValues() {
        // tempScale 1 and zero scroll are the "nothing to apply" values that
        // applyValuesToImageMatrix checks for.
        this.tempScrollX = 0;
        this.tempScrollY = 0;
        this.tempScale = 1;
        this.tempScaleFocusX = 0;
        this.tempScaleFocusY = 0;
    }

    /**
     * Setup the image state to the default so that the image will be placed in the center of the crop region.
     */
    private void setupDefaultStateValues() {
        // First, we must put the two mode into default states.
        autoScalingMode = MODE_AUTO_SCALING_DEFAULT_SCALE;
        cropRectCoveringMode = MODE_CROP_RECT_COVERING_TRUE;

        // The modes are reset before setStateValues, which calls setupModes and may fire the
        // listener against these defaults.
        if (image == null) {
            // If the image is null, all we have to do here is just reset the image matrix.
            imageMatrix.reset();
        } else {
            // If the image is not null, we need to setup the default state to the image.

            // Get default scale and move the image to the center of the crop region.
            float scale = getImageDefaultScale();

            // Then, setup the state of the image with the default scale value.
            setStateValues(getCenterX() - image.getWidth() * scale / 2, getCenterY() - image.getHeight() * scale / 2, scale, 0);
        }
    }

    /**
     * Setup many mode we need with the input current image scale.
     */
    private void setupModes(float currentScale) {
        if (image == null) return;

        // Get default scale, cropRectAndRotationAdjusted matrix used rect, current image matrix used rect.
        float defaultScale = getCurrentImageDefaultScale();
        // The crop rect turned about its own center gives an axis-aligned bounding box. Turning by
        // +rotation or -rotation gives the same size and center, so this box is the region the
        // image must cover in its unrotated frame. Example: a 100x100 crop at 45 degrees gives a
        // box of about 141.4x141.4.
        RectF cropRectBoundsForRotation = getCropRectBoundsForRotation();
        imageMatrix.getValues(imageMatrixValues);
        float imageRectLeft = imageMatrixValues[Matrix.MTRANS_X];
        float imageRectTop = imageMatrixValues[Matrix.MTRANS_Y];
        float imageRectRight = imageRectLeft + (image.getWidth() * currentScale);
        float imageRectBottom = imageRectTop + (image.getHeight() * currentScale);

        // The image snaps back to the min scale if it is currently below the default scale.
        this.autoScalingMode = currentScale < defaultScale ? MODE_AUTO_SCALING_MIN_SCALE : MODE_AUTO_SCALING_DEFAULT_SCALE;

        // Check if our current image is covering the crop rect entirely.
        int newMode = MODE_CROP_RECT_COVERING_FALSE;
        if (currentScale >= defaultScale) {
            // The current scale is at least the default scale, so the image covers the crop rect
            // unless one of its sides lies inside the crop rect border (with a small tolerance).
            if (imageRectLeft <= cropRectBoundsForRotation.left + 3f
                    && imageRectTop <= cropRectBoundsForRotation.top + 3f
                    && imageRectRight >= cropRectBoundsForRotation.right - 3f
                    && imageRectBottom >= cropRectBoundsForRotation.bottom - 3f) {
                newMode = MODE_CROP_RECT_COVERING_TRUE;
            }
        }

        // Update the cropRectCoveringMode variable if current value mismatch the input value.
        if (newMode != cropRectCoveringMode) {
            int oldMode = cropRectCoveringMode;
            cropRectCoveringMode = newMode;
            // And we call the mode change listener if we need to call it.
            if (cropRectCoveringModeChangeListener != null) {
                cropRectCoveringModeChangeListener.onCropRectCoveringModeChange(cropRectCoveringMode, oldMode);
            }
        }
    }

    /**
     * Apply the current scroll, focus and rotation values to the image matrix taking care of image adjusting.
     */
    private void applyValuesToImageMatrix() {
        // When adjusting is disabled, the gesture values are dropped and nothing is clamped; the
        // view only redraws.
        if (image == null || !imageAdjustingEnabled) {
            // If the image is null or the imageAdjustingEnabled is set to be false,
            // we shouldn't adjust anything the image matrix let alone applying our current temporary values.
            drawView.invalidate();
            return;
        }

        // First of all, we get some of the needed factors for calculating.
        imageMatrix.getValues(imageMatrixValues);
        float actualScale = imageMatrixValues[Matrix.MSCALE_X];
        float currentDefaultScale = getCurrentImageDefaultScale();
        float currentMinScale = getCurrentImageMinScale();
        float currentMaxScale = getCurrentImageMaxScale();
        // Pinch results within 1% of the default scale snap to it. Example: with a default of 0.5,
        // anything in 0.495..0.505 becomes 0.5.
        float scaleThresHold = currentDefaultScale * 0.01f;
        float adjustedLowerBound = currentDefaultScale - scaleThresHold;
        float adjustedUpperBound = currentDefaultScale + scaleThresHold;
        float adjustedScale;
        float focusX, focusY;

        // Handle the scale situation.
        if (tempScale == 1) {
            // If the temp scale and focus is the default value,
            // we will get the nearest scale value based on cropRect relationship.
            adjustedScale = autoScalingMode == MODE_AUTO_SCALING_DEFAULT_SCALE ? currentDefaultScale : currentMinScale;

            if (actualScale < adjustedScale) {
                // Current scale is smaller than nearest scale, so we set the scale to be the nearest scale.
                adjustedScale = adjustedScale;
            } else if (actualScale > adjustedScale) {
                // Current scale is larger than nearest scale, so we get the larger one between lastIntentionalScale and the nearest scale.
                adjustedScale = adjustedScale < lastIntentionalScale ? lastIntentionalScale : adjustedScale;
            } else {
                // Current scale is equal to the nearest scale, so we set the scale to be the current scale.
                adjustedScale = actualScale;
            }

            // Last of all, set the default focus point as the center of the crop region.
            focusX = getCenterX();
            focusY = getCenterY();
        } else {
            // If the temp scale and focus is specified, we compare the target scale with max and min.
            float targetScale = tempScale * actualScale;
            if (targetScale > currentMaxScale) {
                // If the target scale is larger than the max, set the adjusted scale to be the max scale.
                adjustedScale = currentMaxScale;
            } else if (targetScale < currentMinScale) {
                // If the target scale is smaller than the min, set the adjusted scale to be the min scale.
                adjustedScale = currentMinScale;
            } else if (targetScale >= adjustedLowerBound && targetScale <= adjustedUpperBound) {
                // If the target scale is close to the auto-scale-thres-hold, set the adjusted scale to be the default scale.
                adjustedScale = currentDefaultScale;
            } else {
                // If the target scale is legal, we set the adjusted scale to be the target scale.
                adjustedScale = targetScale;
            }

            // Finally, set the focus point to the transformed value.
            float[] focus = new float[]{tempScaleFocusX, tempScaleFocusY};
            // The pinch focus is a screen position, so it is rotated by -rotation around the view
            // center into the frame imageMatrix works in.
            rotatePoint(focus);
            focusX = focus[0];
            focusY = focus[1];

            // Because the target scale is user intention, we set the lastIntentionalScale value to be the adjusted scale.
            lastIntentionalScale = adjustedScale;
        }

        // Simulate zoom operation.
        Matrix testMatrix = new Matrix();
        testMatrix.set(imageMatrix);
        testMatrix.postScale(adjustedScale / actualScale, adjustedScale / actualScale, focusX, focusY);

        // Read the image translation after the simulated zoom.
        float[] newFocusPoint = new float[9];
        testMatrix.getValues(newFocusPoint);

        // Set the matrix to the according scale value.
        imageMatrix.setTranslate(newFocusPoint[Matrix.MTRANS_X], newFocusPoint[Matrix.MTRANS_Y]);
        imageMatrix.postScale(adjustedScale, adjustedScale, newFocusPoint[Matrix.MTRANS_X], newFocusPoint[Matrix.MTRANS_Y]);

        // Handle the scroll situation.
        float[] scrollPoint = new float[]{tempScrollX, tempScrollY};
        // Scroll deltas are directions, not positions, so they are rotated by -rotation without a
        // pivot. Example: at rotation 90, a screen drag of (10, 0) becomes (0, -10) in the image
        // frame.
        rotateValues(scrollPoint);

        // Prepare some factors for calculating the scroll offset.
        imageMatrix.postTranslate(scrollPoint[0], scrollPoint[1]);
        imageMatrix.getValues(imageMatrixValues);
        float rectLeft = imageMatrixValues[Matrix.MTRANS_X];
        float rectTop = imageMatrixValues[Matrix.MTRANS_Y];
        float rectRight = rectLeft + imageMatrixValues[Matrix.MSCALE_X] * image.getWidth();
        float rectBottom = rectTop + imageMatrixValues[Matrix.MSCALE_Y] * image.getHeight();
        RectF currentScrollBound = getCurrentImageScrollBound();
        float offsetX = 0.0f, offsetY = 0.0f;

        // Calculate the scroll offset to keep the image covering the crop rect.
        offsetX = rectLeft > currentScrollBound.left ?
                currentScrollBound.left - rectLeft : offsetX;
        offsetX = rectRight < currentScrollBound.right ?
                currentScrollBound.right - rectRight : offsetX;
        offsetY = rectTop > currentScrollBound.top ?
                currentScrollBound.top - rectTop : offsetY;
        offsetY = rectBottom < currentScrollBound.bottom ?
                currentScrollBound.bottom - rectBottom : offsetY;

        // Apply the offsets to the image matrix.
        imageMatrix.postTranslate(offsetX, offsetY);

        // If the image was pushed back on both axes, stop any on-going fling action.
        if (offsetX != 0 && offsetY != 0) {
            stopFling();
        }

        // Handle the crop rect covering mode situation.
        setupModes(adjustedScale);

        // Last of all, invalidate the DrawView to trigger its update.
        drawView.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The crop rect depends on the view size, so it is recomputed here. A layout pass that
        // changes the size also puts the image back to its default scale, position and zero
        // rotation; other passes keep the user's adjustments.
        super.onLayout(changed, left, top, right, bottom);
        // Update the current crop rect to the cropRegionIndicatorView first.
        cropRegionIndicatorView.setCropRect(getCropRect());

        // Finally, setup the default image state so that the image will be placed in the center.
        if (changed) setupDefaultStateValues();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true to keep receiving the rest of the gesture, even when there is no
        // image.
        if (image != null) {
            // If the image is not null, we should respond to the user action.

            // First, we reset all temp values.
            resetTemporaryValues();

            // Then, we make the gesture detector handle the touch event and set the according temp values.
            gestureDetector.onTouchEvent(event);

            // Last of all, apply the values to the image matrix to adjust it if needed.
            applyValuesToImageMatrix();
        }

        return true;
    }

    @Override
    public void onDown(float x, float y) {
        // Stop the fling action once we got a ACTION_DOWN motion event from user's touch.
        flingManager.stopFling();
    }

    @Override
    public void onScroll(float dx, float dy) {
        // Once we got scrolling action, setting the temp scrolling values we got to be the scroll values.
        // We don't apply it to the matrix immediately because there are still other works to do,
        // such as zooming or rotating and we put all the work together when applying values to image matrix.
        this.tempScrollX = dx;
        this.tempScrollY = dy;
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        // Start the fling to get the consistent scrolling animation.
        flingManager.startFling((int) velocityX, (int) velocityY);
    }

    @Override
    public void onScale(float scale, float focusX, float focusY) {
        // Once we the scaling action, setting the temp scaling values we got to be the scale values.
        // We don't apply it to the matrix immediately because there are still other works to do,
        // such as scrolling or rotating and we put all the work together when applying values to image matrix.
        tempScale = scale;
        tempScaleFocusX = focusX;
        tempScaleFocusY = focusY;
    }

    @Override
    public void onDoubleTap(float x, float y) {
        // We don't do anything here actually.
    }

    @Override
    public void onFlingUpdate(float dx, float dy) {
        // Update the scroll values given by the fling manager.
        // We simply reset temp values and set the temp scroll values to be the fling values
        // and apply the values to the image matrix.
        resetTemporaryValues();
        // Fling steps are applied exactly like a scroll, so they go through the same clamping.
        tempScrollX = dx;
        tempScrollY = dy;
        applyValuesToImageMatrix();
    }

    @Override
    public void onFlipAnimationUpdate() {
        // Invalidate the DrawView to trigger its update.
        drawView.invalidate();
    }

    @Override
    public void onResetUpdate(float x, float y, float scale, float rotation) {
        // Set the state values given by the reset animation.
        setStateValues(x, y, scale, rotation);
    }

    /**
     * Public method to stop any on-going fling action.
     */
    public void stopFling() {
        flingManager.stopFling();
    }

    /**
     * Public method to perform flipping image.
     */
    public void flip(long duration) {
        // Calculate the round rotation value in degrees since it's easier for us to find out the correct flip state.
        float roundRotation = Math.round(rotation);

        // Calculate the flip state we should switch too.
        int flipState = FLIP_STATE_HORIZONTAL;

        // The following boolean expression is telling us:
        // If the image is rotated by roughly 90 or 270 degrees, we should flip vertically,
        // otherwise, we should flip horizontally.
        boolean conditionEqualsVerticalFlip = ((roundRotation > 0) && (roundRotation > 45 && roundRotation <= 135 || roundRotation > 225 && roundRotation <= 315))
                || ((roundRotation < 0) && (roundRotation < -45 && roundRotation >= -135 || roundRotation < -225 && roundRotation >= -315));
        if (conditionEqualsVerticalFlip) {
            flipState = FLIP_STATE_VERTICAL;
        }

        // Flip back to no flip if the image is already flipped that way.
        if (flipState == flipManager.getCurrentFlipState()) {
            flipState = FLIP_STATE_NONE;
        }

        // And make the flip go.
        flipManager.setCurrentFlipState(flipState);
        // While the animation runs, onDraw cross-fades from getPreviousFlipState() to this new
        // state.
        flipManager.startFlipAnimation(duration);
    }

    /**
     * Public method to stop any on-going flip action.
     */
    public void stopFlipAnimation() {
        flipManager.stopFlipAnimation();
    }

    /**
     * Public method to reset the image back to the default state within this crop region.
     */
    public void reset(long duration) {
        if (image == null) {
            return;
        }

        // First, stop any on-going fling since this is a new animation action.
        stopFling();

        // Get the image default scaling value, the translation values, initialize the target rotation degree's value.
        float scale = getImageDefaultScale();
        float translateX = getCenterX() - image.getWidth() * scale / 2;
        float translateY = getCenterY() - image.getHeight() * scale / 2;
        float rotation = this.rotation;

        // Calculate the target degrees for the rotation(This calculation is to reduce the rotation angle as the target becomes smaller).
        if (rotation != 0) {
            float modRotation = (rotation - 360);
            if (rotation < 0) {
                modRotation = (rotation + 360);
            }
            if (Math.abs(modRotation) < Math.abs(rotation)) {
                rotation = modRotation;
            }
        }

        // Set the values to the resetManager and start the reset animation.
        imageMatrix.getValues(imageMatrixValues);
        // The reset animates from the current matrix values to the centered default. Each step
        // goes through setStateValues, which also sets lastIntentionalScale.
        resetManager.setX(imageMatrixValues[Matrix.MTRANS_X], translateX);
        resetManager.setY(imageMatrixValues[Matrix.MTRANS_Y], translateY);
        resetManager.setScale(imageMatrixValues[Matrix.MSCALE_X], scale);
        resetManager.setRotation(rotation, 0);
        resetManager.startAnimation(duration);

        // Also, we set the flip state to be FLIP_STATE_NONE and animate the flip.
        flipManager.setCurrentFlipState(FLIP_STATE_NONE);
        flipManager.startFlipAnimation(duration);
    }

    /**
     * Public method to stop any on-going reset action.
     */
    public void stopResetAnimation() {
        resetManager.stopAnimation();
    }

    /**
     * Public method to stop any on-going action.
     */
    public void stopAllImageAnimation() {
        stopFling();
        stopFlipAnimation();
        stopResetAnimation();
    }

    /**
     * Public method to apply the flip state to the canvas before we draw a bitmap.
     */
    public static void applyFlipToCanvasBeforeDrawingBitmap(Canvas canvas, int flipState, float cx, float cy) {
        // Only one axis is ever mirrored. NONE or any other value leaves the canvas unscaled.
        float sx = flipState == FLIP_STATE_HORIZONTAL ? -1 : 1;
        float sy = flipState == FLIP_STATE_VERTICAL ? -1 : 1;
        canvas.scale(sx, sy, cx, cy);
    }

    /**
     * Getter method.
     */
    public float getCropRatio() {
        return cropRatio;
    }

    /**
     * Getter method.
     */
    public float getImageX() {
        imageMatrix.getValues(imageMatrixValues);
        return imageMatrixValues[Matrix.MTRANS_X];
    }

    /**
     * Getter method.
     */
    public float getImageY() {
        imageMatrix.getValues(imageMatrixValues);
        return imageMatrixValues[Matrix.MTRANS_Y];
    }

    /**
     * Getter method.
     */
    public float getImageScale() {
        imageMatrix.getValues(imageMatrixValues);
        return imageMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * Getter method.
     */
    public float getImageRotation() {
        return rotation;
    }

    /**
     * Getter method.
     */
    public int getImageFlipState() {
        return flipManager.getCurrentFlipState();
    }

    /**
     * Getter method.
     */
    public float getImageDefaultScale() {
        if (image == null) {
            // If the image is null, we just return 0f.
            return 0f;
        }

        // Get the crop rect value and calculate the default scale for the image.
        RectF cropRect = getCropRect();
        float imageRatio = (float) image.getWidth() / (float) image.getHeight();
        // Default scale covers the crop rect. If the image is relatively wider than the crop
        // ratio, its height is fitted. Example: crop 800x800, image 400x200 gives 800/200 = 4, so
        // the image becomes 1600x800.
        return cropRatio < imageRatio ? cropRect.height() / (float) image.getHeight()
                : cropRect.width() / (float) image.getWidth();
    }

    /**
     * Getter method.
     */
    public float getCurrentImageDefaultScale() {
        if (image == null) {
            // If the image is null, we just return 0f.
            return 0f;
        }

        // Just do the default scale calculation but with the crop rect after calculating with the current image rotation.
        RectF cropRectAndRotationAdjusted = getCropRectBoundsForRotation();
        // Same cover rule, but measured against the rotated crop bounds, whose ratio also chooses
        // the side.
        float cropRatio = cropRectAndRotationAdjusted.width() / cropRectAndRotationAdjusted.height();
        float imgRatio = (float) image.getWidth() / (float) image.getHeight();
        return cropRatio < imgRatio ? cropRectAndRotationAdjusted.height() / (float) image.getHeight()
                : cropRectAndRotationAdjusted.width() / (float) image.getWidth();
    }

    /**
     * Getter method.
     */
    public float getCurrentImageMaxScale() {
        // This method already handled the image == null case.
        return getCurrentImageDefaultScale() * maxScaleFactor;
    }

    /**
     * Getter method.
     */
    public float getCurrentImageMinScale() {
        if (image == null) {
            // If the image is null, we just return 0f.
            return 0f;
        }

        // This scale fits a side of the image to the according side of the crop rect,
        // using the crop rect after calculating with the current image rotation.
        RectF cropRectAndRotationAdjusted = getCropRectBoundsForRotation();
        // This local cropRatio is the ratio of the rotated bounds, not the field. The min scale
        // fits the whole image inside. Example: bounds 800x800, image 400x200 gives 800/400 = 2,
        // so the image becomes 800x400.
        float cropRatio = cropRectAndRotationAdjusted.width() / cropRectAndRotationAdjusted.height();
        float imgRatio = (float) image.getWidth() / (float) image.getHeight();
        return cropRatio > imgRatio ? cropRectAndRotationAdjusted.height() / (float) image.getHeight()
                : cropRectAndRotationAdjusted.width() / (float) image.getWidth();
    }

    /**
     * Getter method.
     */
    public RectF getCurrentImageScrollBound() {
        if (image == null) {
            // If the image is null, we just return an empty rect.
            return new RectF();
        }

        // The scroll bound is the image rect at the current scale, centered on the rotated crop rect
        // along the axis where the image is longer, and clipped to the rotated crop rect.

        imageMatrix.getValues(imageMatrixValues);

        // We first get the current adjusted crop rect bound on the screen.
        RectF cropRectAndRotationAdjusted = getCropRectBoundsForRotation();

        // Initialize the variables for calculating scroll bound of the image on the screen.
        float imgRectLeft = 0f, imgRectTop = 0f, imgRectRight = 0f, imgRectBottom = 0f;

        // Based on the current scale, calculate the image left, top, right, bottom values.
        float cropRectRatio = cropRectAndRotationAdjusted.width() / cropRectAndRotationAdjusted.height();
        float imgRatio = (float) image.getWidth() / (float) image.getHeight();
        // Along the axis where the image is relatively shorter, the bound is the image's own
        // extent centered on the crop. After clipping, an image narrower than the crop is
        // centered, and a wider one must reach the crop edges.
        if (cropRectRatio > imgRatio) {
            // The image fits the crop rect vertically, center it horizontally.
            imgRectTop = cropRectAndRotationAdjusted.top;
            imgRectBottom = cropRectAndRotationAdjusted.bottom;
            float img_Rect_W = imageMatrixValues[Matrix.MSCALE_X] * image.getWidth();
            imgRectLeft = cropRectAndRotationAdjusted.centerX() - img_Rect_W / 2;
            imgRectRight = imgRectLeft + img_Rect_W;
        } else {
            // The image fits the crop rect horizontally, center it vertically.
            imgRectLeft = cropRectAndRotationAdjusted.left;
            imgRectRight = cropRectAndRotationAdjusted.right;
            float img_Rect_H = imageMatrixValues[Matrix.MSCALE_X] * image.getHeight();
            imgRectTop = cropRectAndRotationAdjusted.centerY() - img_Rect_H / 2;
            imgRectBottom = imgRectTop + img_Rect_H;
        }

        // Special checking! If the calculated rect has bound that exceed the crop rect with the same rotation, we set it to crop rect's bound.
        if (imgRectLeft < cropRectAndRotationAdjusted.left) {
            imgRectLeft = cropRectAndRotationAdjusted.left;
        }
        if (imgRectTop < cropRectAndRotationAdjusted.top) {
            imgRectTop = cropRectAndRotationAdjusted.top;
        }
        if (imgRectRight > cropRectAndRotationAdjusted.right) {
            imgRectRight = cropRectAndRotationAdjusted.right;
        }
        if (imgRectBottom > cropRectAndRotationAdjusted.bottom) {
            imgRectBottom = cropRectAndRotationAdjusted.bottom;
        }

        // Return the final result.
        return new RectF(imgRectLeft, imgRectTop, imgRectRight, imgRectBottom);
    }

    /**
     * Getter method.
     */

    public RectF getCropRect() {
        // First, get the getWidth() and getHeight() for all the calculations.
        int width = getWidth();
        int height = getHeight();

        // Then, find the width and height for the crop region. (Just let the width or the height to be 80% of the getWidth() or getHeight())
        float cropRect_W = 0.0f, cropRect_H = 0.0f;
        // The crop rect takes 80% of the limiting side of the view. Example: in a 1000x2000 view
        // with ratio 1, it is 800x800 at left 100, top 600. Before layout, the size is 0 and the
        // rect is empty.
        if ((float) width / (float) height > this.cropRatio) {
            cropRect_H = height * 0.8f;
            cropRect_W = cropRect_H * this.cropRatio;
        } else {
            cropRect_W = width * 0.8f;
            cropRect_H = cropRect_W / this.cropRatio;
        }

        // Finally, noticed that the crop region is always centered in the view,
        // we can construct the RectF to make it easier for future use.
        float cropRect_Left = width / 2f - cropRect_W / 2f;
        float cropRect_Top = height / 2f - cropRect_H / 2f;
        return new RectF(cropRect_Left, cropRect_Top, cropRect_Left + cropRect_W, cropRect_Top + cropRect_H);
    }

    /**
     * Getter method.
     */
    public RectF getCropRectBoundsForRotation() {
        // Get the original crop rect first.
        RectF resultRect = getCropRect();

        // Set the matrix value for rotation.
        Matrix matrix = new Matrix();
        // mapRect stores the axis-aligned bounding box of the rotated rect, not the rotated
        // corners.
        matrix.setRotate(rotation, resultRect.centerX(), resultRect.centerY());

        // Map the original to the result rect.
        matrix.mapRect(resultRect);

        // Return the final result.
        return resultRect;
    }

    /**
     * Getter method.
     */
    public float getLastIntentionalScale() {
        return lastIntentionalScale;
    }

    /**
     * Getter method.
     */
    public int getCropRectCoveringMode() {
        return cropRectCoveringMode;
    }

    /**
     * Getter method.
     */
    public int getAutoScalingMode() {
        return autoScalingMode;
    }

    /**
     * Getter method.
     */
    public boolean isImageAdjustingEnabled() {
        return imageAdjustingEnabled;
    }

    /**
     * Getter method.
     */
    public boolean isCropRegionBackgroundDrawingEnabled() {
        return cropRegionBackgroundDrawingEnabled;
    }

    /**
     * Getter method.
     */
    public ResetManager getResetManager() {
        return resetManager;
    }

    public CropRegionIndicatorView getCropRegionIndicatorView() {
        return cropRegionIndicatorView;
    }

    /**
     * Getter method.
     */
    public Drawable getCropBackgroundDrawable() {
        return cropBackgroundDrawable;
    }

    /**
     *  Just call stopAllImageAnimation().
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the fling, flip and reset animations so they don't keep calling back into a
        // detached view.
        stopAllImageAnimation();
    }

    /**
     *  Get the view's center x.
     */
    private float getCenterX() {
        return getWidth() / 2f;
    }
    /**
     *  Get the view's center y.
     */
    private float getCenterY() {
        return getHeight() / 2f;
    }

    /**
     *  This method rotates a vector back by the current rotation, in place.
     */
    private void rotateValues(float[] point) {
        // Generate a rotate matrix.
        Matrix rotate = new Matrix();
        rotate.setRotate(-rotation);

        // Apply the rotate matrix to the values.
        rotate.mapPoints(point);
    }

    /**
     *  This method rotates a point back by the current rotation around the view center, in place.
     */
    private void rotatePoint(float[] point) {
        // Generate a rotate matrix.
        Matrix rotate = new Matrix();
        rotate.setRotate(-rotation, getCenterX(), getCenterY());

        // Apply the rotate matrix to the values.
        rotate.mapPoints(point);
    }

    /**
     *  Calculates the crop rect size relative to the image.
     *  @returns
     *      Evaluated crop rect or null if current loaded image is null.
     */
    public Rect getCropRectOfImage() {
        if (this.image == null)  return null;

        final RectF cropRect = this.getCropRectBoundsForRotation();

        final int fullWidth = this.image.getWidth();
        final int fullHeight = this.image.getHeight();

        float matrixScale = this.getImageScale();
        float matrixX = this.getImageX();
        float matrixY = this.getImageY();
        float scaledWidth = fullWidth * matrixScale;
        float scaledHeight = fullHeight * matrixScale;

        // The crop rect position relative to the displayed image.
        RectF cropRectOriF = new RectF();
        // Uses the rotated bounding box, so the extracted region contains the whole turned crop.
        // getBitmapApplyingCropParams later turns it back and trims it to the output.
        cropRectOriF.left = cropRect.left - matrixX;
        cropRectOriF.top = cropRect.top - matrixY;
        cropRectOriF.right = cropRectOriF.left + cropRect.width();
        cropRectOriF.bottom = cropRectOriF.top + cropRect.height();

        // Intersect the image margin region.
        RectF imgRectOriF = new RectF();
        // Keeps the region inside the displayed image, so the bitmap is never read outside its
        // bounds.
        imgRectOriF.left = (cropRectOriF.left < 0) ? 0 : cropRectOriF.left;
        imgRectOriF.top = (cropRectOriF.top < 0) ? 0 : cropRectOriF.top;
        imgRectOriF.right = (cropRectOriF.right > scaledWidth) ? scaledWidth : cropRectOriF.right;
        imgRectOriF.bottom = (cropRectOriF.bottom > scaledHeight) ? scaledHeight : cropRectOriF.bottom;

        // Convert to the real image scale crop rect.
        Rect cropRectOri = new Rect();
        // Divides by the display scale to get bitmap pixels, then clamps again because rounding
        // can step one pixel out. Example: scale 2, left 101 gives 50.5, which rounds to 51.
        cropRectOri.left = Math.max(0, Math.round(imgRectOriF.left / matrixScale));
        cropRectOri.top = Math.max(0, Math.round(imgRectOriF.top / matrixScale));
        cropRectOri.right = Math.min(fullWidth, Math.round(imgRectOriF.right / matrixScale));
        cropRectOri.bottom = Math.min(fullHeight, Math.round(imgRectOriF.bottom / matrixScale));

        // Removes small rounding differences, so a square crop yields an exactly square region.
        cropRectOri = correctImageCropRect(cropRectOri);

        Rect flipResultRect = new Rect(cropRectOri);
        // The displayed image is mirrored about its center, so the region is mirrored across the
        // bitmap. Example: width 1000, region 100..300 becomes 700..900.
        if (this.getImageFlipState() == FLIP_STATE_HORIZONTAL) {
            flipResultRect.left = fullWidth - cropRectOri.right;
            flipResultRect.right = fullWidth - cropRectOri.left;
        }
        else if (this.getImageFlipState() == FLIP_STATE_VERTICAL) {
            flipResultRect.top = fullHeight - cropRectOri.bottom;
            flipResultRect.bottom = fullHeight - cropRectOri.top;
        }
        return flipResultRect;
    }

    /**
     *  Crops a region from current loaded image.
     *  @param maxOutputSize
     *              The maximum size of output image.
     *  @returns
     *      Rendered bitmap, or null if current loaded image is null.
     */
    public Bitmap cropImage(int maxOutputSize) {
        if (this.image == null)  return null;
        final Rect cropImgRect = this.getCropRectOfImage();

        if (cropImgRect == null)  return null;

        final int left = cropImgRect.left;
        final int top = cropImgRect.top;
        final int width = cropImgRect.width();
        final int height = cropImgRect.height();

        Bitmap output = Bitmap.createBitmap(this.image, left, top, width, height);

        int outputWidth = maxOutputSize;
        int outputHeight = maxOutputSize;
        // The longer output side equals maxOutputSize. Example: 1000 at ratio 1.5 gives 1000x667;
        // at ratio 0.5 it gives 500x1000.
        if (this.getCropRatio() > 1) {
            outputHeight = Math.round(maxOutputSize / this.getCropRatio());
        }
        else {
            outputWidth = Math.round(maxOutputSize * this.getCropRatio());
        }

        Bitmap finalCropped = getBitmapApplyingCropParams(
                output,
                this.getImageRotation(),
                this.getImageFlipState(),
                this.cropBackgroundDrawable,
                outputWidth,
                outputHeight);

        // createBitmap can return the source bitmap itself. Recycling it then would destroy the
        // displayed image.
        if (output != finalCropped && output != this.image) {
            output.recycle();
        }
        return finalCropped;
    }


    /**
     *  Performs calculation to get a crop rect relative to original image.
     *  @param fileDir
     *              Path of the original image file.
     *  @returns
     *      Evaluated rect of specified original image that we need to crop,
     *          or null if current loaded image is null.
     */
    public Rect getCropRectOfOriginalImage(String fileDir) {
        if (this.image == null)  return null;

        Rect cropImgRect = this.getCropRectOfImage();

        if (cropImgRect == null)  return null;

        Rect loadedImageRect = new Rect(0, 0, this.image.getWidth(), this.image.getHeight());
        // Both rects go through the same transform, so loadedImgFullWidth is measured in the same
        // frame as cropImgRect.
        cropImgRect = CropUtil.transFormRectForReverseExifOrientation(cropImgRect, loadedImageRect, fileDir);
        loadedImageRect = CropUtil.transFormRectForReverseExifOrientation(loadedImageRect, loadedImageRect, fileDir);

        int loadedImgFullWidth = loadedImageRect.width();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false; // Not to scale, keep it the original size.
        options.inJustDecodeBounds = true; // We just want to get the Bitmap object info.
        // Reads only the file's dimensions into options; no pixels are decoded.
        BitmapFactory.decodeFile(fileDir, options);

        int originalImgWidth = options.outWidth;
        int originalImgHeight = options.outHeight;

        // Get factor of currently loaded image to the original image.
        float scaleFactor = ((float) originalImgWidth) / ((float) loadedImgFullWidth);

        Rect croppingRect = new Rect();

        // Scale the crop rect of the loaded image up to the original image.
        croppingRect.left = Math.max(0, Math.round(cropImgRect.left * scaleFactor));
        croppingRect.top = Math.max(0, Math.round(cropImgRect.top * scaleFactor));
        croppingRect.right = Math.min(originalImgWidth, Math.round(cropImgRect.right * scaleFactor));
        croppingRect.bottom = Math.min(originalImgHeight, Math.round(cropImgRect.bottom * scaleFactor));

        return correctImageCropRect(croppingRect);
    }

    /**
     *  Crops a region from original image.
     *  @returns
     *      Rendered bitmap from given original image, or null if current loaded image is null.
     *  @throws
     *      IOException, if the original image can't be decoded.
     */
    public Bitmap cropFromOriginalImage(String path, int maxOutputSize) throws IOException {
        Rect croppingRect = this.getCropRectOfOriginalImage(path);

        if (croppingRect == null)  return null;

        return cropImage(path,
                croppingRect,
                this.getImageRotation(),
                this.getImageFlipState(),
                this.getCropBackgroundDrawable(),
                this.getCropRatio(),
                maxOutputSize);
    }

    /**
     *  Static method that Crops an original image region.
     *  @param path
     *              Path of file.
     *  @param rect
     *              Rect of original image to crop.
     *  @param rotation
     *              Matches rotation of loaded image.
     *  @param flipState
     *              Matches flip state of loaded image.
     *  @param croppingBg
     *              Background drawable.
     *  @param cropRatio
     *              Crop ratio of the output image.
     *  @param maxOutputSize
     *              The length of the longer side of the output image.
     *  @returns
     *      Rendered bitmap.
     *  @throws
     *      IOException, if the original image can't be decoded.
     */
    public static Bitmap cropImage(
            String path,
            Rect rect,
            float rotation,
            int flipState,
            Drawable croppingBg,
            float cropRatio,
            int maxOutputSize)
            throws IOException {

        int outputWidth = maxOutputSize;
        int outputHeight = maxOutputSize;
        if (cropRatio > 1) {
            outputHeight = Math.round(maxOutputSize / cropRatio);
        }
        else {
            outputWidth = Math.round(maxOutputSize * cropRatio);
        }

        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false; // Not to scale, keep it the original size.
        // Without a positive maxOutputSize, the region is decoded at full resolution.
        if (maxOutputSize > 0) {
            // Subsample the region so that it isn't decoded much larger than the output.
            options.inSampleSize = CropUtil.calculateInSampleSize(rect.width(), rect.height(),
                    outputWidth, outputHeight);
        }
        Bitmap temp = decoder.decodeRegion(rect, options);

        // Apply the exif orientation to the decoded region.
        Bitmap output = CropUtil.applyExifOrientationToImage(temp, path);
        // Recycles the decoded region only when the orientation step produced a new bitmap.
        if (temp != output) {
            temp.recycle();
        }
        decoder.recycle();

        Bitmap result = getBitmapApplyingCropParams(
                output,
                rotation,
                flipState,
                croppingBg,
                outputWidth,
                outputHeight);

        if (output != result) {
            output.recycle();
        }
        return result;
    }

    private static Bitmap getBitmapApplyingCropParams(
            Bitmap originBitmap, // Must be the same dimension as we use from crop.
            float rotation,
            int flipState,
            Drawable croppingBg,
            int outputWidth,
            int outputHeight) {

        // originBitmap is centered on the output. The scale makes it match the output's rotated
        // bounding box, so after turning back, the crop fills the output. Example: output
        // 1000x1000 at 45 degrees gives a box of about 1414; a 707x707 source scales by 2.
        float cropTranslateX = outputWidth / 2f;
        float cropTranslateY = outputHeight / 2f;

        RectF tempResultRect = new RectF(0, 0, outputWidth, outputHeight);

        Matrix mat = new Matrix();
        mat.setRotate(rotation, cropTranslateX, cropTranslateY);

        mat.mapRect(tempResultRect);

        // Rescale output image if there is a rotation applied that makes the bitmap dimension changed.
        float rescaleCroppedImgRatioW = tempResultRect.width() / (float) originBitmap.getWidth();
        float rescaleCroppedImgRatioH = tempResultRect.height() / (float) originBitmap.getHeight();
        // The smaller ratio keeps the whole source inside the rotated box on both axes.
        float rescaleCroppedImgRatio = rescaleCroppedImgRatioW < rescaleCroppedImgRatioH ?
                rescaleCroppedImgRatioW : rescaleCroppedImgRatioH;

        RectF originBitmapRect = new RectF();
        originBitmapRect.left = cropTranslateX - originBitmap.getWidth() / 2f;
        originBitmapRect.top = cropTranslateY - originBitmap.getHeight() / 2f;
        originBitmapRect.right = cropTranslateX + originBitmap.getWidth() / 2f;
        originBitmapRect.bottom = cropTranslateY + originBitmap.getHeight() / 2f;

        Bitmap output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Draw background on our prepared canvas.
        if (croppingBg != null) {
            croppingBg.setBounds(0, 0, outputWidth, outputHeight);
            croppingBg.draw(canvas);
        }

        // Canvas transforms apply to drawing in reverse order: flip first, then scale, then
        // rotate. This matches the view, where the flip sits inside the rotation.
        canvas.rotate(rotation, cropTranslateX, cropTranslateY);

        canvas.scale(rescaleCroppedImgRatio, rescaleCroppedImgRatio, cropTranslateX, cropTranslateY);

        if (flipState == FLIP_STATE_HORIZONTAL) {
            canvas.scale(-1, 1, cropTranslateX, cropTranslateY);
        }
        else if (flipState == FLIP_STATE_VERTICAL) {
            canvas.scale(1, -1, cropTranslateX, cropTranslateY);
        }

        canvas.drawBitmap(originBitmap, null, originBitmapRect, paint);

        return output;
    }

    // Make a nearly square rect exactly square by trimming the longer side evenly.
    private static Rect correctImageCropRect(Rect inputRect) {
        Rect outCropRect = inputRect;
        int rectDiff = Math.abs(inputRect.width() - inputRect.height());
        // Only rects larger than 4x4 whose sides differ by 1 to 4 pixels are trimmed. The odd
        // pixel comes off the bottom or right. Example: 100x103 gives top +1, bottom -2, resulting
        // in 100x100.
        if (inputRect.width() > 4 && inputRect.height() > 4 && rectDiff != 0 && rectDiff <= 4) {
            float outLeft = inputRect.left;
            float outTop = inputRect.top;
            float outRight = inputRect.right;
            float outBottom = inputRect.bottom;

            if (inputRect.width() < inputRect.height()) {
                outTop += (rectDiff / 2);
                outBottom -= (rectDiff - (rectDiff / 2));
            }
            else {
                outLeft += (rectDiff / 2);
                outRight -= (rectDiff - (rectDiff / 2));
            }

            outCropRect = new Rect((int) outLeft, (int) outTop, (int) outRight, (int) outBottom);
        }
        return outCropRect;
    }

    /**
     * When the crop rect's covering mode change, we will call that method of the listener to inform user.
     */
    public interface CropRectCoveringModeChangeListener {
        /**
         * newMode and oldMode are MODE_CROP_RECT_COVERING_TRUE or _FALSE, with the new mode passed
         * first.
         */
        void onCropRectCoveringModeChange(int newMode, int oldMode);
    }
}
