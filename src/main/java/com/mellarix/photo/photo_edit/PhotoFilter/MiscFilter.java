package com.mellarix.photo.photo_edit.PhotoFilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import java.util.Random;

/**
 * Canvas based filters. Each returns a new bitmap and leaves its inputs untouched.
 */
public class MiscFilter {

    /**
     * Darkens towards the corners: clear up to half the way out, black at factor's opacity at the
     * corners.
     */
    public static Bitmap getVignettedBitmap(Bitmap bitmap, float factor) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        Paint paint = new Paint();
        paint.setShader(new RadialGradient(width / 2f, height / 2f, (float) Math.hypot(width, height) / 2,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(Math.round(255 * factor), 0, 0, 0)},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        new Canvas(result).drawRect(0, 0, width, height, paint);
        return result;
    }

    /**
     * Draws top, stretched to base's size, over a copy of base at factor's opacity: with a null
     * mode a plain mix, else the mode's blend mixed in by factor. 0 gives base, 1 the full top.
     */
    public static Bitmap getBlendedBitmap(Bitmap base, Bitmap top, PorterDuff.Mode mode, float factor) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(255 * factor));
        if (mode != null) paint.setXfermode(new PorterDuffXfermode(mode));
        new Canvas(result).drawBitmap(top, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }

    /**
     * Opaque noise, random colours or random greys.
     */
    public static Bitmap getRandomColoredImage(boolean colored, int width, int height) {
        Random random = new Random();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            if (colored) {
                pixels[i] = 0xff000000 | random.nextInt(0x1000000);
            } else {
                int gray = random.nextInt(256);
                pixels[i] = Color.rgb(gray, gray, gray);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getBlackWhiteBitmap(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
