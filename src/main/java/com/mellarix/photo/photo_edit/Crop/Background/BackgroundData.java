/*
 * Maps a background category and an index within it to a ready-to-draw Drawable. The result is a
 * solid colour from a fixed table of 27 ARGB values, one of 8 fixed gradients, or a blur of a
 * caller-supplied bitmap at one of 3 radii. getCount gives the item count for each category, and
 * getDrawable dispatches on the category to the matching builder and then sets the drawable's
 * bounds. Every method is static and nothing is kept between calls. Each blur is computed on its
 * own call through a RenderScriptFilter that is created and destroyed inside that call.
 */
package com.mellarix.photo.photo_edit.Crop.Background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.mellarix.photo.photo_edit.PhotoFilter.RenderScriptFilter;

/**
 * Indexes that callers pass run from 0 to getCount(type) - 1, so the getNumberOf counts below have
 * to stay in step with the switch tables they describe.
 */
public class BackgroundData {

    /**
     * BLUR is reached through the else branch, so a null type, or any type that is neither COLOR
     * nor GRADIENT, is counted as BLUR and gives 3.
     */
    public static int getCount(BackgroundType backgroundType) {
        if (backgroundType == BackgroundType.COLOR) {
            return getNumberOfColors();
        } else if (backgroundType == BackgroundType.GRADIENT) {
            return getNumberOfGradients();
        } else {
            return getNumberOfBlurs();
        }
    }

    /**
     * Passes width and height of 0, so the returned drawable has empty bounds; a caller that draws
     * it must set bounds itself or use the sized overload.
     */
    public static Drawable getDrawable(BackgroundType type, int position, Bitmap bitmapForBlur,
                                       Context context) {
        return getDrawable(type, position, 0, 0, bitmapForBlur, context);
    }

    /**
     * Dispatches the same way as getCount, so a null or BLUR type builds a blurred drawable from
     * bitmapForBlur. Bounds are always set to (0, 0, width, height) on the result, which decides
     * the drawn area whatever intrinsic size the drawable has.
     */
    public static Drawable getDrawable(BackgroundType type, int position,
                                       int width, int height,
                                       Bitmap bitmapForBlur, Context context) {
        Drawable drawable;
        if (type == BackgroundType.COLOR) {
            drawable = getColorDrawable(position);
        } else if (type == BackgroundType.GRADIENT) {
            drawable = getGradientDrawable(position);
        } else {
            drawable = getBlurredDrawable(position, bitmapForBlur, context);
        }
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * Returns the packed ARGB int for a palette index. Each channel is written in thousandths and
     * scaled to 0..255 by colorForFloatValues, and alpha stays 1 for every entry except index 0.
     */
    public static int getColor(int index) {
        float alpha = 1f;
        float red = 0f;
        float green = 0f;
        float blue = 0f;
        switch (index) {
            case 0:
                // Index 0 is the only entry with zero alpha, so it yields a fully transparent
                // colour.
                alpha = 0f;
                red = 0f;
                green = 0f;
                blue = 0f;
                break;
            case 1:
                red = 1f;
                green = 1f;
                blue = 1f;
                break;
            case 2:
                // The division is done in float, so 75f / 1000f is 0.075, and colorForFloatValues
                // turns it into Math.round(255 × 0.075) = Math.round(19.125) = 19.
                red = 75f / 1000f;
                green = 82f / 1000f;
                blue = 86f / 1000f;
                break;
            case 3:
                red = 898f / 1000f;
                green = 306f / 1000f;
                blue = 275f / 1000f;
                break;
            case 4:
                red = 910f / 1000f;
                green = 310f / 1000f;
                blue = 616f / 1000f;
                break;
            case 5:
                red = 949f / 1000f;
                green = 800f / 1000f;
                blue = 820f / 1000f;
                break;
            case 6:
                red = 855f / 1000f;
                green = 827f / 1000f;
                blue = 929f / 1000f;
                break;
            case 7:
                red = 576f / 1000f;
                green = 741f / 1000f;
                blue = 357f / 1000f;
                break;
            case 8:
                red = 820f / 1000f;
                green = 910f / 1000f;
                blue = 255f / 1000f;
                break;
            case 9:
                red = 361f / 1000f;
                green = 655f / 1000f;
                blue = 576f / 1000f;
                break;
            case 10:
                red = 180f / 1000f;
                green = 733f / 1000f;
                blue = 667f / 1000f;
                break;
            case 11:
                red = 780f / 1000f;
                green = 984f / 1000f;
                blue = 812f / 1000f;
                break;
            case 12:
                red = 141f / 1000f;
                green = 647f / 1000f;
                blue = 906f / 1000f;
                break;
            case 13:
                red = 498f / 1000f;
                green = 827f / 1000f;
                blue = 980f / 1000f;
                break;
            case 14:
                red = 820f / 1000f;
                green = 925f / 1000f;
                blue = 965f / 1000f;
                break;
            case 15:
                red = 902f / 1000f;
                green = 478f / 1000f;
                blue = 333f / 1000f;
                break;
            case 16:
                red = 902f / 1000f;
                green = 592f / 1000f;
                blue = 302f / 1000f;
                break;
            case 17:
                red = 922f / 1000f;
                green = 773f / 1000f;
                blue = 337f / 1000f;
                break;
            case 18:
                red = 961f / 1000f;
                green = 890f / 1000f;
                blue = 404f / 1000f;
                break;
            case 19:
                red = 271f / 1000f;
                green = 518f / 1000f;
                blue = 667f / 1000f;
                break;
            case 20:
                red = 189f / 1000f;
                green = 267f / 1000f;
                blue = 471f / 1000f;
                break;
            case 21:
                red = 329f / 1000f;
                green = 235f / 1000f;
                blue = 580f / 1000f;
                break;
            case 22:
                red = 518f / 1000f;
                green = 168f / 1000f;
                blue = 671f / 1000f;
                break;
            case 23:
                red = 404f / 1000f;
                green = 176f / 1000f;
                blue = 169f / 1000f;
                break;
            case 24:
                red = 310f / 1000f;
                green = 337f / 1000f;
                blue = 392f / 1000f;
                break;
            case 25:
                red = 561f / 1000f;
                green = 576f / 1000f;
                blue = 608f / 1000f;
                break;
            case 26:
                red = 808f / 1000f;
                green = 816f / 1000f;
                blue = 827f / 1000f;
                break;
            // Indexes outside 0..26 return 0 directly and skip colorForFloatValues. As ARGB, 0 is
            // the same transparent value that index 0 produces.
            default:
                return 0;
        }

        return colorForFloatValues(alpha, red, green, blue);
    }

    /**
     * Scales each 0..1 component by 255 and rounds to the nearest integer, so 1f gives 255 and
     * 0.898f gives Math.round(228.99) = 229.
     */
    private static int colorForFloatValues(float alpha, float red, float green, float blue) {
        return Color.argb(Math.round(255 * alpha), Math.round(255 * red), Math.round(255 * green), Math.round(255 * blue));
    }

    /**
     * A ColorDrawable has no intrinsic size, so the bounds set in getDrawable decide how large it
     * paints.
     */
    public static ColorDrawable getColorDrawable(int colorIndex) {
        return new ColorDrawable(getColor(colorIndex));
    }

    /**
     * Builds one of 8 linear gradients with two or three stops. The Orientation gives the
     * direction the colour list runs; TR_BL, for example, starts the first colour at the top-right
     * corner. Indexes outside 0..7 fall to the default, which reuses index 0's colours but runs
     * bottom-left to top-right instead of top-right to bottom-left.
     */
    public static GradientDrawable getGradientDrawable(int gradientIndex) {
        int[] colors;
        GradientDrawable.Orientation orientation;
        switch (gradientIndex) {
            case 0:
                colors = parseColors("#F75C50", "#FFFF00");
                orientation = GradientDrawable.Orientation.TR_BL;
                break;
            case 1:
                colors = parseColors("#172851", "#0782BC", "#70C4D8");
                orientation = GradientDrawable.Orientation.TR_BL;
                break;
            case 2:
                colors = parseColors("#A25EA6", "#3F9DD7");
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case 3:
                colors = parseColors("#65BC46", "#F3ED70");
                orientation = GradientDrawable.Orientation.TR_BL;
                break;
            case 4:
                colors = parseColors("#FF6F71", "#0F387D");
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case 5:
                colors = parseColors("#FFAC1B", "#E10B90");
                orientation = GradientDrawable.Orientation.BL_TR;
                break;
            case 6:
                colors = parseColors("#9FD3E4", "#FF7FE2");
                orientation = GradientDrawable.Orientation.BL_TR;
                break;
            case 7:
                colors = parseColors("#FF7F18", "#FF1364", "#580DBF");
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            default:
                colors = parseColors("#F75C50", "#FFFF00");
                orientation = GradientDrawable.Orientation.BL_TR;
                break;
        }
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
        // Gives the gradient a 100×100 intrinsic size, but getDrawable's setBounds still decides
        // the area it is drawn into.
        gradientDrawable.setSize(100, 100);

        return gradientDrawable;
    }

    /**
     * Converts the hex strings in order, so the array has one colour per argument in the same
     * position. Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    private static int[] parseColors(String... colors) {
        int[] colorsArray = new int[colors.length];
        for (int i = 0; i < colorsArray.length; i++) {
            colorsArray[i] = Color.parseColor(colors[i]);
        }

        return colorsArray;
    }

    /**
     * Blurs bitmapForBlur with the radius for blurPosition and wraps the result with the context's
     * resources so that it is density-aware. A fresh RenderScriptFilter is created for this single
     * call and destroyed before returning, so none is shared between calls.
     */
    public static BitmapDrawable getBlurredDrawable(int blurPosition,
                                                    Bitmap bitmapForBlur,
                                                    Context context) {
        RenderScriptFilter renderScriptFilter = new RenderScriptFilter(context);

        Bitmap bitmap =
                renderScriptFilter.getBlurredBitmap(bitmapForBlur, getBlurRadius(blurPosition));

        renderScriptFilter.destroy();
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Positions 0, 1 and 2 map to radii 10, 15 and 20; any other position falls through and
     * returns 0.
     */
    public static float getBlurRadius(int position) {
        switch (position) {
            case 0:
                return 10f;
            case 1:
                return 15f;
            case 2:
                return 20f;
        }
        return 0;
    }

    /**
     * Equals the number of cases in getBlurRadius.
     */
    public static int getNumberOfBlurs() {
        return 3;
    }

    /**
     * Covers cases 0 through 26 of getColor.
     */
    public static int getNumberOfColors() {
        return 27;
    }

    /**
     * Covers cases 0 through 7 of getGradientDrawable; the default branch is not counted as an
     * item.
     */
    public static int getNumberOfGradients() {
        return 8;
    }

    /**
     * Declaration order matters: BackgroundSelector uses each ordinal as the tab and pager page
     * index, so COLOR is page 0, GRADIENT is page 1 and BLUR is page 2.
     */
    public enum BackgroundType {
        COLOR, GRADIENT, BLUR
    }

}
