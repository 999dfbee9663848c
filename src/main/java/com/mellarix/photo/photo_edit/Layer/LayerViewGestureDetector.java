/*
 * Turns raw touch events into editing callbacks: first-pointer down, second-pointer down, drag
 * delta, pinch scale factor, rotation delta and release. Each event goes to the platform
 * GestureDetector, the ScaleGestureDetector and a RotationGestureDetector in that order. The down
 * callbacks fire before the detectors see the event and onUp fires after, so a listener can set up
 * state before any movement callbacks and clear it last. firstTouchDownPoint holds where the
 * gesture's first pointer went down and is null between gestures.
 */
package com.mellarix.photo.photo_edit.Layer;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.mellarix.photo.photo_edit.Genaral.RotationGestureDetector;

public class LayerViewGestureDetector {

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private RotationGestureDetector rotationGestureDetector;
    private Listener listener;
    /**
     * Set on ACTION_DOWN and cleared on up or cancel, so callers outside a gesture get null.
     */
    private PointF firstTouchDownPoint;

    public LayerViewGestureDetector(Context context, Listener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GeneralGestureDetector());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        rotationGestureDetector = new RotationGestureDetector(new RotationListener());
    }

    public PointF getFirstTouchDownPoint() {
        return firstTouchDownPoint;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public void onTouchEvent(MotionEvent event){
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
            firstTouchDownPoint = new PointF(event.getX(), event.getY());
            if(listener != null){
                listener.onDown(event.getX(), event.getY());
            }
        }

        if(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
            if(listener != null){
                // The action index picks the pointer that just went down; its coordinates are read
                // through its id.
                int pointerId = event.getPointerId(event.getActionIndex());
                float xDownPointer2 = event.getX(event.findPointerIndex(pointerId));
                float yDownPointer2 = event.getY(event.findPointerIndex(pointerId));
                listener.onDownSecond(xDownPointer2, yDownPointer2);
            }
        }

        gestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
        rotationGestureDetector.onTouchEvent(event);

        // Cancel is treated like up, so the listener always gets a closing onUp and the stored
        // down point is dropped.
        if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL){
            if(listener != null){
                listener.onUp(event.getX(), event.getY());
            }
            firstTouchDownPoint = null;
        }
    }

    public interface Listener{

        void onDown(float x, float y);

        void onDownSecond(float x, float y);

        void onUp(float x, float y);

        void onScroll(float distanceX, float distanceY);

        void onScale(float scale);

        void onRotate(float angleAdd);

    }

    private class GeneralGestureDetector extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(listener != null){
                // GestureDetector reports previous minus current position, so negating gives
                // movement in the finger's direction, e.g. a 10 px move right arrives as +10.
                listener.onScroll(-distanceX, -distanceY);
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(listener != null){
                // This is the span ratio since the previous scale event, so the listener
                // multiplies it into the running scale.
                listener.onScale(detector.getScaleFactor());
            }
            return true;
        }

    }

    private class RotationListener implements RotationGestureDetector.OnRotationGestureListener{

        @Override
        public void OnRotation(RotationGestureDetector rotationDetector, float angle) {
            if(listener != null){
                // The angle is negated before being passed on as the amount to add to the current
                // rotation.
                listener.onRotate(-angle);
            }
        }

    }

}
