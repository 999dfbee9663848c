/*
 * Brush that stamps pictures from a fixed set of drawables instead of drawing a line. As the
 * finger moves, it drops a batch of one to three drawables, each randomly chosen, sized, placed
 * and rotated, but only once the finger has moved far enough from the last batch. Each stamp is
 * drawn onto the canvas at once and kept as a DrawableData record, so draw can paint the same
 * stamps again and clearPoints can forget them. All three stroke callbacks go through addPoint.
 */
package com.mellarix.photo.photo_edit.Draw.Brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MagicDrawable extends Brush {

    private List<DrawableData> magicDrawables = new ArrayList<>();
    private PointF lastPoint;
    private Drawable[] drawables;

    /**
     * Requires a non-empty array. The array is kept as given and is shared by every brush made
     * with createNew.
     */
    public MagicDrawable(Drawable[] drawables) {
        if (drawables.length < 1)
            throw new IllegalArgumentException("Length of drawables must be greater than 0.");
        this.drawables = drawables;
    }

    public Drawable[] getDrawables() {
        return drawables;
    }

    @Override
    public void onDrawStart(float x, float y, Bitmap bitmap, Canvas canvas) {
        addPoint(x, y, canvas);
    }

    @Override
    public void onDrawContinue(float x, float y, Canvas canvas) {
        addPoint(x, y, canvas);
    }

    @Override
    public void onDrawEnd(float x, float y, Canvas canvas) {
        addPoint(x, y, canvas);
    }

    public void addPoint(float x, float y, Canvas canvas) {
        PointF currentPoint = new PointF(x, y);
        // Example: size 20 gives spread 40. A new batch then needs a move of at least 40 px, each
        // stamp's centre lands within ±40 px of the point on each axis, and its long side is 20 to
        // 40 px. With size 0 the spread is 0, so every point starts a batch.
        int size = (int) getSize();
        int amount = getRandomInt(1, 3);
        int spread = size * 2;

        boolean isNewPoint = (lastPoint == null || distanceBetween(lastPoint, currentPoint) >= spread);

        if (isNewPoint) {
            for (int i = 1; i <= amount; i++) {
                DrawableData data = new DrawableData();
                data.drawableIndex = getRandomInt(0, drawables.length - 1);
                float drawableWidth;
                float drawableHeight;
                float drawableCenterX = x + getRandomInt(-spread, spread);
                float drawableCenterY = y + getRandomInt(-spread, spread);

                drawableWidth = getRandomInt(size, spread);
                float intWidth = drawables[data.drawableIndex].getIntrinsicWidth();
                float intHeight = drawables[data.drawableIndex].getIntrinsicHeight();
                // The random length goes to the longer intrinsic side, and the other side keeps
                // the aspect ratio. For example, length 30 gives 30×15 on a 100×50 drawable and
                // 15×30 on a 50×100 one.
                if (intWidth > intHeight) {
                    drawableHeight = drawableWidth * intHeight / intWidth;
                } else {
                    drawableHeight = drawableWidth;
                    drawableWidth = drawableWidth * intWidth / intHeight;
                }

                data.left = drawableCenterX - drawableWidth / 2;
                data.top = drawableCenterY - drawableHeight / 2;
                data.right = data.left + drawableWidth;
                data.bottom = data.top + drawableHeight;

                data.opacity = 1f;
                data.rotation = getRandomFloat(0, 359);
                drawMagicDrawable(data, canvas);
                magicDrawables.add(data);
            }
            // lastPoint moves only when a batch is made, so distance is measured from the last
            // batch rather than from the last touch.
            lastPoint = currentPoint;
        }
    }

    @Override
    public void clearPoints() {
        magicDrawables.clear();
        lastPoint = null;
    }

    public void draw(Canvas canvas) {
        for (DrawableData data : magicDrawables)
            drawMagicDrawable(data, canvas);
    }

    private void drawMagicDrawable(DrawableData data, Canvas canvas) {
        Drawable drawable = drawables[data.drawableIndex];
        // Bounds are truncated to whole pixels before the rotation pivot is taken from them.
        int left = (int) data.left;
        int top = (int) data.top;
        int right = (int) data.right;
        int bottom = (int) data.bottom;
        // Alpha is brush opacity times the stamp's own opacity; for example, 0.5 × 1 × 255 rounds
        // to 128.
        int alpha = Math.round(getOpacity() * data.opacity * 255);
        // save and restore undo the rotation, so later drawing on this canvas is not turned.
        canvas.save();
        canvas.rotate(data.rotation, (left + right) / 2f, (top + bottom) / 2f);
        // All stamps with the same index share one Drawable object, so alpha and bounds are set
        // anew before every draw.
        drawable.setAlpha(alpha);
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
        canvas.restore();
    }


    @Override
    public Brush createNew() {
        return new MagicDrawable(getDrawables());
    }

    /**
     * Inclusive at both ends: the floor of a value in [0, max-min+1) plus min. For example, (-40,
     * 40) yields -40 to 40.
     */
    private static int getRandomInt(int min, int max) {
        return (int) Math.floor(Math.random() * (max - min + 1)) + min;
    }

    private static float getRandomFloat(float min, float max) {
        return min + (new Random()).nextFloat() * (max - min);
    }

    private static float distanceBetween(PointF point1, PointF point2) {
        return (float) Math.sqrt(Math.pow(point2.x - point1.x, 2) + Math.pow(point2.y - point1.y, 2));
    }

    private class DrawableData {
        int drawableIndex;
        float left;
        float right;
        float top;
        float bottom;
        float opacity;
        float rotation;
    }
}
