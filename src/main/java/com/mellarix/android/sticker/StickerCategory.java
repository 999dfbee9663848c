/*
 * A named list of stickers shown as one tab page. The list is stored as passed, not copied, and
 * the class is Serializable so a fragment can keep it in a Bundle.
 */
package com.mellarix.android.sticker;

import java.io.Serializable;
import java.util.List;

public class StickerCategory implements Serializable {

    private String name;
    private List<Sticker> stickerList;

    public StickerCategory(String name, List<Sticker> stickerList) {
        this.name = name;
        this.stickerList = stickerList;
    }

    public String getName() {
        return name;
    }

    public List<Sticker> getStickerList() {
        return stickerList;
    }
}
