/*
 * Decodes images from resources, assets and file paths into ARGB_8888 bitmaps, and reshapes
 * bitmaps by cropping, scaling, rotating, flipping and masking. The instance methods share one
 * BitmapFactory.Options object. Sized loads first read the image bounds with inJustDecodeBounds,
 * turn them into a power-of-two inSampleSize, decode, and then restore the defaults. Path loads
 * can then read the EXIF orientation tag and redraw the bitmap through the matching matrix. The
 * static helpers work on bitmaps already in memory; some recycle intermediate bitmaps they
 * created, but not the bitmap passed in.
 */
package com.mellarix.photo.photo_edit.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Size;
import android.util.SizeF;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class BitmapOperation {

    private Context context;
    /**
     * Reused by every decode, and methods that change inSampleSize or inJustDecodeBounds set them
     * back afterwards, so each call starts from sample size 1 with full pixel decoding.
     */
    private BitmapFactory.Options bitmapFactOptions;

    /**
     * Setting inScaled to false stops resource decoding from scaling by screen density, so
     * resource bitmaps keep their stored pixel size; from Android O the decode also targets the
     * sRGB colour space.
     */
    public BitmapOperation(Context context) {
        this.context = context;
        bitmapFactOptions = new BitmapFactory.Options();
        bitmapFactOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapFactOptions.inScaled = false;
        bitmapFactOptions.inSampleSize = 1;
        bitmapFactOptions.inJustDecodeBounds = false;
        bitmapFactOptions.inDither = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bitmapFactOptions.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        }
    }

    public Bitmap getBitmapFromResource(int resId) {
        return getBitmapFromResource(resId, -1, -1);
    }

    /**
     * A width or height that is not positive skips subsampling and decodes the resource at full
     * size.
     */
    public Bitmap getBitmapFromResource(int resId, int reqWidth, int reqHeight) {
        if (reqWidth > 0 && reqHeight > 0) bitmapFactOptions.inSampleSize = getInSampleSize(null, resId, reqWidth, reqHeight);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, bitmapFactOptions);
        bitmapFactOptions.inSampleSize = 1;
        return bitmap;
    }

    /**
     * The argument is a path inside the assets folder; the method returns null when it cannot be
     * opened, and the stream is closed on every path out.
     */
    public Bitmap getBitmapFromAsset(String subfolderInAsset) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(subfolderInAsset);
            bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapFactOptions);
        } catch (IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public Bitmap getBitmapFromPath(String path) {
        return getBitmapFromPath(path, -1, -1);
    }

    public Bitmap getBitmapFromPath(String path, int reqWidth, int reqHeight) {
        return getBitmapFromPath(path, reqWidth, reqHeight, true);
    }

    /**
     * When fixOrientation is true and the EXIF tag asks for a rotation or flip, the decoded bitmap
     * is replaced by a redrawn copy and the decoded original is recycled.
     */
    public Bitmap getBitmapFromPath(String path, int reqWidth, int reqHeight, boolean fixOrientation) {
        if (reqWidth > 0 && reqHeight > 0) bitmapFactOptions.inSampleSize = getInSampleSize(path, null, reqWidth, reqHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapFactOptions);
        bitmapFactOptions.inSampleSize = 1;
        if (fixOrientation) {
            Bitmap rotatedBitmap = getBitmapFixingExifOrientation(path, bitmap);
            if (bitmap != rotatedBitmap) bitmap.recycle();
            return rotatedBitmap;
        } else return bitmap;
    }

    /**
     * Cuts the largest centred region with the given width-to-height ratio and, if requiredSize is
     * positive, scales it so that its longer side equals requiredSize. Example: a 4000x3000 bitmap
     * with ratio 1 is cropped to 3000x3000 from left 500, top 0, and requiredSize 1080 then yields
     * 1080x1080.
     */
    public static Bitmap getCenterCroppedBitmap(Bitmap bitmap, float requiredAspectRatio, int requiredSize) {
        SizeF bitmapSize = new SizeF(bitmap.getWidth(), bitmap.getHeight());
        // A box of 1 by 1/ratio carries only the target shape; getFitCenterSize scales it up to
        // fit inside the bitmap.
        SizeF canvasSize = new SizeF(1, 1 / requiredAspectRatio);
        SizeF cropSize = getFitCenterSize(bitmapSize, canvasSize);
        int left = Math.round((bitmapSize.getWidth() / 2) - (cropSize.getWidth() / 2));
        int top = Math.round((bitmapSize.getHeight() / 2) - (cropSize.getHeight() / 2));
        int right = Math.round(left + cropSize.getWidth());
        int bottom = Math.round(top + cropSize.getHeight());

        // Rounding can push an edge a pixel past the bitmap, and these clamps keep the crop
        // rectangle inside it.
        if (left < 0) left = 0;
        if (top < 0) top = 0;

        if (right > bitmap.getWidth()) right = bitmap.getWidth();
        if (bottom > bitmap.getHeight()) bottom = bitmap.getHeight();

        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);

        if (requiredSize > 0) {
            int newWidth;
            int newHeight;
            // For a square crop, the else branch sets the width to requiredSize and derives the
            // height from the ratio, which gives requiredSize as well.
            if (croppedBitmap.getHeight() > croppedBitmap.getWidth()) {
                newHeight = requiredSize;
                newWidth = Math.round((float) croppedBitmap.getWidth() / croppedBitmap.getHeight() * newHeight);
            } else {
                newWidth = requiredSize;
                newHeight = Math.round((float) croppedBitmap.getHeight() / croppedBitmap.getWidth() * newWidth);
            }
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(croppedBitmap, newWidth, newHeight, true);
            // The crop is recycled only when it is a new intermediate, meaning it is neither the
            // caller's bitmap nor the returned one.
            if (croppedBitmap != resizedBitmap && croppedBitmap != bitmap) croppedBitmap.recycle();
            return resizedBitmap;
        } else return croppedBitmap;
    }

    public Bitmap getCenterCroppedBitmapFromPath(String path, float requiredAspectRatio, int requiredSize) {
        // The same requiredSize is used for both requested sides, so the subsampled decode keeps
        // each side at least requiredSize before the crop and resize.
        Bitmap bitmap = getBitmapFromPath(path, requiredSize, requiredSize);
        Bitmap croppedBitmap = getCenterCroppedBitmap(bitmap, requiredAspectRatio, requiredSize);
        if (bitmap != croppedBitmap) bitmap.recycle();
        return croppedBitmap;
    }

    public int getInSampleSize(String path, Integer resId, int reqWidth, int reqHeight) {
        Size size = getImageSize(path, resId);
        return getInSampleSize(size.getWidth(), size.getHeight(), reqWidth, reqHeight);
    }

    public Size getImageSize(String path) {
        return getImageSize(path, null);
    }

    /**
     * With inJustDecodeBounds set, the decode reads only the header and fills outWidth and
     * outHeight without allocating pixels; resId is used only when path is null.
     */
    public Size getImageSize(String path, Integer resId) {
        bitmapFactOptions.inJustDecodeBounds = true;

        if (path != null) BitmapFactory.decodeFile(path, bitmapFactOptions);
        else BitmapFactory.decodeResource(context.getResources(), resId, bitmapFactOptions);

        bitmapFactOptions.inJustDecodeBounds = false;

        int width, height;

        width = bitmapFactOptions.outWidth;
        height = bitmapFactOptions.outHeight;

        return new Size(width, height);
    }

    /**
     * Example: a 4000x3000 image with a 1000x1000 request has halves of 2000x1500, so the loop
     * doubles the size to 2, since 1500 and 2000 are at least 1000. It stops next because 750 is
     * less than 1000, so the decode yields 2000x1500.
     */
    private int getInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns the input bitmap as it is when the tag is missing, normal or unreadable, or when
     * building the copy throws or runs out of memory. Otherwise it returns a new bitmap, which
     * createBitmap sizes to fit the rotated or mirrored pixels.
     */
    public static Bitmap getBitmapFixingExifOrientation(String filePath, Bitmap bitmap) {
        try {
            int orientation = BitmapOperation.getExifOrientation(filePath);
            if (orientation == ExifInterface.ORIENTATION_UNDEFINED || orientation == ExifInterface.ORIENTATION_NORMAL) {
                return bitmap;
            }
            Matrix matrix = getMatrixForExifOrientation(orientation);
            try {
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
                return bitmap;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return bitmap;
        }
    }

    /**
     * ROTATE_270 is set as -90, which is the same turn. TRANSPOSE and TRANSVERSE combine a quarter
     * turn with a horizontal mirror applied after it. Values without a case give the identity
     * matrix.
     */
    public static Matrix getMatrixForExifOrientation(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
        }

        return matrix;
    }

    /**
     * A file without the tag reports NORMAL and a file that cannot be read reports UNDEFINED;
     * getBitmapFixingExifOrientation treats both as needing no change.
     */
    public static int getExifOrientation(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
        }
        return ExifInterface.ORIENTATION_UNDEFINED;
    }

    /**
     * Scales the bitmap so its longer side equals defaultSize while the other side keeps the
     * aspect ratio. Example: 3000x2000 with 1000 gives 1000x667.
     */
    public static Bitmap createResizedBitmap(Bitmap src, int defaultSize) {
        int dstWidth;
        int dstHeight;
        if (src.getWidth() == src.getHeight()) {
            dstWidth = defaultSize;
            dstHeight = defaultSize;
        } else if (src.getHeight() > src.getWidth()) {
            dstHeight = defaultSize;
            dstWidth = Math.round((float) src.getWidth() / src.getHeight() * dstHeight);
        } else {
            dstWidth = defaultSize;
            dstHeight = Math.round((float) src.getHeight() / src.getWidth() * dstWidth);
        }
        return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
    }

    /**
     * Returns the largest size with targetSize's aspect ratio that fits inside bitmapSize. A
     * target narrower than the bitmap takes the full height; any other target takes the full
     * width. Example: a 4000x3000 bitmap (ratio 1.33) and a 1x1 target give 3000x3000.
     */
    private static SizeF getFitCenterSize(SizeF bitmapSize, SizeF targetSize) {
        float maxWidth;
        float maxHeight;
        float maxAspectRatio = bitmapSize.getWidth() / bitmapSize.getHeight();
        float targetAspectRatio = targetSize.getWidth() / targetSize.getHeight();
        if (targetAspectRatio < maxAspectRatio) {
            maxHeight = bitmapSize.getHeight();
            float ratio = maxHeight / targetSize.getHeight();
            maxWidth = ratio * targetSize.getWidth();
        } else {
            maxWidth = bitmapSize.getWidth();
            float ratio = maxWidth / targetSize.getWidth();
            maxHeight = ratio * targetSize.getHeight();
        }
        return new SizeF(maxWidth, maxHeight);
    }

    /**
     * The 180-degree rotation mirrors both axes, and the scale then undoes one of them. "x" leaves
     * a left-right mirror image, "y" leaves an upside-down image, and any other string returns the
     * image turned by 180 degrees.
     */
    public static Bitmap getFlippedBitmap(Bitmap src, String type) {
        Matrix matrix = new Matrix();
        matrix.postRotate(180f);

        if (type.equals("x")) matrix.postScale(1, -1, src.getWidth() / 2, src.getHeight() / 2);

        else if (type.equals("y")) matrix.postScale(-1, 1, src.getWidth() / 2, src.getHeight() / 2);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap maskBitmap) {
        return getMaskedBitmap(bitmap, maskBitmap, 0);
    }

    /**
     * Draws the bitmap onto a new ARGB_8888 canvas, then draws the mask over it with DST_IN,
     * stretched to the whole canvas. Each pixel keeps the bitmap's colour, with its alpha
     * multiplied by the mask's alpha.
     */
    public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap maskBitmap, float rotationAngle) {
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.save();

        // The rotation applies only to the mask, turning it about the canvas centre, and the save
        // and restore around it leave the canvas unrotated afterwards.
        canvas.rotate(rotationAngle, canvas.getWidth() / 2f, canvas.getHeight() / 2f);

        // Keep only the parts of the drawn bitmap covered by the mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Rect src = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(maskBitmap, src, dst, paint);
        canvas.restore();
        return mutableBitmap;
    }
}
