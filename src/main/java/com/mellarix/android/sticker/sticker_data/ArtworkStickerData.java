/*
 * Builds the list of artwork stickers from drawable resources, one Sticker per image in a fixed
 * order, so each list index is the resource's number minus one. Each call creates a new ArrayList,
 * so a caller can change its list without affecting later calls.
 */
package com.mellarix.android.sticker.sticker_data;

import com.mellarix.android.sticker.R;
import com.mellarix.android.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

public class ArtworkStickerData {

    public static List<Sticker> getData() {
        List<Sticker> data = new ArrayList<>();

        data.add(new Sticker(R.drawable.sticker_artwork_1));
        // Eight of the seventeen entries pass true as a second constructor argument; the rest use
        // the one-argument form.
        data.add(new Sticker(R.drawable.sticker_artwork_2, true));
        data.add(new Sticker(R.drawable.sticker_artwork_3));
        data.add(new Sticker(R.drawable.sticker_artwork_4, true));
        data.add(new Sticker(R.drawable.sticker_artwork_5, true));
        data.add(new Sticker(R.drawable.sticker_artwork_6));
        data.add(new Sticker(R.drawable.sticker_artwork_7));
        data.add(new Sticker(R.drawable.sticker_artwork_8));
        data.add(new Sticker(R.drawable.sticker_artwork_9));
        data.add(new Sticker(R.drawable.sticker_artwork_10, true));
        data.add(new Sticker(R.drawable.sticker_artwork_11, true));
        data.add(new Sticker(R.drawable.sticker_artwork_12));
        data.add(new Sticker(R.drawable.sticker_artwork_13, true));
        data.add(new Sticker(R.drawable.sticker_artwork_14));
        data.add(new Sticker(R.drawable.sticker_artwork_15, true));
        data.add(new Sticker(R.drawable.sticker_artwork_16));
        data.add(new Sticker(R.drawable.sticker_artwork_17, true));


        return data;
    }
}
