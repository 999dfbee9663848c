/*
 * Represents a text layer: it stores the text and its style indices, lazily builds a StaticLayout
 * and a background path from them, and scales, rotates and places that result inside given canvas
 * bounds using the position, scale and rotation fields from LayerObject. Setters that change line
 * breaking or background shape raise layoutSetupNeeded. getRect and draw call setupTextLayout,
 * which rebuilds only when that flag is set. Values round-trip as strings through
 * getHashMapOfValues and setValuesFromHashMap, and getCloned copies them through the same setters.
 * Colors, fonts, alignment and the background outline all come from TextOptions by index.
 */
package com.mellarix.photo.photo_edit.Layer.Text;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.mellarix.photo.photo_edit.Layer.LayerObject;

import java.util.HashMap;

public class TextLayerObject extends LayerObject {
    /**
     * Together with backgroundStyleIndex, this picks both the background and the text color in
     * draw; since colors are set on each draw, changing either needs no layout rebuild.
     */
    private int colorId;
    private int backgroundStyleIndex;
    private int alignmentIndex;
    private int textStyleIndex;
    private int fontIndex;
    private String text = "";
    /**
     * Wrap width passed to StaticLayout; getRect also divides by the built layout's width, so size
     * depends on the fraction of this width the text covers.
     */
    private int baseTextLayoutWidth;

    private float baseTextSize;
    private float textBgCornerRadius;
    /**
     * Starts true so the first setupTextLayout call builds; only setters that affect line breaking
     * or the background path set it again.
     */
    private boolean layoutSetupNeeded = true;

    private StaticLayout textLayout;
    /**
     * Background outline that TextOptions builds around the layout's lines; its bounds in
     * textLayoutTextBound, not the full layout box, define the layer's visible size.
     */
    private Path textLayoutLinesPath = new Path();
    private RectF textLayoutTextBound = new RectF();

    private TextPaint textPaint = new TextPaint();
    private CornerPathEffect textBgCornerPathEffect;
    /**
     * The paint's own path effect, restored before glyphs are drawn so the rounded-corner effect
     * applies only to the background.
     */
    private PathEffect paintDefaultPathEffect;

    public TextLayerObject() {
        super();
        textPaint.setAntiAlias(true);
        paintDefaultPathEffect = textPaint.getPathEffect();
        // textBgCornerRadius is still 0f at this point; setTextBgCornerRadius replaces this effect
        // when the radius changes.
        textBgCornerPathEffect = new CornerPathEffect(textBgCornerRadius);
        // This clears layoutSetupNeeded, so later setters must raise it again for their new values
        // to take effect.
        setupTextLayout();
    }


    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public int getBackgroundStyleIndex() {
        return backgroundStyleIndex;
    }

    public void setBackgroundStyleIndex(int backgroundStyleIndex) {
        this.backgroundStyleIndex = backgroundStyleIndex;
    }

    public int getAlignmentIndex() {
        return alignmentIndex;
    }

    public void setAlignmentIndex(int alignmentIndex) {
        // Setting the same value leaves the flag alone, so repeated calls do not force a rebuild.
        if (this.alignmentIndex != alignmentIndex) {
            this.alignmentIndex = alignmentIndex;
            layoutSetupNeeded = true;
        }
    }

    public int getTextStyleIndex() {
        return textStyleIndex;
    }

    public void setTextStyleIndex(int textStyleIndex) {
        if (this.textStyleIndex != textStyleIndex) {
            this.textStyleIndex = textStyleIndex;
            layoutSetupNeeded = true;
        }
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        if (this.fontIndex != fontIndex) {
            this.fontIndex = fontIndex;
            layoutSetupNeeded = true;
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Strips only leading and trailing '\n' characters; spaces and inner newlines stay. Example:
     * "\n\nHi\nyou\n" gives start 2 and end 7, so the result is "Hi\nyou". For empty or
     * all-newline input both indices stay -1 and the result is "".
     */
    public void setText(String text) {
        int trimStartIndex = -1;
        int trimEndIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '\n') {
                trimStartIndex = i;
                break;
            }
        }

        for (int i = text.length() - 1; i >= 0; i--) {
            if (text.charAt(i) != '\n') {
                trimEndIndex = i;
                break;
            }
        }

        String newText = "";
        if (trimStartIndex != -1 && trimEndIndex != -1) {
            newText = text.substring(trimStartIndex, trimEndIndex + 1);
        }

        if (!this.text.equals(newText)) {
            this.text = newText;
            layoutSetupNeeded = true;
        }
    }

    public float getBaseTextSize() {
        return baseTextSize;
    }

    public void setBaseTextSize(float baseTextSize) {
        if (this.baseTextSize != baseTextSize) {
            this.baseTextSize = baseTextSize;
            layoutSetupNeeded = true;
        }
    }

    public int getBaseTextLayoutWidth() {
        return baseTextLayoutWidth;
    }

    public void setBaseTextLayoutWidth(int baseTextLayoutWidth) {
        if (this.baseTextLayoutWidth != baseTextLayoutWidth) {
            this.baseTextLayoutWidth = baseTextLayoutWidth;
            layoutSetupNeeded = true;
        }
    }

    public float getTextBgCornerRadius() {
        return textBgCornerRadius;
    }

    public void setTextBgCornerRadius(float textBgCornerRadius) {
        if (this.textBgCornerRadius != textBgCornerRadius) {
            this.textBgCornerRadius = textBgCornerRadius;
            // A CornerPathEffect holds its radius, so a new one is made for the new value.
            textBgCornerPathEffect = new CornerPathEffect(this.textBgCornerRadius);
            layoutSetupNeeded = true;
        }
    }

    @Override
    public LayerObject getCloned() {
        // The new object starts with defaults, so each setter below flags a rebuild only where the
        // copied value differs.
        TextLayerObject textLayerObject = new TextLayerObject();
        // Copies LayerObject's shared properties before the text-specific ones.
        setItsPropertiesToObject(textLayerObject);
        textLayerObject.setColorId(getColorId());
        textLayerObject.setBackgroundStyleIndex(getBackgroundStyleIndex());
        textLayerObject.setAlignmentIndex(getAlignmentIndex());
        textLayerObject.setTextStyleIndex(getTextStyleIndex());
        textLayerObject.setFontIndex(getFontIndex());
        textLayerObject.setText(getText());
        textLayerObject.setBaseTextSize(getBaseTextSize());
        textLayerObject.setBaseTextLayoutWidth(getBaseTextLayoutWidth());
        textLayerObject.setTextBgCornerRadius(getTextBgCornerRadius());
        return textLayerObject;
    }

    @Override
    public HashMap<String, String> getHashMapOfValues() {
        HashMap<String, String> hashMap = super.getHashMapOfValues();
        hashMap.put("colorId", String.valueOf(colorId));
        hashMap.put("backgroundStyleIndex", String.valueOf(backgroundStyleIndex));
        hashMap.put("alignmentIndex", String.valueOf(alignmentIndex));
        hashMap.put("textStyleIndex", String.valueOf(textStyleIndex));
        hashMap.put("fontIndex", String.valueOf(fontIndex));
        hashMap.put("text", text);
        hashMap.put("baseTextSize", String.valueOf(baseTextSize));
        hashMap.put("baseTextLayoutWidth", String.valueOf(baseTextLayoutWidth));
        hashMap.put("textBgCornerRadius", String.valueOf(textBgCornerRadius));
        return hashMap;
    }

    @Override
    public void setValuesFromHashMap(HashMap<String, String> hashMap) {
        super.setValuesFromHashMap(hashMap);
        // Every key must be present and parsable; a missing or malformed value makes these parse
        // calls throw.
        setColorId(Integer.parseInt(hashMap.get("colorId")));
        setBackgroundStyleIndex(Integer.parseInt(hashMap.get("backgroundStyleIndex")));
        setAlignmentIndex(Integer.parseInt(hashMap.get("alignmentIndex")));
        setTextStyleIndex(Integer.parseInt(hashMap.get("textStyleIndex")));
        setFontIndex(Integer.parseInt(hashMap.get("fontIndex")));
        setText(hashMap.get("text"));
        setBaseTextSize(Float.parseFloat(hashMap.get("baseTextSize")));
        setBaseTextLayoutWidth(Integer.parseInt(hashMap.get("baseTextLayoutWidth")));
        setTextBgCornerRadius(Float.parseFloat(hashMap.get("textBgCornerRadius")));
    }

    @Override
    public RectF getRect(RectF canvasBounds) {
        setupTextLayout();
        // The width is the canvas width times the fraction of the layout width covered by the
        // background path, times scale. Example: with a canvas 1000 wide, bound width 300 in a
        // layout 600 wide and scale 1.2, the result is 1000 × 0.5 × 1.2 = 600.
        float targetTextLayoutTextWidth = canvasBounds.width() * (textLayoutTextBound.width() / textLayout.getWidth()) * scale;
        // The height keeps the bound's aspect ratio: a 300×90 bound at a width of 600 gives 180.
        float targetTextLayoutTextHeight = textLayoutTextBound.height() / textLayoutTextBound.width() * targetTextLayoutTextWidth;
        // The centre comes from fractions of the canvas; a factor of 0.5 puts it at the canvas
        // middle.
        float centerX = canvasBounds.left + canvasBounds.width() * centerXFactor;
        float centerY = canvasBounds.top + canvasBounds.height() * centerYFactor;

        RectF rectF = new RectF();
        rectF.left = centerX - targetTextLayoutTextWidth / 2f;
        rectF.top = centerY - targetTextLayoutTextHeight / 2f;
        rectF.right = rectF.left + targetTextLayoutTextWidth;
        rectF.bottom = rectF.top + targetTextLayoutTextHeight;
        return rectF;
    }

    @Override
    public void draw(Canvas canvas, RectF canvasBounds) {
        setupTextLayout();
        RectF targetRect = getRect(canvasBounds);
        // Maps the path bounds onto the target rect, e.g. 600 / 300 = 2. The canvas calls apply to
        // drawn points in reverse order: translate moves the bound's centre onto the target
        // centre, then scale and rotate act about that centre.
        float scale = targetRect.width() / textLayoutTextBound.width();
        float translateX = targetRect.centerX() - textLayoutTextBound.centerX();
        float translateY = targetRect.centerY() - textLayoutTextBound.centerY();

        canvas.save();
        canvas.rotate(rotation, targetRect.centerX(), targetRect.centerY());
        canvas.scale(scale, scale, targetRect.centerX(), targetRect.centerY());
        canvas.translate(translateX, translateY);

        int backgroundColor = TextOptions.getTextBackgroundColor(colorId, backgroundStyleIndex);
        // The background is drawn first with the corner effect, so the glyphs painted afterwards
        // sit on top of it using the same paint.
        textPaint.setPathEffect(textBgCornerPathEffect);
        textPaint.setColor(backgroundColor);
        canvas.drawPath(textLayoutLinesPath, textPaint);

        int textColor = TextOptions.getTextColor(colorId, backgroundStyleIndex);
        textPaint.setPathEffect(paintDefaultPathEffect);
        textPaint.setColor(textColor);
        // The layout was built with textPaint, so the text color and default effect set just above
        // are what it draws with.
        textLayout.draw(canvas);

        canvas.restore();
    }

    private void setupTextLayout() {
        if (!layoutSetupNeeded) {
            return;
        }
        layoutSetupNeeded = false;
        // Size, font and style must be on the paint before the layout is built, because line
        // breaks are measured with them.
        textPaint.setTextSize(baseTextSize);
        TextOptions.setFontAndTextStyleToPaint(textPaint, fontIndex, textStyleIndex);
        Layout.Alignment alignment = TextOptions.getLayoutAlignmentForAlignmentIndex(alignmentIndex);
        // API 23 and up use the builder; older versions use the constructor with the same
        // settings: spacing multiplier 1, extra spacing 0 and no font padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, baseTextLayoutWidth)
                    .setAlignment(alignment)
                    .setLineSpacing(0f, 1f)
                    .setIncludePad(false)
                    .build();
        } else {
            textLayout = new StaticLayout(text, textPaint, baseTextLayoutWidth, alignment, 1f, 0f, false);
        }

        // TextOptions fills textLayoutLinesPath in place from the layout; computeBounds with true
        // measures the exact outline, so getRect and draw size the layer to the background shape.
        TextOptions.getTextLayoutBackgroundPath(textLayout, textBgCornerRadius, textLayoutLinesPath);
        textLayoutLinesPath.computeBounds(textLayoutTextBound, true);
    }


}
