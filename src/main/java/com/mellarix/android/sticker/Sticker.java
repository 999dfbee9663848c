/*
 * An immutable sticker: a drawable resource id plus a premium flag. It is Serializable so it can
 * travel inside a category stored in fragment arguments.
 */
package com.mellarix.android.sticker;

import java.io.Serializable;

public class Sticker implements Serializable {

    private final int imageResId;
    private final boolean premium;


    /**
     * Stickers built this way are never premium, so they are never locked.
     */
    public Sticker(int imageResId) {
        this(imageResId, false);
    }

    public Sticker(int imageResId, boolean premium) {
        this.imageResId = imageResId;
        this.premium = premium;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isPremium() {
        return premium;
    }
}
