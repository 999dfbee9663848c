/*
 * Maps an integer category to a fixed chain of image steps and applies it to each bitmap of an
 * array. The steps include a 3D LUT, a gradient colour map, a blend with a tile or with the
 * original, vignette, noise, blur, black and white, vibrance and sharpening. Each step reads one
 * array and writes index for index into the resultBitmaps field, so later steps in a chain take
 * resultBitmaps as their input. getFilteredBitmaps allocates that field before any step runs, so
 * the step methods only make sense inside it. The single-bitmap method can weaken the effect by
 * blending the filtered bitmap back with the original.
 */
package com.mellarix.photo.photo_edit.PhotoFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.renderscript.Allocation;

import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.BitmapOperation;

public class PhotoFilter
{
    /**
     * Output of the call in progress; replaced at the start of every getFilteredBitmaps call and
     * returned from it.
     */
    private Bitmap[] resultBitmaps;
    /**
     * Runs the LUT, colour map, blur, vibrance and sharpening steps.
     */
    private RenderScriptFilter renderScriptFilter;
    /**
     * Decodes the LUT, gradient and tile drawables into bitmaps.
     */
    private BitmapOperation bitmapOperation;


    public PhotoFilter(Context context)
    {
        renderScriptFilter = new RenderScriptFilter(context);
        bitmapOperation = new BitmapOperation(context);
    }


    /**
     * Full strength, the same as factor 1.
     */
    public Bitmap getFilteredBitmap(int category, int style, Bitmap inputBitmap)
    {
        return getFilteredBitmap(category, style, inputBitmap, 1f);
    }


    /**
     * A factor of 1 or above returns the filtered bitmap as is; below 1 it is mixed with the
     * original at that factor.
     */
    public Bitmap getFilteredBitmap(int category, int style, Bitmap inputBitmap, float factor)
    {

        // Category 0 returns the caller's own bitmap, so no work is done and nothing new is
        // allocated.
        if(category == 0) return inputBitmap;

        // Wraps the bitmap in a one-element array so the array pipeline can be reused.
        Bitmap resultBitmap = getFilteredBitmaps(category, style, new Bitmap[]{inputBitmap})[0];

        if(factor >= 1f) return resultBitmap;

        // Afterwards the intermediate filtered bitmap is recycled, except when the blend returned
        // it or when it is the caller's input, which categories that leave the image unchanged
        // hand back.
        Bitmap blendBitmap = MiscFilter.getBlendedBitmap(
                inputBitmap,
                resultBitmap,
                null,
                factor);

        //Check and recycle result bitmap
        if(resultBitmap != blendBitmap && resultBitmap != inputBitmap)
            resultBitmap.recycle();

        return blendBitmap;
    }


    public Bitmap[] getFilteredBitmaps(int category, int style, Bitmap[] inputBitmaps)
    {
        // Sized before the switch so every step can write by index. Cases that return the input
        // replace it with the input array itself, so results and inputs then share the same
        // bitmaps.
        resultBitmaps = new Bitmap[inputBitmaps.length];

        switch(category)
        {
            case 0:
                resultBitmaps = inputBitmaps;
                break;
            case 1:
                perform3dLut(inputBitmaps, R.drawable.lut_fuji_etarna_250_kodak_2395);
                break;
            case 2:
                perform3dLut(inputBitmaps, R.drawable.lut_fuji_etarna_250_fuji_3510);
                break;
            case 3:
                perform3dLut(inputBitmaps, R.drawable.lut_soft_warming_look);
                break;
            // Maps colours through the gradient, then blends that result with the original in
            // overlay mode at half strength.
            case 4:
                performColorMap(inputBitmaps, R.drawable.grad_black_white);
                performBlend(inputBitmaps, resultBitmaps, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case 5:
                perform3dLut(inputBitmaps, R.drawable.lut_vintage);
                // The vignette runs on the LUT output, not on the original.
                performVignette(resultBitmaps, 0.3f);
                break;
            case 6:
                perform3dLut(inputBitmaps, R.drawable.lut_faded);
                break;
            case 7:
            // These categories run no step, so like an unknown category they hand back the input.
            case 18:
                resultBitmaps = inputBitmaps;
                break;
            case 8:
                perform3dLut(inputBitmaps, R.drawable.lut_crisp_winter);
                break;
            case 9:
                perform3dLut(inputBitmaps, R.drawable.lut_wintage);
                // Blends the LUT output back with the original at 0.7, with no PorterDuff mode
                // given.
                performBlend(inputBitmaps, resultBitmaps, null, 0.70f);
                break;
            case 10:
                perform3dLut(inputBitmaps, R.drawable.lut_retro_02);
                break;
            case 11:
                perform3dLut(inputBitmaps, R.drawable.lut_retro_01);
                break;
            case 12:
                perform3dLut(inputBitmaps, R.drawable.lut_deluts_armchair);
                break;
            case 13:
                performColorMap(inputBitmaps, R.drawable.grad_white_ton);
                performBlend(inputBitmaps, resultBitmaps, PorterDuff.Mode.SCREEN, 0.5f);
                break;
            case 14:
                performColorMap(inputBitmaps, R.drawable.grad_black_white);
                break;
            case 15:
                // Each of the three steps feeds the next: noise over the original, a blur of the
                // noisy result, then black and white of the blurred one.
                performNoise(inputBitmaps, 15);
                performBlur(resultBitmaps, 1.2f);
                performBlackAndWhite(resultBitmaps);
                break;
            case 16:
                performColorMap(inputBitmaps, R.drawable.grad_1971);
                performBlend(inputBitmaps, resultBitmaps, null, 0.6f);
                break;
            case 17:
                performColorMap(inputBitmaps, R.drawable.grad_fashion);
                performBlend(inputBitmaps, resultBitmaps, PorterDuff.Mode.OVERLAY, 0.6f);
                break;
            case 19:
                perform3dLut(inputBitmaps, R.drawable.lut_japanese_50);
                performBlend(inputBitmaps, resultBitmaps, null, 0.5f);
                break;
            case 20:
                perform3dLut(inputBitmaps, R.drawable.lut_foggynight);
                break;
            case 21:
                perform3dLut(inputBitmaps, R.drawable.lut_futuristic);
                break;
            case 22:
                perform3dLut(inputBitmaps, R.drawable.lut_late_sunset);
                break;
            case 23:
                perform3dLut(inputBitmaps, R.drawable.lut_moonlight);
                performBlend(inputBitmaps, resultBitmaps, null, 0.80f);
                break;
            case 24:
                performVibrance(inputBitmaps, 50);
                break;
            case 25:
                perform3dLut(inputBitmaps, R.drawable.lut_fuji_neopan_1600);
                performSharpening(resultBitmaps, 0.15f);
                break;
            case 26:
                perform3dLut(inputBitmaps, R.drawable.lut_face_and_color_correction);
                break;
            case 27:
                performColorMap(inputBitmaps, R.drawable.grad_duotone);
                break;
            case 28:
                // Here the order is reversed: the tile is blended onto the original first, and the
                // LUT is applied to that blended result.
                performBlend(inputBitmaps, R.drawable.lut_perpetua_grad, PorterDuff.Mode.OVERLAY, 0.3f);
                perform3dLut(resultBitmaps, R.drawable.lut_perpetua);
                break;
            case 29:
                perform3dLut(inputBitmaps, R.drawable.lut_mountain);
                performSharpening(resultBitmaps, 0.15f);
                performVignette(resultBitmaps, 0.3f);
                break;
            case 30:
                perform3dLut(inputBitmaps, R.drawable.lut_hipster);
                performSharpening(resultBitmaps, 0.15f);
                break;
            case 31:
                perform3dLut(inputBitmaps, R.drawable.lut_pastel_v2);
                break;
            case 32:
                perform3dLut(inputBitmaps, R.drawable.lut_mellow);
                break;
            case 33:
                perform3dLut(inputBitmaps, R.drawable.lut_light_and_dark);
                break;
            case 34:
                perform3dLut(inputBitmaps, R.drawable.lut_bright_white);
                performSharpening(resultBitmaps, 0.15f);
                break;
            case 35:
                perform3dLut(inputBitmaps, R.drawable.lut_forest);
                performSharpening(resultBitmaps, 0.15f);
                break;
            case 36:
                perform3dLut(inputBitmaps, R.drawable.lut_campfire_filter);
                break;
            case 37:
                perform3dLut(inputBitmaps, R.drawable.lut_splittone);
                break;
            case 38:
                perform3dLut(inputBitmaps, R.drawable.lut_sepiatone);
                break;
            case 39:
                performColorMap(inputBitmaps, R.drawable.grad_coffe_tune);
                break;
            case 40:
                perform3dLut(inputBitmaps, R.drawable.lut_painting_filter);
                break;
            case 41:
                performBlend(inputBitmaps, R.drawable.blend_mid_gen_color, PorterDuff.Mode.OVERLAY, 0.4f);
                break;
            case 42:
                performBlend(inputBitmaps, R.drawable.blend_color_spreed, PorterDuff.Mode.SCREEN, 0.5f);
                break;
            case 43:
                perform3dLut(inputBitmaps, R.drawable.lut_tension_green);
                break;
            case 44:
                performBlend(inputBitmaps, R.drawable.blend_huecolor1, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case 45:
                performBlend(inputBitmaps, R.drawable.blend_huecolor2, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case 46:
                performBlend(inputBitmaps, R.drawable.blend_huecolor3, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case 47:
                performBlend(inputBitmaps, R.drawable.blend_hue_color, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case 48:
                performBlend(inputBitmaps, R.drawable.blend_huecolor5, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case 49:
                performColorMap(inputBitmaps, R.drawable.grad_duotone_3);
                break;
            case 50:
                performColorMap(inputBitmaps, R.drawable.grad_duotone_7);
                break;
            case 51:
                performColorMap(inputBitmaps, R.drawable.grad_duotone_2);
                break;
            case 52:
                performColorMap(inputBitmaps, R.drawable.grad_duotone_4);
                break;
            case 53:
                performColorMap(inputBitmaps, R.drawable.grad_duotone_6);
                break;
            case 54:
                performColorMap(inputBitmaps, R.drawable.grad_duotone_5);
                break;
            case 55:
                performColorMap(inputBitmaps, R.drawable.grad_duotone_8);
                break;
            // Unknown categories, negative ones included, return the input array unchanged.
            default:
                resultBitmaps = inputBitmaps;
        }

        return resultBitmaps;
    }


    /**
     * The LUT bitmap is decoded and turned into a cube once, used for every input, and both are
     * freed only after the loop.
     */
    private void perform3dLut(Bitmap[] inputBitmaps, int lutResourceId)
    {
        Bitmap lutBitmap = bitmapOperation.getBitmapFromResource(lutResourceId);
        Allocation lutCube = renderScriptFilter.get3dLutCube(lutBitmap);
        for(int i = 0; i < inputBitmaps.length; i++)
            resultBitmaps[i] = renderScriptFilter.get3dLutFilteredBitmap(inputBitmaps[i], lutCube);
        lutBitmap.recycle();
        lutCube.destroy();
    }


    private void performVignette(Bitmap[] inputBitmaps, float factor)
    {
        for(int i = 0; i < inputBitmaps.length; i++)
            resultBitmaps[i] = MiscFilter.getVignettedBitmap(inputBitmaps[i], factor);
    }


    /**
     * The tile is decoded once and scaled to the first input's size; every input is blended with
     * that same tile, so all inputs are expected to share the first one's dimensions.
     */
    private void performBlend(Bitmap[] inputBitmaps, int tileResourceId, PorterDuff.Mode blendMode, float blendFactor)
    {
        Bitmap[] tileBitmaps = new Bitmap[1];
        Bitmap tileBitmap = bitmapOperation.getBitmapFromResource(tileResourceId);
        if(inputBitmaps[0].getWidth() != tileBitmap.getWidth() || inputBitmaps[0].getHeight() != tileBitmap.getHeight())
        {
            Bitmap scaledTileBitmap = Bitmap.createScaledBitmap(tileBitmap, inputBitmaps[0].getWidth(), inputBitmaps[0]
                    .getHeight(), true);
            // The original decode is recycled only when scaling produced a separate object.
            if(scaledTileBitmap != tileBitmap)
                tileBitmap.recycle();

            tileBitmaps[0] = scaledTileBitmap;
        }
        else
            tileBitmaps[0] = tileBitmap;
        performBlend(inputBitmaps, tileBitmaps, blendMode, blendFactor);
        // Recycled after blending, whether it is the scaled copy or the original decode.
        tileBitmaps[0].recycle();
    }


    /**
     * Tiles are used round robin. With three inputs and one tile, every input gets tile 0; with
     * equal lengths, input i gets tile i. When resultBitmaps itself is passed as the tiles, slot i
     * is read as the tile before it is overwritten with the blend, so each original is mixed with
     * its own filtered version.
     */
    private void performBlend(Bitmap[] inputBitmaps, Bitmap[] tileBitmaps, PorterDuff.Mode blendMode, float blendFactor)
    {
        int tileCount = 0;
        for(int i = 0; i < inputBitmaps.length; i++)
        {
            resultBitmaps[i] = MiscFilter.getBlendedBitmap(inputBitmaps[i], tileBitmaps[tileCount], blendMode, blendFactor);
            tileCount += 1;

            if(tileCount == tileBitmaps.length)
                tileCount = 0;
        }
    }


    /**
     * Builds a planar table of four 256-entry blocks: alpha in 0..255, red in 256..511, green in
     * 512..767 and blue in 768..1023, with entry i taken from gradient pixel i. The gradient must
     * hold no more than 256 pixels, for example a 256x1 strip, for each channel to stay in its
     * block.
     */
    private void performColorMap(Bitmap[] inputBitmaps, int gradimentResourceId)
    {
        Bitmap colorMappingBitmap = bitmapOperation.getBitmapFromResource(gradimentResourceId);
        int mWidth = colorMappingBitmap.getWidth();
        int mHeight = colorMappingBitmap.getHeight();
        int[] pixels = new int[256 * 4];
        int[] tempC = new int[mWidth * mHeight];
        // Pixels are read row by row, so a multi-row gradient is taken in reading order.
        colorMappingBitmap.getPixels(tempC, 0, mWidth, 0, 0, mWidth, mHeight);
        for(int i = 0; i < tempC.length; i++)
        {
            int aa = Color.alpha(tempC[i]);
            int rr = Color.red(tempC[i]);
            int gg = Color.green(tempC[i]);
            int bb = Color.blue(tempC[i]);
            pixels[i + 0 * 256] = aa;
            pixels[i + 1 * 256] = rr;
            pixels[i + 2 * 256] = gg;
            pixels[i + 3 * 256] = bb;
        }

        // The same table is applied to every input, and the gradient is recycled only after its
        // values have been copied into the table.
        for(int i = 0; i < inputBitmaps.length; i++)
            resultBitmaps[i] = renderScriptFilter.getBitmapApplyingColorMap(inputBitmaps[i], pixels);
        colorMappingBitmap.recycle();
    }


    /**
     * Noise is generated at half the first input's size and scaled up with filtering, which makes
     * the grain larger and softer. For example, a 1000x800 input gets a 500x400 random image
     * stretched to 1000x800, which is then overlaid on each input at 0.2.
     */
    private void performNoise(Bitmap[] inputBitmaps, int noiseIntensity)
    {
        //Create noise bitmap
        Bitmap noisedBitmap = MiscFilter.getRandomColoredImage(
                false,
                inputBitmaps[0].getWidth() / 2,
                inputBitmaps[0].getHeight() / 2);

        //Scale it up to base bitmap size
        Bitmap finalNoisedBitmap = Bitmap.createScaledBitmap(
                noisedBitmap,
                inputBitmaps[0].getWidth(),
                inputBitmaps[0].getHeight(),
                true);
        // The half-size image is freed only when scaling produced a new object.
        if(finalNoisedBitmap != noisedBitmap)
            noisedBitmap.recycle();

        for(int i = 0; i < inputBitmaps.length; i++)
            resultBitmaps[i] = MiscFilter.getBlendedBitmap(inputBitmaps[i], finalNoisedBitmap, PorterDuff.Mode.OVERLAY, 0.2f);

        finalNoisedBitmap.recycle();
    }


    /**
     * Each input gives one output at the same index; inputs are not recycled here, so earlier
     * stages in a chain stay allocated.
     */
    private void performBlur(Bitmap[] inputBitmaps, float blurFactor)
    {
        for(int i = 0; i < inputBitmaps.length; i++)
            resultBitmaps[i] = renderScriptFilter.getBlurredBitmap(inputBitmaps[i], blurFactor);
    }


    private void performBlackAndWhite(Bitmap[] inputBitmaps)
    {
        for(int i = 0; i < inputBitmaps.length; i++)
            resultBitmaps[i] = MiscFilter.getBlackWhiteBitmap(inputBitmaps[i]);
    }


    /**
     * Case 24 passes 50 as the vibrance amount.
     */
    private void performVibrance(Bitmap[] inputBitmaps, float vibranceFactor)
    {
        for(int i = 0; i < inputBitmaps.length; i++)
            resultBitmaps[i] = renderScriptFilter.getBitmapApplyingVibrance(inputBitmaps[i], vibranceFactor);
    }


    private void performSharpening(Bitmap[] inputBitmaps, float sharpenFactor)
    {
        for(int i = 0; i < inputBitmaps.length; i++)
            resultBitmaps[i] = renderScriptFilter.getSharpBitmap(inputBitmaps[i], sharpenFactor);
    }


    /**
     * Releases the RenderScript helper that the LUT, colour map, blur, vibrance and sharpening
     * steps use, so it belongs after the last filter call.
     */
    public void destroy()
    {
        renderScriptFilter.destroy();
    }
}
