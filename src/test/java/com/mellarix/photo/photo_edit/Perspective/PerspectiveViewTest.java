package com.mellarix.photo.photo_edit.Perspective;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PerspectiveViewTest {

    /** Corners top-left, bottom-left, bottom-right, top-right of rect warped by h, v. */
    public static float[] corners(RectF rect, float h, float v) throws Exception {
        Method m = PerspectiveView.class.getDeclaredMethod("determinePerspectivePoints", RectF.class, float.class, float.class);
        m.setAccessible(true);
        return (float[]) m.invoke(null, rect, h, v);
    }

    /** Corners of a 400x200 image warped by h, v. */
    private static float[] corners(float h, float v) throws Exception {
        return corners(new RectF(0, 0, 400, 200), h, v);
    }

    @Test
    public void keystoneMovesTheEdgeOfItsSign() throws Exception {
        assertArrayEquals(new float[]{0, 0, 0, 200, 400, 200, 400, 0}, corners(0, 0), 0);
        // horizontal: 10% of the width stretches the right (positive) or left (negative) edge
        assertArrayEquals(new float[]{0, 0, 0, 200, 420, 240, 420, -40}, corners(0.1f, 0), 1e-4f);
        assertArrayEquals(new float[]{-20, -40, -20, 240, 400, 200, 400, 0}, corners(-0.1f, 0), 1e-4f);
        // vertical: 10% of the height widens the top (positive) or bottom (negative) edge
        assertArrayEquals(new float[]{-20, -10, 0, 200, 400, 200, 420, -10}, corners(0, 0.1f), 1e-4f);
        assertArrayEquals(new float[]{0, 0, -20, 210, 420, 210, 400, 0}, corners(0, -0.1f), 1e-4f);
        // both add up
        assertArrayEquals(new float[]{-20, -10, 0, 200, 420, 240, 440, -50}, corners(0.1f, 0.1f), 1e-4f);
    }
}
