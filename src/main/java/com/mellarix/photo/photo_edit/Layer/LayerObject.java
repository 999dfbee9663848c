/*
 * Base type for one layer placed on the photo. It holds a center position as two factors, a scale
 * and a rotation. These four values can be written to a string map and read back, or copied onto
 * another layer object. Subclasses supply drawing, bounds and cloning.
 */
package com.mellarix.photo.photo_edit.Layer;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.HashMap;

public abstract class LayerObject implements Serializable {
    /**
     * Defaults place a new layer at 0.5 of each axis, with scale 1 and rotation 0.
     */
    public float centerXFactor = .5f;
    public float centerYFactor = .5f;
    public float scale = 1f;
    public float rotation = 0f;

    public HashMap<String, String> getHashMapOfValues() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("centerXFactor", String.valueOf(centerXFactor));
        hashMap.put("centerYFactor", String.valueOf(centerYFactor));
        hashMap.put("scale", String.valueOf(scale));
        hashMap.put("rotation", String.valueOf(rotation));
        return hashMap;
    }

    public void setValuesFromHashMap(HashMap<String, String> hashMap) {
        // Each key must be present and numeric; a missing key passes null to Float.parseFloat,
        // which throws.
        centerXFactor = Float.parseFloat(hashMap.get("centerXFactor"));
        centerYFactor = Float.parseFloat(hashMap.get("centerYFactor"));
        scale = Float.parseFloat(hashMap.get("scale"));
        rotation = Float.parseFloat(hashMap.get("rotation"));
    }

    /**
     * Copies only the four shared fields; any subclass fields on the target stay unchanged.
     */
    public void setItsPropertiesToObject(LayerObject layerObject) {
        layerObject.centerXFactor = centerXFactor;
        layerObject.centerYFactor = centerYFactor;
        layerObject.scale = scale;
        layerObject.rotation = rotation;
    }

    public abstract void draw(Canvas canvas, RectF drawOnCanvasRect);

    public abstract RectF getRect(RectF drawOnCanvasRect);

    public abstract LayerObject getCloned();

}
