/*
 * Feeds each touch event to both a platform GestureDetector and a ScaleGestureDetector, and
 * forwards their callbacks to one GestureListener using plain coordinates, distances, velocities
 * and scale factors. The listener is optional; without one, events are still consumed and simply
 * go nowhere.
 */
package com.mellarix.photo.photo_edit.Crop;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class CropGestureDetector {
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureListener gestureListener;

    public CropGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GeneralGestureDetector());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Both detectors see every event, so a two-finger gesture can report scale and scroll in the
     * same stream.
     */
    public void onTouchEvent(MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        scaleGestureDetector.onTouchEvent(motionEvent);
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (gestureListener != null)
                gestureListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            // Returning true makes ScaleGestureDetector treat the event as handled and take the
            // current span as the new baseline. Each reported factor is then relative to the
            // previous event rather than to the start of the pinch.
            return true;
        }
    }

    private class GeneralGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (gestureListener != null)
                gestureListener.onDown(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (gestureListener != null)
                gestureListener.onDoubleTap(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector reports distance as previous minus current position. Negating it
            // gives the movement in the finger's direction, so a finger moving 10 px right arrives
            // as onScroll(10, 0).
            if (gestureListener != null)
                gestureListener.onScroll(-distanceX, -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (gestureListener != null)
                gestureListener.onFling(velocityX, velocityY);
            return true;
        }
    }

    /**
     * Receives gesture callbacks in view-local coordinates, with scroll distance already in the
     * finger's direction.
     */
    public interface GestureListener {
        void onDown(float x, float y);

        void onDoubleTap(float x, float y);

        void onScroll(float distanceX, float distanceY);

        void onFling(float velocityX, float velocityY);

        void onScale(float scaleFactor, float x, float y);
    }
}
