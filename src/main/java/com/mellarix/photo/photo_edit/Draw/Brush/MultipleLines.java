/*
 * Brush that draws each stroke as five thin parallel lines. Every move adds a straight segment
 * from the previous point to the new one to a single shared Path, plus copies of it shifted
 * diagonally by two distances on each side. onDrawStart must come first: it saves a base bitmap
 * and resets the path. Each later move clears the canvas, repaints that base and draws the whole
 * path, and onDrawEnd recycles the base.
 */
package com.mellarix.photo.photo_edit.Draw.Brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;

import java.util.ArrayList;
import java.util.List;

public class MultipleLines extends Brush {

    private Path path = new Path();
    private PointF lastPoint;
    private Bitmap tempBitmap;

    public MultipleLines() {
        super();
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeJoin(Paint.Join.ROUND);
        getPaint().setStrokeCap(Paint.Cap.ROUND);
        // One-pixel lines: the brush size sets the gap between the lines, not their width.
        getPaint().setStrokeWidth(1);
    }

    @Override
    public void onDrawStart(float x, float y, Bitmap bitmap, Canvas canvas) {
        tempBitmap = Bitmap.createBitmap(bitmap);
        path.reset();
        PointF newPoint = new PointF(x, y);
        addPoint(newPoint);
        lastPoint = newPoint;
    }

    public void onDrawContinue(float x, float y, Canvas canvas) {
        PointF newPoint = new PointF(x, y);
        addPoint(newPoint);
        lastPoint = newPoint;
        onDraw(canvas);
    }

    @Override
    public void onDrawEnd(float x, float y, Canvas canvas) {
        PointF newPoint = new PointF(x, y);
        addPoint(newPoint);
        onDraw(canvas);
        // The base is gone after this, so the next stroke must begin with onDrawStart.
        tempBitmap.recycle();
        tempBitmap = null;
    }

    private void onDraw(Canvas canvas) {
        // Clearing and then repainting the base lays the path down once per redraw, instead of
        // stacking it over its own earlier draws.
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

    private void addPoint(PointF newPoint) {
        // The first point of a stroke only seeds lastPoint and draws nothing.
        if (lastPoint == null) {
            return;
        }

        List<PointF> points = new ArrayList<>();
        points.add(lastPoint);
        points.add(newPoint);

        // Example: size 20 gives offset 10, so the copies are shifted by ±5 and ±10 on both x and
        // y. With the unshifted segment, that makes five lines in all.
        float offset = getSize() / 2;
        for (int i = 1; i < 3; i++) {
            float offsetFromCenter = i * offset / 2;

            List<PointF> newPoints = offsetPoints(points, offsetFromCenter);
            createPath(newPoints);

            newPoints = offsetPoints(points, -offsetFromCenter);
            createPath(newPoints);
        }

        createPath(points);
    }

    private static List<PointF> offsetPoints(List<PointF> points, float offset) {
        List<PointF> newPoints = new ArrayList<>();
        for (int j = 0; j < points.size(); j++) {
            PointF point = points.get(j);
            point = new PointF(point.x + offset, point.y + offset);
            newPoints.add(point);
        }
        return newPoints;
    }

    /**
     * With the two points it is given here, the quadTo control equals its start, so the curve runs
     * straight to the midpoint and lineTo finishes at the end point. The result is a straight
     * segment. points must hold at least two entries.
     */
    private void createPath(List<PointF> points) {
        PointF previousPoint = points.get(0);
        PointF currentPoint = points.get(1);

        path.moveTo(previousPoint.x, previousPoint.y);
        for (int i = 1; i < points.size(); i++) {
            PointF midPoint = getMidPoint(previousPoint, currentPoint);
            path.quadTo(previousPoint.x, previousPoint.y, midPoint.x, midPoint.y);

            previousPoint = points.get(i);
            currentPoint = i < points.size() - 1 ? points.get(i + 1) : points.get(i);
        }
        path.lineTo(previousPoint.x, previousPoint.y);
    }

    private static PointF getMidPoint(PointF point1, PointF point2) {
        return new PointF((point1.x + point2.x) / 2f, (point1.y + point2.y) / 2f);
    }

    @Override
    public Brush createNew() {
        return new MultipleLines();
    }
}
