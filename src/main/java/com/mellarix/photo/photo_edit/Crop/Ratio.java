/*
 * Holds an aspect-ratio value together with the drawable resource id of its icon; both are fixed
 * at construction.
 */
package com.mellarix.photo.photo_edit.Crop;

public class Ratio {
    private float ratio;
    private int imageId;

    public Ratio(float ratio, int imageId) {
        this.ratio = ratio;
        this.imageId = imageId;
    }

    public float getRatio() {
        return ratio;
    }

    public int getImageId() {
        return imageId;
    }
}
