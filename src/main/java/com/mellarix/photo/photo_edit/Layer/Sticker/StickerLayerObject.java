/*
 * Draws one drawable resource as an editor layer. The drawable is loaded through
 * BaseActivity.getResourceDrawable on first use by getRect or draw and dropped when the resource
 * id changes. getRect fits the drawable's proportions to 30% of the container on the limiting
 * side, times scale, centred at the layer's centre factors. Saved state holds the id under
 * "imageResId".
 */
package com.mellarix.photo.photo_edit.Layer.Sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.mellarix.photo.photo_edit.BaseActivity;
import com.mellarix.photo.photo_edit.Layer.LayerObject;

import java.util.HashMap;

public class StickerLayerObject extends LayerObject {
    private Drawable drawable;
    private int imageResId;

    StickerLayerObject(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setImageResId(int imageResId) {
        // The cached drawable is cleared only when the id really changes, so the next getRect or
        // draw loads the new one.
        if (this.imageResId != imageResId) {
            this.imageResId = imageResId;
            drawable = null;
        }
    }

    public int getImageResId() {
        return imageResId;
    }

    private void checkDrawable(){
        if (drawable == null)
            drawable = BaseActivity.getResourceDrawable(imageResId);
    }

    @Override
    public RectF getRect(RectF containerRect) {
        checkDrawable();
        // With no drawable, an empty rect is returned and draw returns early.
        if (drawable == null)
            return new RectF();

        float containerAspect = containerRect.width() / containerRect.height();
        float drawableAspect = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

        float ratio;
        // The side that limits the fit sets the ratio: container 1000x800 (1.25) and drawable
        // 200x400 (0.5) use the height, 800 * 1 * 0.3 / 400 = 0.6, giving 120x240.
        if (drawableAspect < containerAspect) {
            ratio = containerRect.height() * scale * 0.3f / drawable.getIntrinsicHeight();
        } else {
            ratio = containerRect.width() * scale * 0.3f / drawable.getIntrinsicWidth();
        }

        float w = drawable.getIntrinsicWidth() * ratio;
        float h = drawable.getIntrinsicHeight() * ratio;
        RectF rect = new RectF();
        rect.left = containerRect.left + (centerXFactor * containerRect.width() - w / 2);
        rect.top = containerRect.top + (centerYFactor * containerRect.height() - h / 2);
        rect.right = rect.left + w;
        rect.bottom = rect.top + h;
        return rect;
    }

    /**
     * Gives a rect at the drawable's intrinsic size, centred at the factors and ignoring scale;
     * drawable must be non-null before calling it.
     */
    private RectF getActualRect(RectF containerRect) {
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();

        RectF actualRect = new RectF();
        actualRect.left = containerRect.left + (centerXFactor * containerRect.width() - drawableWidth / 2);
        actualRect.top = containerRect.top + (centerYFactor * containerRect.height() - drawableHeight / 2);
        actualRect.right = actualRect.left + drawableWidth;
        actualRect.bottom = actualRect.top + drawableHeight;
        return actualRect;
    }

    @Override
    public void draw(Canvas canvas, RectF containerRect) {
        checkDrawable();
        if (drawable == null)
            return;

        RectF rect = getRect(containerRect);

        canvas.save();
        canvas.rotate(rotation, rect.centerX(), rect.centerY());
        // Bounds are cut down to whole pixels; rotation comes from the canvas transform rather
        // than the bounds.
        drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public LayerObject getCloned() {
        // Only the id is passed on, and the clone loads its own drawable when first used.
        StickerLayerObject cloned = new StickerLayerObject(getImageResId());
        setItsPropertiesToObject(cloned);
        return cloned;
    }

    @Override
    public HashMap<String, String> getHashMapOfValues() {
        HashMap<String, String> valuesMap = super.getHashMapOfValues();
        valuesMap.put("imageResId", String.valueOf(imageResId));
        return valuesMap;
    }

    @Override
    public void setValuesFromHashMap(HashMap<String, String> valuesMap) {
        super.setValuesFromHashMap(valuesMap);
        // The value must be a decimal integer, as written by getHashMapOfValues, or parseInt
        // throws.
        setImageResId(Integer.parseInt(valuesMap.get("imageResId")));
    }
}
