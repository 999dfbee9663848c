/*
 * Converts a palette number and a colour id into a packed Android ARGB int. Each palette is a
 * switch that sets red, green and blue as fractions from 0 to 1. colorForFloatValues then scales
 * them and the alpha to 0..255 and hands them to Color.argb. getColor is the opaque shortcut and
 * runs through the same path with alpha 1.0.
 */
package com.mellarix.photo.photo_edit.Utils;

import android.graphics.Color;

public class ColorPicker {
    /**
     * Values passed as the type argument: COLOR_TYPE_1 selects the first switch, COLOR_TYPE_2 the
     * second, and any other number skips both and returns white.
     */
    public static final int COLOR_TYPE_1 = 1;
    public static final int COLOR_TYPE_2 = 2;
    public static final int ID_SPECIAL_1 = -2;
    public static final int ID_SPECIAL_2 = -1;

    /**
     * Opaque form: alpha 1.0 scales to 255, so the top byte of the result is always 0xFF.
     */
    public static int getColor(int id,int type) {
        return getColorWithAlpha( id, type,1.0f);
    }

    /**
     * Alpha should stay between 0 and 1 so that its rounded value fits the 0..255 range Color.argb
     * expects. Worked case: type 1, id 2, alpha 1.0 gives 0.898*255=228.99→229,
     * 0.306*255=78.03→78, 0.275*255=70.125→70, which is 0xFFE54E46.
     */
    public static int getColorWithAlpha(int id, int type, float alpha) {
        // unknown ids and types fall back to white
        float r = 1;
        float g = 1;
        float b = 1;

        // Ids are only meaningful inside their own palette: the same id can produce different
        // colours, or white, depending on type.
        if (type == COLOR_TYPE_1) {

            // The first palette covers ids 1 to 25 without gaps, so id 0 or id 26 here falls back
            // to white.
            switch (id) {
                case 1:
                    r = 0.075f;
                    g = 0.082f;
                    b = 0.086f;
                    break;
                case 2:
                    r = 0.898f;
                    g = 0.306f;
                    b = 0.275f;
                    break;
                case 3:
                    r = 0.91f;
                    g = 0.31f;
                    b = 0.616f;

                    break;
                case 4:
                    r = 0.949f;
                    g = 0.8f;
                    b = 0.82f;

                    break;
                case 5:
                    r = 0.855f;
                    g = 0.827f;
                    b = 0.929f;

                    break;
                case 6:
                    r = 0.576f;
                    g = 0.741f;
                    b = 0.357f;

                    break;
                case 7:
                    r = 0.82f;
                    g = 0.91f;
                    b = 0.255f;

                    break;
                case 8:
                    r = 0.361f;
                    g = 0.655f;
                    b = 0.576f;

                    break;
                case 9:
                    r = 0.18f;
                    g = 0.733f;
                    b = 0.667f;

                    break;
                case 10:
                    r = 0.78f;
                    g = 0.984f;
                    b = 0.812f;


                    break;
                case 11:
                    r = 0.141f;
                    g = 0.647f;
                    b = 0.906f;


                    break;
                case 12:
                    r = 0.498f;
                    g = 0.827f;
                    b = 0.98f;
                    break;
                case 13:
                    r = 0.82f;
                    g = 0.925f;
                    b = 0.965f;
                    break;
                case 14:
                    r = 0.902f;
                    g = 0.478f;
                    b = 0.333f;

                    break;
                case 15:
                    r = 0.902f;
                    g = 0.592f;
                    b = 0.302f;

                    break;
                case 16:
                    r = 0.922f;
                    g = 0.773f;
                    b = 0.337f;
                    break;
                case 17:
                    r = 0.961f;
                    g = 0.89f;
                    b = 0.404f;
                    break;
                case 18:
                    r = 0.271f;
                    g = 0.518f;
                    b = 0.667f;
                    break;
                case 19:
                    r = 0.189f;
                    g = 0.267f;
                    b = 0.471f;
                    break;
                case 20:
                    r = 0.329f;
                    g = 0.235f;
                    b = 0.58f;
                    break;
                case 21:
                    r = 0.518f;
                    g = 0.168f;
                    b = 0.671f;
                    break;
                case 22:
                    r = 0.404f;
                    g = 0.176f;
                    b = 0.169f;
                    break;
                case 23:
                    r = 0.31f;
                    g = 0.337f;
                    b = 0.392f;
                    break;
                case 24:
                    r = 0.561f;
                    g = 0.576f;
                    b = 0.608f;
                    break;
                case 25:
                    r = 0.808f;
                    g = 0.816f;
                    b = 0.827f;
                    break;

            }


        } else if (type == COLOR_TYPE_2) {

            // The second palette is sparse, with 16 ids between 0 and 25. Ids such as 1, 2, 3, 6
            // or 24 fall back to white. The cases are not in numeric order, which makes no
            // difference to a switch.
            switch (id) {
                // Id 0 here has the same components as id 1 in the first palette.
                case 0:
                    r = 0.075f;
                    g = 0.082f;
                    b = 0.086f;
                    break;
                case 4:
                    r = 0.898f;
                    g = 0.275f;
                    b = 0.357f;

                    break;
                case 5:
                    r = 0.439f;
                    g = 0.255f;
                    b = 0.937f;

                    break;
                case 7:
                    r = 0.141f;
                    g = 0.353f;
                    b = 0f;
                    break;
                case 10:
                    r = 0.133f;
                    g = 0.541f;
                    b = 0.196f;
                    break;
                case 12:
                    r = 0.071f;
                    g = 0.353f;
                    b = 0.49f;
                    break;
                case 13:
                    r = 0f;
                    g = 0.49f;
                    b = 0.675f;

                    break;
                case 14:
                    r = 0f;
                    g = 0.223f;
                    b = 0.325f;

                    break;
                case 17:
                    r = 0.2f;
                    g = 0.239f;
                    b = 0.047f;
                    break;
                case 20:
                    r = 0.941f;
                    g = 0.922f;
                    b = 1f;
                    break;
                case 25:
                    r = 0.357f;
                    g = 0.259f;
                    b = 0.388f;
                    break;
                case 18:
                    r = 0.898f;
                    g = 0.98f;
                    b = 1f;
                    break;
                case 19:
                    r = 0.913f;
                    g = 0.996f;
                    b = 1f;
                    break;
                case 22:
                    r = 1f;
                    g = 0.851f;
                    b = 0.557f;
                    break;
                case 23:
                    r = 1f;
                    g = 0.953f;
                    b = 0.769f;
                    break;
                case 16:
                    r = 0.282f;
                    g = 0.212f;
                    b = 0f;
                    break;

            }

        }

        // Every path reaches this line, including the white fallback, so the method never returns
        // without building a colour.
        return colorForFloatValues(alpha, r, g, b);
    }
    
    /**
     * Multiplies each fraction by 255 and rounds to the nearest int, with halves going up. For
     * example 0.5 becomes 127.5, then 128, while 0 and 1 map exactly to 0 and 255.
     */
    private static int colorForFloatValues(float alpha, float r, float g, float b) {

    int convertedAlpha255 = Math.round(alpha * 255);
    int convertedR255 = Math.round(r * 255);
    int convertedG255 = Math.round(g * 255);
    int convertedB255 = Math.round(b * 255);

    return Color.argb(convertedAlpha255, convertedR255, convertedG255, convertedB255);
}

}
