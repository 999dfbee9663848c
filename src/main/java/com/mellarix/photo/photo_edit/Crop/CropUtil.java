/*
 * Converts between an image file's stored pixel layout and its EXIF-corrected layout, and picks a
 * decode subsampling factor. getExifOrientation reads the orientation tag from the file.
 * applyExifOrientationToImage uses the forward matrix to turn a decoded bitmap upright.
 * transFormRectForReverseExifOrientation uses the inverse matrix to carry a rectangle from the
 * corrected image back into stored-pixel coordinates. No state is kept, and the file is read again
 * on every orientation call.
 */
package com.mellarix.photo.photo_edit.Crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.exifinterface.media.ExifInterface;

public class CropUtil {
    /**
     * The inverse rotation turns around the origin, so mapped coordinates can go negative;
     * subtracting the mapped bounding box's left and top moves the result back to start at 0,0.
     * Example for ROTATE_90: bounding (0,0,300,400) maps to (0,-300,400,0), and rect
     * (10,20,110,70) maps to (20,-110,70,-10); shifting by 0 and -300 gives (20,190,70,290).
     */
    public static Rect transFormRectForReverseExifOrientation(Rect rect, Rect boundingRect, String imagePath) {
        int orientation = getExifOrientation(imagePath);
        // An unreadable file also reports UNDEFINED, so the same instance comes back unchanged.
        if (orientation == ExifInterface.ORIENTATION_NORMAL || orientation == ExifInterface.ORIENTATION_UNDEFINED) {
            return rect;
        } else {
            RectF rectF = new RectF(rect);
            RectF boundingRectF = new RectF(boundingRect);
            Matrix matrix = getReverseMatrixForExifOrientation(orientation);
            matrix.mapRect(rectF);
            matrix.mapRect(boundingRectF);
            // The int casts truncate toward zero.
            int left = (int) (rectF.left - boundingRectF.left);
            int top = (int) (rectF.top - boundingRectF.top);
            int right = (int) (rectF.right - boundingRectF.left);
            int bottom = (int) (rectF.bottom - boundingRectF.top);
            return new Rect(left, top, right, bottom);
        }
    }

    /**
     * Returns the same bitmap object when no correction applies; otherwise it returns a new
     * filtered bitmap. createBitmap sizes the result to the transformed bounds, so 90-degree cases
     * swap width and height.
     */
    public static Bitmap applyExifOrientationToImage(Bitmap bitmap, String imagePath) {
        int orientation = getExifOrientation(imagePath);
        if (orientation == ExifInterface.ORIENTATION_NORMAL || orientation == ExifInterface.ORIENTATION_UNDEFINED) {
            return bitmap;
        }
        Matrix matrix = getMatrixForExifOrientation(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A file that cannot be opened or parsed gives UNDEFINED, and a readable file without the tag
     * gives NORMAL. Both callers treat these two results alike.
     */
    public static int getExifOrientation(String imagePath) {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception ignore) {
            //ignore
        }
        return orientation;
    }

    /**
     * Values with no matching case, UNDEFINED among them, leave the identity matrix. setRotate and
     * setScale replace the matrix, and postScale is applied after the rotation.
     */
    public static Matrix getMatrixForExifOrientation(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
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
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
        }
        return matrix;
    }

    /**
     * Each case undoes the same case in getMatrixForExifOrientation. For example, TRANSPOSE
     * forward rotates 90 then mirrors x, while reverse rotates -90 then mirrors y; both send a
     * point (x,y) to (y,x).
     */
    public static Matrix getReverseMatrixForExifOrientation(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(-90);
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(90);
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(-180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(90);
                break;
        }
        return matrix;
    }

    /**
     * Returns 1 when the image already fits. Example: 4000x3000 with a 1000x1000 target halves to
     * 2000x1500, which passes once to give 2; then 1000x750 fails, so the result is 2.
     */
    public static int calculateInSampleSize(int width, int height, int requiredWidth, int requiredHeight) {
        int sampleSize = 1;

        if (height > requiredHeight || width > requiredWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // The factor doubles only while both halved sides, divided by the current factor,
            // still reach the required size. This keeps the decoded image at least as large as
            // required in both directions.
            while ((halfHeight / sampleSize) >= requiredHeight && (halfWidth / sampleSize) >= requiredWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }


}
