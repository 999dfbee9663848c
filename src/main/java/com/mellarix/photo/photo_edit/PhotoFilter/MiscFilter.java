package com.mellarix.photo.photo_edit.PhotoFilter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.util.Random;

/**
 * Pixel filters. Each returns a new mutable ARGB_8888 bitmap and leaves its inputs untouched.
 */
public class MiscFilter {

    /**
     * Darkens towards the corners: clear up to half the way out, then black rising to factor's
     * opacity at the corners.
     */
    public static Bitmap getVignettedBitmap(Bitmap bitmap, float factor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = getPixels(bitmap);
        float radius = (float) Math.hypot(width, height) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float d = (float) Math.hypot(x + 0.5f - width / 2f, y + 0.5f - height / 2f) / radius;
                if (d <= 0.5f) continue;
                float keep = 1 - factor * Math.min(1, (d - 0.5f) * 2);
                int p = pixels[y * width + x];
                pixels[y * width + x] = Color.argb(Color.alpha(p), Math.round(Color.red(p) * keep),
                        Math.round(Color.green(p) * keep), Math.round(Color.blue(p) * keep));
            }
        }
        return toBitmap(pixels, width, height);
    }

    /**
     * Mixes top, stretched to base's size, into base by factor times top's alpha: with a null mode
     * top itself, with SCREEN or OVERLAY that blend of the two. 0 gives base, 1 the full top.
     */
    public static Bitmap getBlendedBitmap(Bitmap base, Bitmap top, PorterDuff.Mode mode, float factor) {
        int width = base.getWidth();
        int height = base.getHeight();
        Bitmap scaledTop = top.getWidth() == width && top.getHeight() == height ? top : Bitmap.createScaledBitmap(top, width, height, true);
        int[] pixels = getPixels(base);
        int[] topPixels = getPixels(scaledTop);
        if (scaledTop != top) scaledTop.recycle();
        for (int i = 0; i < pixels.length; i++) {
            int b = pixels[i];
            int t = topPixels[i];
            float f = factor * Color.alpha(t) / 255f;
            pixels[i] = Color.argb(Color.alpha(b), mix(Color.red(b), Color.red(t), mode, f),
                    mix(Color.green(b), Color.green(t), mode, f), mix(Color.blue(b), Color.blue(t), mode, f));
        }
        return toBitmap(pixels, width, height);
    }

    private static int mix(int b, int t, PorterDuff.Mode mode, float f) {
        int blended = t;
        if (mode == PorterDuff.Mode.SCREEN) blended = 255 - (255 - b) * (255 - t) / 255;
        else if (mode == PorterDuff.Mode.OVERLAY) blended = b < 128 ? 2 * b * t / 255 : 255 - 2 * (255 - b) * (255 - t) / 255;
        return Math.round(b + (blended - b) * f);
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
        return toBitmap(pixels, width, height);
    }

    /**
     * Luminance greys (0.299 R + 0.587 G + 0.114 B), alpha kept.
     */
    public static Bitmap getBlackWhiteBitmap(Bitmap bitmap) {
        int[] pixels = getPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int gray = Math.round(0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p));
            pixels[i] = Color.argb(Color.alpha(p), gray, gray, gray);
        }
        return toBitmap(pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    private static int[] getPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static Bitmap toBitmap(int[] pixels, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
