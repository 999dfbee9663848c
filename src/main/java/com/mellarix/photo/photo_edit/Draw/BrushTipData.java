/*
 * A static catalogue that pairs the entries of two brush pickers with the code that builds each
 * brush. getBrushTipItems and getBrush cover the plain brushes, whose ids 0 to 4 equal their list
 * positions. getMagicBrushTipItems and getMagicBrush cover the magic brushes, whose ids follow a
 * different order from their list, so the id stored in each item, not its index, is the key to
 * pass. getMagicBrush builds a MagicShape or a MagicDrawable from drawable resources and needs a
 * Context to load them.
 */
package com.mellarix.photo.photo_edit.Draw;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mellarix.photo.photo_edit.Draw.Brush.Brush;
import com.mellarix.photo.photo_edit.Draw.Brush.MagicDrawable;
import com.mellarix.photo.photo_edit.Draw.Brush.MagicShape;
import com.mellarix.photo.photo_edit.Draw.Brush.MultipleLines;
import com.mellarix.photo.photo_edit.Draw.Brush.SimplePen;
import com.mellarix.photo.photo_edit.Draw.Brush.Spray;
import com.mellarix.photo.photo_edit.Draw.Brush.Strip;
import com.mellarix.photo.photo_edit.R;

import java.util.ArrayList;
import java.util.List;

public class BrushTipData {

    /**
     * This is the id of the purchase entry at the end of the magic list; it matches no case, so
     * getMagicBrush gives MagicDrawable(null) for it.
     */
    public static final int PREMIUM_PURCHASE_BUTTON_ID = -1001;

    // Brush Tips List
    public static List<BrushTipItem> getBrushTipItems() {
        // Positions in this list equal the ids, and each id has a matching case in getBrush.
        List<BrushTipItem> items = new ArrayList<>();
        items.add(new BrushTipItem(0, "Simple Pen", R.drawable.brush_tip_icon_simple_pen));
        items.add(new BrushTipItem(1, "Multiple Lines", R.drawable.brush_tip_icon_multiple_lines));
        items.add(new BrushTipItem(2, "Strip - Vertical", R.drawable.brush_tip_icon_strip_vertical));
        items.add(new BrushTipItem(3, "Strip - Horizontal", R.drawable.brush_tip_icon_strip_horizontal));
        items.add(new BrushTipItem(4, "Spray", R.drawable.brush_tip_icon_spray));
        return items;
    }

    /**
     * A new brush is created on each call, and an id without a case gives null.
     */
    public static Brush getBrush(int id) {
        switch (id) {
            case 0:
                return new SimplePen();
            case 1:
                return new MultipleLines();
            case 2:
                // Ids 2 and 3 share the Strip class and differ only in its direction constant.
                return new Strip(Strip.STRIP_TYPE_VERTICAL);
            case 3:
                return new Strip(Strip.STRIP_TYPE_HORIZONTAL);
            case 4:
                return new Spray();
        }
        return null;
    }

    public static List<BrushTipItem> getMagicBrushTipItems() {
        // The list order groups entries by theme, so the ids run 0, 6, 5, 2, 3, 1, 4, 7, 9, 8, 10,
        // 11 and then the purchase id; entries built with the four-argument constructor are
        // flagged paid.
        List<BrushTipItem> items = new ArrayList<>();
        items.add(new BrushTipItem(0, "Love1", R.drawable.brush_tip_icon_magic_love));
        items.add(new BrushTipItem(6, "Love2", R.drawable.particle_love_1, true));
        items.add(new BrushTipItem(5, "Love3", R.drawable.particle_heart2_1));

        items.add(new BrushTipItem(2, "Star1", R.drawable.particle_star_1, true));
        items.add(new BrushTipItem(3, "Star2", R.drawable.particle_star3_1));

        items.add(new BrushTipItem(1, "Petal", R.drawable.particle_petals_1, true));
        items.add(new BrushTipItem(4, "Bubble", R.drawable.particle_bubble_1));

        items.add(new BrushTipItem(7, "Autumn", R.drawable.particle_autumn_1, true));

        items.add(new BrushTipItem(9, "Emo", R.drawable.particle_emo_1));

        items.add(new BrushTipItem(8, "Snowflake", R.drawable.particle_snowflake_1, true));

        items.add(new BrushTipItem(10, "Confetti", R.drawable.particle_confetti_1));

        items.add(new BrushTipItem(11, "Blissful", R.drawable.particle_blissful_1));

        items.add(new BrushTipItem(PREMIUM_PURCHASE_BUTTON_ID, "Premium", R.drawable.premium_feature_icon));
        return items;
    }

    /**
     * Each case maps an id from getMagicBrushTipItems to its particle images: 1 Petal, 2 Star1, 3
     * Star2, 4 Bubble, 5 Love3, 6 Love2, 7 Autumn, 8 Snowflake, 9 Emo, 10 Confetti, 11 Blissful.
     * The images are loaded from resources again on every call.
     */
    public static Brush getMagicBrush(int id, Context context) {
        switch (id) {
            case 0:
                // Id 0, the Love1 entry, is the only one drawn as a shape rather than from images.
                return new MagicShape();
            case 1: {
                // Each array is sized to exactly the number of images loaded into it, so no slot
                // is left null.
                Drawable[] list = new Drawable[3];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_petals_img_1_16);
                list[1] =  context.getResources().getDrawable(R.drawable.aep_petals_img_1_38);
                list[2] =  context.getResources().getDrawable(R.drawable.aep_petals_img_9);
                return new MagicDrawable(list);
            }
            case 2: {
                Drawable[] list = new Drawable[5];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_star_img_9);
                list[1] =  context.getResources().getDrawable(R.drawable.aep_star_img_10);
                list[2] =  context.getResources().getDrawable(R.drawable.aep_star_img_11);
                list[3] =  context.getResources().getDrawable(R.drawable.aep_star_img_13);
                list[4] =  context.getResources().getDrawable(R.drawable.aep_star_img_14);
                return new MagicDrawable(list);
            }
            case 3: {
                Drawable[] list = new Drawable[2];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_star3_img_1);
                list[1] =  context.getResources().getDrawable(R.drawable.aep_star3_img_2);
                return new MagicDrawable(list);
            }
            case 4: {
                Drawable[] list = new Drawable[7];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_bubble_img_1);
                list[1] =  context.getResources().getDrawable(R.drawable.aep_bubble_img_2);
                list[2] =  context.getResources().getDrawable(R.drawable.aep_bubble_img_6);
                list[3] =  context.getResources().getDrawable(R.drawable.aep_bubble_img_8);
                list[4] =  context.getResources().getDrawable(R.drawable.aep_bubble_img_glow_2);
                list[5] =  context.getResources().getDrawable(R.drawable.aep_bubble_img_glow_3);
                list[6] =  context.getResources().getDrawable(R.drawable.aep_bubble_img_glow_6);
                return new MagicDrawable(list);
            }
            case 5: {
                Drawable[] list = new Drawable[2];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_heart_2_img_pink);
                list[1] =  context.getResources().getDrawable(R.drawable.aep_heart_2_img_white);
                return new MagicDrawable(list);
            }
            case 6: {
                Drawable[] list = new Drawable[3];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_love_img_2);
                list[1] =  context.getResources().getDrawable(R.drawable.aep_love_img_3);
                list[2] =  context.getResources().getDrawable(R.drawable.aep_love_img_4);
                return new MagicDrawable(list);
            }
            case 7: {
                Drawable[] list = new Drawable[2];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_autumn_img_1);
                list[1] =  context.getResources().getDrawable(R.drawable.aep_autumn_img_1_0);
                return new MagicDrawable(list);
            }
            case 8: {
                Drawable[] list = new Drawable[1];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_snowflakes_img_1);
                return new MagicDrawable(list);
            }
            case 9: {
                Drawable[] list = new Drawable[4];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_fb_like);
                list[1] =  context.getResources().getDrawable(R.drawable.aep_fb_love);
                list[2] =  context.getResources().getDrawable(R.drawable.aep_fb_smiley);
                list[3] =  context.getResources().getDrawable(R.drawable.aep_fb_wow);
                return new MagicDrawable(list);
            }
            case 10: {
                Drawable[] list = new Drawable[4];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_confetti_img_4);
                list[1] =  context.getResources().getDrawable(R.drawable.aep_confetti_img_5);
                list[2] =  context.getResources().getDrawable(R.drawable.aep_confetti_img_6);
                list[3] =  context.getResources().getDrawable(R.drawable.aep_confetti_img_7);
                return new MagicDrawable(list);
            }
            case 11: {
                Drawable[] list = new Drawable[2];
                list[0] =  context.getResources().getDrawable(R.drawable.aep_blissful_blue_image);
                list[1] =  context.getResources().getDrawable(R.drawable.aep_blissful_white_image);
                return new MagicDrawable(list);
            }
        }
        // Any other id, including the purchase entry, falls through to a MagicDrawable with a null
        // image array.
        return new MagicDrawable(null);
    }
}
