/*
 * Brush that draws a smooth, round-capped line whose width follows the brush size. onDrawStart
 * saves a base bitmap and starts the path. Each onDrawContinue extends the path and redraws base
 * plus path onto the cleared canvas. onDrawEnd adds the final point, draws once more and recycles
 * the base, so calls must come in that order.
 */
package com.mellarix.photo.photo_edit.Draw.Brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;

public class SimplePen extends Brush {

    private Path path = new Path();
    private PointF lastPoint;
    private Bitmap tempBitmap;

    public SimplePen() {
        super();
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeJoin(Paint.Join.ROUND);
        getPaint().setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSize(float size) {
        super.setSize(size);
        // Keeps the stroke width equal to the size. The Brush constructor's setSize(20) already
        // reaches this override.
        getPaint().setStrokeWidth(getSize());
    }

    @Override
    public void onDrawStart(float x, float y, Bitmap bitmap, Canvas canvas) {
        tempBitmap = Bitmap.createBitmap(bitmap);
        path.reset();
        PointF newPoint = new PointF(x, y);
        path.moveTo(newPoint.x, newPoint.y);
        lastPoint = newPoint;
    }

    public void onDrawContinue(float x, float y, Canvas canvas) {
        PointF newPoint = new PointF(x, y);
        float lx = (lastPoint.x + newPoint.x) / 2;
        float ly = (lastPoint.y + newPoint.y) / 2;
        // The previous point is the control and the midpoint is the end, which rounds the corners.
        // For example, last (0,0) and new (10,4) add quadTo(0,0,5,2).
        path.quadTo(lastPoint.x, lastPoint.y, lx, ly);
        lastPoint = newPoint;
        onDraw(canvas);
    }

    @Override
    public void onDrawEnd(float x, float y, Canvas canvas) {
        PointF newPoint = new PointF(x, y);
        // A straight line closes the gap left by ending each curve at a midpoint.
        path.lineTo(newPoint.x, newPoint.y);
        onDraw(canvas);
        tempBitmap.recycle();
        tempBitmap = null;
    }

    private void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(tempBitmap, 0, 0, null);
        canvas.drawPath(path, getPaint());
    }

    public void clearPoints() {
        path.reset();
        lastPoint = null;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, getPaint());
    }

    @Override
    public Brush createNew() {
        return new SimplePen();
    }
}
