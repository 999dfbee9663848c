/*
 * Builds a new list of the five shape stickers in resource order, the same way as the artwork
 * list.
 */
package com.mellarix.android.sticker.sticker_data;

import com.mellarix.android.sticker.R;
import com.mellarix.android.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

public class ShapeStickerData {

    public static List<Sticker> getData() {
        List<Sticker> data = new ArrayList<>();

        data.add(new Sticker(R.drawable.sticker_shape_1));
        // Entries 2, 3 and 5 pass true as the second argument.
        data.add(new Sticker(R.drawable.sticker_shape_2, true));
        data.add(new Sticker(R.drawable.sticker_shape_3, true));
        data.add(new Sticker(R.drawable.sticker_shape_4));
        data.add(new Sticker(R.drawable.sticker_shape_5, true));


        return data;
    }
}
