/*
 * Pen whose line is filled with a repeating striped tile instead of a flat color. The tile is a
 * small square of the brush color with a translucent white band across half of it, vertical or
 * horizontal according to stripType. The tile and its shader are rebuilt on every setColor or
 * setSize and set on the shared paint. That paint then colors the stroke that SimplePen draws.
 */
package com.mellarix.photo.photo_edit.Draw.Brush;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

public class Strip extends SimplePen {

    public static final int STRIP_TYPE_VERTICAL = 0;
    public static final int STRIP_TYPE_HORIZONTAL = 1;
    private final int stripType;
    private BitmapShader shader;

    public Strip(int stripType) {
        this.stripType = stripType;
    }

    public int getStripType() {
        return stripType;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        createShader();
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);
        createShader();
    }

    private void createShader() {
        // the tile must be at least one pixel wide for Bitmap.createBitmap
        int width = Math.max(1, Math.min(15, (int) (getSize() * .3f)));
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getColor());

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(180);

        float rectWidth = (float) bitmap.getWidth() / 2;
        // Only x = 1 passes the test, so a single band is drawn. Vertical covers the right half of
        // the tile. Horizontal spans the full width from y = 2 to 2 plus half the side, for
        // example 2 to 5 on a 6 px tile.
        for (int x = 0; x < 2; x++)
            if (x % 2 != 0)
                canvas.drawRect(
                        getStripType() == STRIP_TYPE_HORIZONTAL ? 0 : x * rectWidth,
                        getStripType() == STRIP_TYPE_HORIZONTAL ? x * 2 : 0,
                        getStripType() == STRIP_TYPE_HORIZONTAL ? bitmap.getWidth() : x * rectWidth + rectWidth,
                        getStripType() == STRIP_TYPE_HORIZONTAL ? x * 2 + rectWidth : bitmap.getHeight(),
                        paint
                );

        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        getPaint().setShader(shader);
    }

    @Override
    public Brush createNew() {
        return new Strip(getStripType());
    }
}
