/*
 * Static helpers for views and geometry. They size and place views through their layout params and
 * coordinates, clip one rectangle to another in screen or float space, map percentages and values
 * between ranges, and build or copy arrays. Every method is independent of the others, except the
 * view-overlap method, which converts both views to screen rectangles and passes them to the
 * integer-rect version.
 */
package com.mellarix.photo.photo_edit.Utils;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class Helper {

    /**
     * The float sizes are truncated toward zero, so 10.9 becomes 10. requestLayout is needed for
     * the changed params to be measured and drawn.
     */
    public static void setViewsWidthHeight(View view, float width, float height) {
        view.getLayoutParams().width = (int) width;
        view.getLayoutParams().height = (int) height;
        view.requestLayout();
    }

    public static void setViewsXY(View view, float x, float y) {
        view.setX(x);
        view.setY(y);
    }

    /**
     * Centres using the layout-param sizes rather than the measured ones, so those params must
     * hold explicit pixel sizes. With width 100 and x 300, setX gets 250.
     */
    public static void setViewsCenterXY(View view, float x, float y) {
        view.setX(x - view.getLayoutParams().width / 2f);
        view.setY(y - view.getLayoutParams().height / 2f);
        view.requestLayout();
    }

    /**
     * Both views are converted to screen coordinates, so they can be compared even when they sit
     * in different parents.
     */
    public static Rect getVisibleRectOfViewInAnotherView(View viewToBeCheckedFor,View viewForCheckInto){
        int[] positionViewCheckInto = new int[2];
        viewForCheckInto.getLocationOnScreen(positionViewCheckInto);
        Rect rectCheckInto = new Rect(positionViewCheckInto[0], positionViewCheckInto[1], positionViewCheckInto[0] + viewForCheckInto.getWidth(), positionViewCheckInto[1] + viewForCheckInto.getHeight());

        int[] positionViewCheckFor = new int[2];
        viewToBeCheckedFor.getLocationOnScreen(positionViewCheckFor);
        Rect rectCheckFor = new Rect(positionViewCheckFor[0], positionViewCheckFor[1], positionViewCheckFor[0] + viewToBeCheckedFor.getWidth(), positionViewCheckFor[1] + viewToBeCheckedFor.getHeight());

        return Helper.getVisibleRectOfARectInAnotherRect(rectCheckFor, rectCheckInto);
    }

    /**
     * With no overlap, an empty Rect of 0,0,0,0 comes back. For example, (0,0,10,10) against
     * (5,5,20,20) gives (5,5,10,10).
     */
    public static Rect getVisibleRectOfARectInAnotherRect(Rect rectToBeCheckedFor,Rect rectForCheckInto){
        Rect rectCheckForWithinRectCheckInto = new Rect();
        // touching edges count as overlapping
        if (rectToBeCheckedFor.left <= rectForCheckInto.right && rectToBeCheckedFor.top <= rectForCheckInto.bottom
                && rectToBeCheckedFor.right >= rectForCheckInto.left && rectToBeCheckedFor.bottom >= rectForCheckInto.top) {
            rectCheckForWithinRectCheckInto.set(Math.max(rectToBeCheckedFor.left, rectForCheckInto.left), Math.max(rectToBeCheckedFor.top, rectForCheckInto.top),
                    Math.min(rectToBeCheckedFor.right, rectForCheckInto.right), Math.min(rectToBeCheckedFor.bottom, rectForCheckInto.bottom)
            );
        }
        return rectCheckForWithinRectCheckInto;
    }

    /**
     * RectF.intersect overwrites rectF1 with the overlap when they intersect, so the caller's
     * first rectangle changes. Without overlap, an empty RectF comes back.
     */
    public static RectF getIntersectionRect(RectF rectF1, RectF rectF2){
        RectF intersectionRect = new RectF();
        if (rectF1.intersect(rectF2)) {
            intersectionRect.set(Math.max(rectF1.left, rectF2.left), Math.max(rectF1.top, rectF2.top),
                    Math.min(rectF1.right, rectF2.right), Math.min(rectF1.bottom, rectF2.bottom)
            );
        }
        return intersectionRect;
    }

    /**
     * Follows a cosine curve that starts and ends slowly. Percent 0 gives cos(π)/2+0.5=0, percent
     * 0.5 gives 0.5, and percent 1 gives 1.
     */
    public static float getPositionWithAccelerateDecelerateInterpolation(float percent) {
        return (float) Math.cos((percent + 1) * Math.PI) / 2.0f + 0.5f;
    }


    /**
     * Negative bounds are clamped to 0 and reversed bounds are swapped, and both ends are
     * included. (5,3) gives [3,4,5], and (2,-2) gives [0,1,2].
     */
    public static int[] getFlexibleTextSizeArray(int max, int min) {
        if (max < 0)
            max = 0;
        if (min < 0)
            min = 0;

        if (min > max) {
            int temp = min;
            min = max;
            max = temp;
        }

        int[] array = new int[(max - min) + 1];
        for (int i = 0; i < array.length; i++) {
            array[i] = min + i;
        }
        return array;
    }

    public static int[] getFlexibleTextSizeArray(int max) {
        return getFlexibleTextSizeArray(max, 0);
    }


    /**
     * Copies as many elements as the target holds. The source must be at least that long, or an
     * ArrayIndexOutOfBoundsException is thrown. The same holds for the String and float versions
     * below.
     */
    public static void setArrayValuesFromAnotherArray(int[] arrayWillBeFilled, int[] arrayFilling) {
        for (int i = 0; i < arrayWillBeFilled.length; i++) {
            arrayWillBeFilled[i] = arrayFilling[i];
        }
    }

    public static void setArrayValuesFromAnotherArray(String[] arrayWillBeFilled, String[] arrayFilling) {
        for (int i = 0; i < arrayWillBeFilled.length; i++) {
            arrayWillBeFilled[i] = arrayFilling[i];
        }
    }

    public static void setArrayValuesFromAnotherArray(float[] arrayWillBeFilled, float[] arrayFilling) {
        for (int i = 0; i < arrayWillBeFilled.length; i++) {
            arrayWillBeFilled[i] = arrayFilling[i];
        }
    }

    /**
     * Linear interpolation: min 10, max 20 and percent 0.25 give 12.5. A percent outside 0..1
     * extrapolates past the bounds.
     */
    public static float getCurrentValue(float minValue, float maxValue, float currentPercent) {
        return minValue + (currentPercent * (maxValue - minValue));
    }

    /**
     * Maps value 5 from 0..10 onto 100..200 as 150. When max equals min, the float division gives
     * infinity or NaN rather than throwing.
     */
    public static float mapValueToNewRange(float value, float min, float max, float newMin, float newMax) {
        return newMin + ((value - min) * ((newMax - newMin) / ((max) - (min))));
    }
}
