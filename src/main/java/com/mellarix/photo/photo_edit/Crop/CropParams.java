/*
 * A Serializable snapshot of the crop state, filled by CropFragment.getCropParams and read back in
 * its onViewCreated. The crop rectangle is kept as four ints and rebuilt by getImageCropRect.
 */
package com.mellarix.photo.photo_edit.Crop;

import android.graphics.Rect;

import java.io.Serializable;

public class CropParams implements Serializable {
    public float ratio;
    public float x, y;
    public float scale, rotation;
    public float rotation45;
    public int flipState;
    public Rect getImageCropRect() {
        return new Rect(imageCropRectLeft, imageCropRectTop, imageCropRectRight, imageCropRectBottom);
    }
    public int imageCropRectLeft,imageCropRectTop,imageCropRectRight,imageCropRectBottom;
    public float lastIntentionalScale;
    public int backgroundTypePosition, backgroundPosition;
    public int ratioPosition;
}
