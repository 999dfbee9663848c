/*
 * Draws one emoji string as an editor layer. The text is laid out on a single line with a 200 px
 * StaticLayout, turned into a bitmap on each draw, and stretched into a square placed at the
 * layer's centre factors and sized from the container and the scale. The text is saved under the
 * key "emojiText" and processed again through EmojiCompat when it is restored.
 */
package com.mellarix.photo.photo_edit.Layer.Emoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.emoji2.text.EmojiCompat;

import com.mellarix.photo.photo_edit.Layer.LayerObject;

import java.util.HashMap;

public class EmojiLayerObject extends LayerObject {
    /**
     * At scale 1 the drawn square's side is 20% of the container's shorter side, e.g. 0.2 * 800 =
     * 160 px in a 1000x800 container.
     */
    private final float BASE_TEXT_SIZE_FACTOR = 0.2f;

    private TextPaint textPaint;
    private StaticLayout textLayout;
    private CharSequence emojiText;

    public EmojiLayerObject() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // This size fixes only the bitmap's resolution; the drawn size comes from getRect.
        textPaint.setTextSize(200);
        textPaint.setColor(Color.WHITE);
        // Starting with empty text means textLayout exists before any getRect or draw call.
        setEmojiText("");
    }

    public void setEmojiText(CharSequence text) {
        this.emojiText = text;
        setupTextLayout();
    }

    public CharSequence getEmojiText() {
        return emojiText;
    }


    @Override
    public LayerObject getCloned() {
        EmojiLayerObject cloned = new EmojiLayerObject();
        // Base properties are copied first, then setEmojiText builds the clone's own layout.
        setItsPropertiesToObject(cloned);
        cloned.setEmojiText(getEmojiText());
        return cloned;
    }

    @Override
    public HashMap<String, String> getHashMapOfValues() {
        HashMap<String, String> valuesMap = super.getHashMapOfValues();
        // toString keeps only the characters, so any EmojiCompat spans are lost here and rebuilt
        // on restore.
        valuesMap.put("emojiText", emojiText.toString());
        return valuesMap;
    }

    @Override
    public void setValuesFromHashMap(HashMap<String, String> valuesMap) {
        super.setValuesFromHashMap(valuesMap);
        // The stored value is plain text; it is processed again only when EmojiCompat has finished
        // loading, otherwise the raw string is used.
        CharSequence emojiText = valuesMap.get("emojiText");
        //TODO checking the EmojiCompat lib is neeed ?
        if (EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED)
            emojiText = EmojiCompat.get().process(emojiText);
        setEmojiText(emojiText);
    }

    @Override
    public RectF getRect(RectF containerRect) {

        //it assumes that the rotation is 0.
        RectF actualRect = getActualRect(containerRect);

        RectF rect = new RectF();
        float w = containerRect.width() * getTotalScale();
        float h = containerRect.height() * getTotalScale();
        rect.left = actualRect.centerX() - w / 2;
        rect.top = actualRect.centerY() - h / 2;
        rect.right = rect.left + w;
        rect.bottom = rect.top + h;

        // The square takes the smaller side, e.g. container (0,0,1000,800), factors 0.5 and scale
        // 1 give w 200 and h 160, so the result is (420,320,580,480).
        float size = Math.min(rect.width(), rect.height());

        return new RectF(rect.centerX() - size / 2, rect.centerY() - size / 2,
                rect.centerX() + size / 2, rect.centerY() + size / 2);
    }

    @Override
    public void draw(Canvas canvas, RectF containerRect) {
        // Empty text draws nothing, which also skips the 1x1 placeholder bitmap.
        if (emojiText.length() > 0) {
            RectF rect = getRect(containerRect);

            canvas.save();
            canvas.rotate(rotation, rect.centerX(), rect.centerY());

            // A new bitmap is made on every draw, scaled to fill the square whatever the layout's
            // proportions, and recycled right after use.
            Bitmap textLayoutBitmap = getBitmapOfTextLayout();
            canvas.drawBitmap(textLayoutBitmap, null, rect, textPaint);

            textLayoutBitmap.recycle();

            canvas.restore();
        }
    }

    private float getTotalScale() {
        return scale * BASE_TEXT_SIZE_FACTOR;
    }

    private RectF getActualRect(RectF containerRect) {

        Rect textBound = getTextBound();

        RectF actualRect = new RectF();

        actualRect.left = containerRect.left + (centerXFactor * containerRect.width() -
                textBound.width() / 2f);

        actualRect.top = containerRect.top + (centerYFactor * containerRect.height() -
                textBound.height() / 2f);

        actualRect.right = actualRect.left + textBound.width();
        actualRect.bottom = actualRect.top + textBound.height();

        return actualRect;
    }

    /**
     * Only the first line's bounds are used, and the rect stays empty when the layout has no
     * lines.
     */
    private Rect getTextBound() {
        Rect bound = new Rect();
        if (textLayout.getLineCount() > 0)
            textLayout.getLineBounds(0, bound);
        return bound;
    }

    private void setupTextLayout() {
        // Layout width is the text's own width rounded up, so a single line fits with no wrapping.
        // Empty text gives width 0.
        int textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(emojiText, textPaint));

        // API 23 and later use the builder and older releases use the constructor; both centre the
        // text and turn off the extra font padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textLayout = StaticLayout.Builder.obtain(emojiText, 0, emojiText.length(), textPaint, textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 0)
                    .setIncludePad(false)
                    .build();
        } else {
            textLayout = new StaticLayout(emojiText, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER,
                    0, 0, false);
        }
    }

    private Bitmap getBitmapOfTextLayout() {
        // createBitmap rejects a zero width or height, which empty text produces, hence the
        // minimum of 1.
        Bitmap textLayoutBitmap = Bitmap.createBitmap(Math.max(1, textLayout.getWidth()),
                Math.max(1, textLayout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(textLayoutBitmap);
        textLayout.draw(bitmapCanvas);
        return textLayoutBitmap;
    }

}
