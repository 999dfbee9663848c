/*
 * Base for drawing tools: holds the shared stroke settings (type, size, opacity, color) and one
 * Paint that the setters keep in step with them, and declares the stroke callbacks that subclasses
 * implement. A caller starts a stroke with onDrawStart, feeds moves to onDrawContinue and finishes
 * with onDrawEnd. draw replays the stored points, clearPoints drops them, and createNew makes a
 * fresh brush of the same kind.
 */
package com.mellarix.photo.photo_edit.Draw.Brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public abstract class Brush {

    private TYPE type;
    private float size;
    private float opacity;
    private int color;
    private Paint paint = new Paint();

    /**
     * Runs the setters, so a subclass that overrides setSize or setColor gets those calls before
     * its own constructor body runs. Opacity is set before color because setColor reads it back.
     */
    public Brush() {
        paint.setAntiAlias(true);
        paint.setDither(true);

        setType(TYPE.BRUSH);
        setSize(20);
        setOpacity(1);
        setColor(Color.BLACK);
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
        // DST_OUT removes the existing pixels wherever the paint lands, which turns any stroke
        // into an eraser.
        if (type == TYPE.ERASER)
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        else
            paint.setXfermode(null);
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        // Clamped to 0..1, so for example 1.5 becomes 1 and gives alpha 255, while 0.5 gives alpha
        // 128.
        this.opacity = Math.max(0, Math.min(1, opacity));
        paint.setAlpha(Math.round(this.opacity * 255));
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(this.color);
        // Paint.setColor also replaces the paint's alpha with the color's own alpha, so the
        // opacity is applied again.
        setOpacity(getOpacity());
    }

    public Paint getPaint() {
        return paint;
    }

    public abstract void onDrawStart(float x, float y, Bitmap canvasBitmap, Canvas canvas);

    public abstract void onDrawContinue(float x, float y, Canvas canvas);

    public abstract void onDrawEnd(float x, float y, Canvas canvas);

    public abstract void clearPoints();

    public abstract void draw(Canvas canvas);

    public abstract Brush createNew();

    public enum TYPE {BRUSH, ERASER}
}
