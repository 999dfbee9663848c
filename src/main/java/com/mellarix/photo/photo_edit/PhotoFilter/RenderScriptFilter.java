/*
 * Applies pixel filters to bitmaps through one RenderScript context that is held in a static
 * field, created by the first constructor call and shared by every instance. Each filter method
 * follows the same steps: it allocates an output bitmap with the input's size and config, wraps
 * input and output in allocations, configures a script and runs it over every pixel. It then
 * copies the result back and destroys the script and both allocations. get3dLutCube turns a tiled
 * cube image into a 64x64x64 lookup allocation, which get3dLutFilteredBitmap then applies. loadAll
 * creates and destroys its own context and every script, apart from the shared one.
 */
package com.mellarix.photo.photo_edit.PhotoFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.Type;

import com.mellarix.photo.photo_edit.ScriptC_adjust_image;
import com.mellarix.photo.photo_edit.ScriptC_map_color;
import com.mellarix.photo.photo_edit.ScriptC_vibrance;

public class RenderScriptFilter {

    /**
     * Shared by all instances, and the filter methods use it without a null check, so an instance
     * must have been constructed before any filter runs.
     */
    private static RenderScript renderScript;

    /**
     * Creates the shared context only on the first construction; later constructions reuse it and
     * ignore the context passed to them.
     */
    public RenderScriptFilter(Context context) {
        if (renderScript == null) {
            renderScript = RenderScript.create(context);
        }
    }

    /**
     * Maps each pixel's colour through the 3D table in cube, which get3dLutCube builds; the input
     * bitmap is left as it is and a new bitmap is returned.
     */
    public Bitmap get3dLutFilteredBitmap(Bitmap bitmap, Allocation cube) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        ScriptIntrinsic3DLUT mLut = ScriptIntrinsic3DLUT.create(renderScript, Element.RGBA_8888(renderScript));
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, outBitmap);
        mLut.setLUT(cube);
        mLut.forEach(input, output);
        // The filtered pixels sit in the output allocation until this copy, so the script and
        // allocations may only be destroyed after it.
        output.copyTo(outBitmap);
        mLut.destroy();
        input.destroy();
        output.destroy();
        return outBitmap;
    }

    /**
     * Builds a 64x64x64 table in which X follows b, Y follows g and Z follows r. Example for a
     * 512-pixel-wide image: r=10, g=3, b=5 reads tile row 1, column 2, so j = 1*512*64 + 2*64 =
     * 32896 and k = 32896 + 3*512 + 5 = 34437, which is written to entry 10*4096 + 3*64 + 5 =
     * 41157.
     */
    public synchronized Allocation get3dLutCube(Bitmap bitmapColorCube) {
        Type.Builder builder = new Type.Builder(renderScript, Element.U8_4(renderScript));
        builder.setX(64);
        builder.setY(64);
        builder.setZ(64);
        Allocation lutAllocation = Allocation.createTyped(renderScript, builder.create());

        int width = bitmapColorCube.getWidth();
        int height = bitmapColorCube.getHeight();

        // intValues2 holds the source pixels row by row, and intValues holds the table in
        // allocation order, with Z slowest and X fastest.
        int[] intValues = new int[width * height];
        int[] intValues2 = new int[width * height];
        bitmapColorCube.getPixels(intValues2, 0, width, 0, 0, width, height);

        // The cube image holds 8x8 tiles of 64x64 pixels, one tile per slice
        int r, g, b, j, k;
        for (r = 0; r < 64; r++)
            for (g = 0; g < 64; g++)
                for (b = 0; b < 64; b++)
                    try {
                        j = (r / 8) * width * 64 + (r % 8) * 64;
                        k = j + g * width + b;
                        // If the image is smaller than 512x512, k can run past the array; that
                        // lookup then throws and the entry stays 0. Each written entry has its
                        // alpha forced to 0xff.
                        int pix = intValues2[k];
                        // Red and blue are swapped to match the byte order of the U8_4 allocation
                        intValues[r * 64 * 64 + g * 64 + b] = 0xff000000 | ((pix & 0xff) << 16)
                                | (((pix >> 8) & 0xff) << 8) | ((pix >> 16) & 0xff);
                    } catch (Exception e) {
                        continue;
                    }
        try {
            // copyFromUnchecked fills the allocation without checking the int array against the
            // U8_4 element type; the 64*64*64 = 262144 ints match its cell count.
            lutAllocation.copyFromUnchecked(intValues);
        } catch (Exception e) {
        }

        return lutAllocation;
    }

    /**
     * The colors array must be set on the script's colorArray global before forEach_mapColor runs
     * the per-pixel pass.
     */
    public Bitmap getBitmapApplyingColorMap(Bitmap bitmap, int[] colors) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        ScriptC_map_color mapColorScript = new ScriptC_map_color(renderScript);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, outBitmap);
        mapColorScript.set_colorArray(colors);
        mapColorScript.forEach_mapColor(input, output);

        output.copyTo(outBitmap);

        mapColorScript.destroy();
        input.destroy();
        output.destroy();

        return outBitmap;
    }

    /**
     * The blur intrinsic accepts radii above 0 and up to 25, and the radius and input must be set
     * before forEach writes the blurred pixels into output.
     */
    public Bitmap getBlurredBitmap(Bitmap bitmap, float radius) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        ScriptIntrinsicBlur scriptBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, outBitmap);
        scriptBlur.setRadius(radius);
        scriptBlur.setInput(input);
        scriptBlur.forEach(output);

        output.copyTo(outBitmap);

        scriptBlur.destroy();
        input.destroy();
        output.destroy();

        return outBitmap;
    }

    /**
     * set_vibrance comes before invoke_prepareVibrance so that the preparation step runs with the
     * new strength, and both must precede the per-pixel pass.
     */
    public Bitmap getBitmapApplyingVibrance(Bitmap bitmap, float vibrance) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        ScriptC_vibrance vibranceScript = new ScriptC_vibrance(renderScript);

        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, outBitmap);
        vibranceScript.set_vibrance(vibrance);
        vibranceScript.invoke_prepareVibrance();
        vibranceScript.forEach_applyVibrance(input, output);

        output.copyTo(outBitmap);

        vibranceScript.destroy();
        input.destroy();
        output.destroy();

        return outBitmap;
    }

    /**
     * Sharpens with a 3x3 kernel whose nine coefficients sum to 1 for any weight, so flat areas
     * keep their colour. Example: weight 0.5 gives a centre of 5 and neighbours of -0.5, while
     * weight 0 gives the identity kernel and an unchanged copy.
     */
    public Bitmap getSharpBitmap(Bitmap bitmap, float weight) {
        float[] kernelFloat = new float[]{
                -weight, -weight, -weight,
                -weight, 1 + (8 * weight), -weight,
                -weight, -weight, -weight
        };

        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        ScriptIntrinsicConvolve3x3 convolve = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));

        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, outBitmap);
        convolve.setCoefficients(kernelFloat);
        convolve.setInput(input);
        convolve.forEach(output);

        output.copyTo(outBitmap);

        convolve.destroy();
        input.destroy();
        output.destroy();

        return outBitmap;
    }

    /**
     * All seven script globals are set before the single per-pixel pass; how each value is applied
     * is defined inside adjust_image.
     */
    public Bitmap adjustImage(Bitmap bitmap, float exposure, float brightness, float contrast,float saturation, float temperature, float hilights, float shadows) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        ScriptC_adjust_image mAdjustScript = new ScriptC_adjust_image(renderScript);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, outBitmap);
        mAdjustScript.set_exposure(exposure);
        mAdjustScript.set_brightness(brightness);
        mAdjustScript.set_contrast(contrast);
        mAdjustScript.set_saturation(saturation);
        mAdjustScript.set_temperature(temperature);
        mAdjustScript.set_highlights(hilights);
        mAdjustScript.set_shadows(shadows);
        mAdjustScript.forEach_adjust(input, output);
        output.copyTo(outBitmap);

        mAdjustScript.destroy();
        input.destroy();
        output.destroy();

        return outBitmap;
    }

    public void destroy() {
    }

    /**
     * Creates a fresh context and one instance of every script and intrinsic used above, then
     * destroys them all, leaving the shared static context untouched. Each step has its own try
     * block, so a failed creation leaves that variable null, its later destroy throws and is
     * caught, and the remaining steps still run.
     */
    public static void loadAll(Context context){
        RenderScript renderScript = null;
        try {
            renderScript = RenderScript.create(context);
        } catch (Exception e) {
        }

        ScriptIntrinsic3DLUT mLut = null;
        try {
            mLut = ScriptIntrinsic3DLUT.create(renderScript, Element.RGBA_8888(renderScript));
        } catch (Exception e) {
        }

        ScriptC_map_color mapColorScript = null;
        try {
            mapColorScript = new ScriptC_map_color(renderScript);
        } catch (Exception e) {
        }

        ScriptIntrinsicBlur scriptBlur = null;
        try {
            scriptBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        } catch (Exception e) {
        }

        ScriptC_vibrance vibranceScript = null;
        try {
            vibranceScript = new ScriptC_vibrance(renderScript);
        } catch (Exception e) {
        }

        ScriptIntrinsicConvolve3x3 convolve = null;
        try {
            convolve = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));
        } catch (Exception e) {
        }

        ScriptC_adjust_image mAdjustScript = null;
        try {
            mAdjustScript = new ScriptC_adjust_image(renderScript);
        } catch (Exception e) {
        }

        // The scripts are destroyed first and the context they were created from last.
        try {
            mLut.destroy();
        } catch (Exception e){
        }

        try {
            mapColorScript.destroy();
        } catch (Exception e){
        }

        try {
            scriptBlur.destroy();
        } catch (Exception e){
        }

        try {
            vibranceScript.destroy();
        } catch (Exception e){
        }
        try {
            convolve.destroy();
        } catch (Exception e){
        }
        try {
            mAdjustScript.destroy();
        } catch (Exception e){
        }
        try {
            renderScript.destroy();
        } catch (Exception e){
        }
    }

}
