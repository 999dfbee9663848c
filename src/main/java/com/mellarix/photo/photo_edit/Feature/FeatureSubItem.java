/*
 * Describes one selectable option and carries its feature, item and sub-item ids, so it can be
 * traced back to its place in FeatureData. Every field is final except the opened flag.
 */
package com.mellarix.photo.photo_edit.Feature;

public class FeatureSubItem {

    public final int subItemId;

    public final String name;

    public final int imageId;

    public final boolean isNew;

    public final boolean isLocked;

    public final int featureId;

    public final int itemId;

    public boolean opened = false;

    public FeatureSubItem(int featureId, int itemId, int subItemId, String name, int imageId, boolean isNew, boolean isLocked) {

        this.featureId = featureId;

        this.itemId = itemId;

        this.subItemId = subItemId;

        this.name = name;

        this.imageId = imageId;

        this.isNew = isNew;

        this.isLocked = isLocked;

    }


    /**
     * Always returns 1, regardless of the owning FeatureItem's style count.
     */
    public int getNumberOfStyles() {

        Feature.ANIMATION.getFeatureId();


        return 1;

    }

}
