/*
 * Converts density-independent pixels to whole screen pixels for the current display.
 */
package com.mellarix.android.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Helper {
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over 160, so 50dp on a 480 dpi screen is 50 * 3 = 150 px before
        // rounding.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }
}
