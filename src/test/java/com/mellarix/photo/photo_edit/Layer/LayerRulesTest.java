/*
 * Checks the limits a layer view puts on scaling and rotation, and when the sticker maker treats a
 * premium sticker as locked. The helper builds a view over a 200 x 200 area holding one layer and
 * presses at its centre. After that press, onScale and onRotate change that layer's fields
 * directly.
 */
package com.mellarix.photo.photo_edit.Layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellarix.android.sticker.Sticker;
import com.mellarix.android.sticker.StickerViewMaker;
import com.mellarix.photo.photo_edit.Layer.Emoji.EmojiLayerObject;
import com.mellarix.photo.photo_edit.Layer.Text.TextLayerObject;
import com.mellarix.photo.photo_edit.Layer.Text.TextOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LayerRulesTest {

    @Test
    public void scaleStaysWithinItsLimitsAndRotationWithinOneTurn() {
        EmojiLayerObject emoji = new EmojiLayerObject();
        emoji.setEmojiText("🙂");
        LayerView view = viewHolding(emoji);
        view.onScale(100);
        // For an emoji, a huge factor is capped at 7 and a tiny one is floored at 0.5.
        assertEquals(7f, emoji.scale, 0);
        view.onScale(0.001f);
        assertEquals(0.5f, emoji.scale, 0);
        view.onRotate(350);
        view.onRotate(20);
        // Turns add up and wrap within one turn: 350 + 20 = 370 becomes 10. Then 10 - 380 = -370
        // becomes -10, and -10 - 350 = -360 becomes 0.
        assertEquals(10f, emoji.rotation, 0.001f);
        view.onRotate(-380);
        assertEquals(-10f, emoji.rotation, 0.001f);
        view.onRotate(-350);
        assertEquals(0f, emoji.rotation, 0);

        TextOptions.initialize(RuntimeEnvironment.getApplication());  // as the editor does on start
        TextLayerObject text = new TextLayerObject();
        text.setText("Hi");
        text.setBaseTextSize(40);
        text.setBaseTextLayoutWidth(200);
        viewHolding(text).onScale(0.001f);
        assertEquals(0.3f, text.scale, 0);  // text may shrink further
    }

    @Test
    public void premiumStickersStayLockedUntilRewardedOrPurchased() {
        StickerViewMaker maker = new StickerViewMaker(RuntimeEnvironment.getApplication())
                .setPurchasedStickerImageResIds(new ArrayList<>(Arrays.asList(3)));
        // Sticker 1 is not premium. Sticker 2 is premium and nothing unlocks it. Sticker 3 is
        // premium but is in the purchased id list.
        assertFalse(maker.isStickerLocked(new Sticker(1)));
        assertTrue(maker.isStickerLocked(new Sticker(2, true)));
        assertFalse(maker.isStickerLocked(new Sticker(3, true)));  // earned by a rewarded ad
        // Buying everything unlocks premium stickers even when they are outside that list.
        maker.setAllStickersPurchased(true);
        assertFalse(maker.isStickerLocked(new Sticker(2, true)));
    }

    /** A layer view over a 200 x 200 image holding one layer, focused by a touch at its centre. */
    private static LayerView viewHolding(LayerObject layer) {
        LayerView view = new LayerView(RuntimeEnvironment.getApplication());
        view.setActiveRect(0, 0, 200, 200);
        LayerObjectList list = new LayerObjectList();
        list.add(layer);
        view.setLayerObjectList(list);
        view.onDown(100, 100);
        return view;
    }
}
