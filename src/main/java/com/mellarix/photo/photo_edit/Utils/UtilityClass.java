package com.mellarix.photo.photo_edit.Utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class UtilityClass {

    /**
     * Scales by densityDpi / 160 and rounds, e.g. 50dp at 480dpi gives 150px.
     */
    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The view's top-left on screen with its unscaled layout size.
     */
    public static Rect getRectOnScreen(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
    }

    /**
     * Sizes v, a direct child of holder, to the largest size of the content's aspect ratio that
     * fits inside holder, and centres it there through its margins. Any translation is cleared.
     */
    public static void centerFitView(View v, Size content, View holder) {
        int holderWidth = holder.getWidth() - holder.getPaddingLeft() - holder.getPaddingRight();
        int holderHeight = holder.getHeight() - holder.getPaddingTop() - holder.getPaddingBottom();
        float scale = Math.min((float) holderWidth / content.getWidth(), (float) holderHeight / content.getHeight());
        int width = Math.round(content.getWidth() * scale);
        int height = Math.round(content.getHeight() * scale);

        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        params.height = height;
        if (params instanceof FrameLayout.LayoutParams)
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP | Gravity.LEFT;
        if (params instanceof ViewGroup.MarginLayoutParams)
            ((ViewGroup.MarginLayoutParams) params).setMargins((holderWidth - width) / 2, (holderHeight - height) / 2, 0, 0);
        v.setLayoutParams(params);
        v.setTranslationX(0);
        v.setTranslationY(0);
    }

    /**
     * Moves v by translation so that its drawn top-left lands on the given screen point.
     */
    public static void setLocationOnScreen(View v, int x, int y) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        v.setTranslationX(v.getTranslationX() + x - location[0]);
        v.setTranslationY(v.getTranslationY() + y - location[1]);
    }
}
