/*
 * Tracks pointer ids rather than indices, since indices shift as fingers go down and up, and looks
 * them up again in each event. The last angle is kept in previousAngle, so the reported steps add
 * up to the total turn. Each step is wrapped into the range of ±180. Nothing is reported until a
 * second pointer is down.
 */
package com.mellarix.photo.photo_edit.Genaral;

import android.view.MotionEvent;

/**
 * Follows the first two pointers down and reports, on each move, how far the line between them
 * has turned since the previous event, in degrees, counter-clockwise positive.
 */
public class RotationGestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    private OnRotationGestureListener listener;
    private int pointerId1 = INVALID_POINTER_ID, pointerId2 = INVALID_POINTER_ID;
    private float previousAngle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerId1 = event.getPointerId(0);
                // A new gesture forgets any second pointer from before.
                pointerId2 = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Third and later fingers are ignored.
                if (pointerId2 == INVALID_POINTER_ID) {
                    pointerId2 = event.getPointerId(event.getActionIndex());
                    // Baseline, so the first move reports only the turn made since this finger
                    // landed.
                    previousAngle = getAngle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerId1 != INVALID_POINTER_ID && pointerId2 != INVALID_POINTER_ID) {
                    float angle = getAngle(event);
                    float delta = angle - previousAngle;
                    // Wraps across the ±180 seam: going from 170 to -170 gives a raw -340, which
                    // becomes 20.
                    if (delta > 180) delta -= 360;
                    else if (delta < -180) delta += 360;
                    previousAngle = angle;
                    if (listener != null) listener.OnRotation(this, delta);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int id = event.getPointerId(event.getActionIndex());
                if (id == pointerId1) {
                    // When the first finger lifts, the second takes its place. Rotation stops
                    // until another finger lands and sets a new baseline.
                    pointerId1 = pointerId2;
                    pointerId2 = INVALID_POINTER_ID;
                } else if (id == pointerId2) {
                    pointerId2 = INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pointerId1 = INVALID_POINTER_ID;
                pointerId2 = INVALID_POINTER_ID;
                break;
        }
        // Every event is consumed, whatever its action.
        return true;
    }

    private float getAngle(MotionEvent event) {
        int index1 = event.findPointerIndex(pointerId1);
        int index2 = event.findPointerIndex(pointerId2);
        // If either pointer is missing from the event, the previous angle is returned, so the step
        // is 0.
        if (index1 < 0 || index2 < 0) return previousAngle;
        // Screen y grows downwards, so the sign is flipped to make counter-clockwise positive.
        return (float) -Math.toDegrees(Math.atan2(event.getY(index2) - event.getY(index1), event.getX(index2) - event.getX(index1)));
    }

    public interface OnRotationGestureListener {
        /**
         * angle is this step's turn in degrees, not the total.
         */
        void OnRotation(RotationGestureDetector d, float angle);
    }
}
