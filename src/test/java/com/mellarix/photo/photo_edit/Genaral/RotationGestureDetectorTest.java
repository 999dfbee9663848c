/*
 * Feeds a rotation detector hand-built two-finger touch events and checks the angle it reports on
 * each move. The event helper keeps the first finger at (200, 200) and puts a second finger 100 px
 * away at a chosen angle. The listener appends each reported angle to a list, which is compared at
 * the end with the expected turn per move.
 */
package com.mellarix.photo.photo_edit.Genaral;

import static org.junit.Assert.assertArrayEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationGestureDetectorTest {

    @Test
    public void reportsTheTurnSinceTheLastMoveCounterClockwisePositive() {
        List<Float> turns = new ArrayList<>();
        RotationGestureDetector detector = new RotationGestureDetector((d, angle) -> turns.add(angle));
        // Pointer index 1 goes into the action's index bits, so the pointer-down and pointer-up
        // actions name the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 0));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 45));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 170));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 190));  // across the half turn: 20 more, not 340 back
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE));
        float[] got = new float[turns.size()];
        for (int i = 0; i < got.length; i++) got[i] = turns.get(i);
        // Traced from the angles: 0 to 45 gives 45, 45 to 170 gives 125, 170 to 190 gives 20, and
        // 190 to 100 gives -90. The pointer down, the pointer up and the one-finger move after it
        // add no entries.
        assertArrayEquals(new float[]{45, 125, 20, -90}, got, 0.01f);
    }

    /** The first finger at (200, 200); a second one 100 px away at the given angle (screen y grows down). */
    private static MotionEvent event(int action, double... secondAngle) {
        int n = 1 + secondAngle.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200;
            coords[i].y = 200;
        }
        if (n == 2) {
            coords[1].x += (float) (100 * Math.cos(Math.toRadians(secondAngle[0])));
            // Subtracted because screen y grows downward, so a larger angle turns the finger
            // counter-clockwise as seen on screen.
            coords[1].y -= (float) (100 * Math.sin(Math.toRadians(secondAngle[0])));
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
