/*
 * Converts density-independent pixels to whole pixels by scaling with the screen's densityDpi over
 * the 160 dpi baseline.
 */
package com.mellarix.photo.andromoji;

import android.content.Context;
import android.util.DisplayMetrics;

public class Helper {

    public static int convertDpToPixel(float dp, Context context) {
        // For example, 20 dp at 420 dpi is 20 × 2.625 = 52.5, which rounds to 53 px.
        return Math.round(dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
