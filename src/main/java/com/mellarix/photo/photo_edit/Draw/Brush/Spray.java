/*
 * Brush that sprays scattered one-pixel dots along the path between consecutive touch points.
 * addPoint, used by all three stroke callbacks, stores each point and sprays the segment from the
 * previous one. draw sprays every stored segment again, and clearPoints forgets the points. Dot
 * offsets are drawn afresh on every call.
 */
package com.mellarix.photo.photo_edit.Draw.Brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Spray extends Brush {

    private List<PointF> points = new ArrayList<>();
    private PointF lastPoint;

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
        PointF newPoint = new PointF(x, y);
        points.add(newPoint);
        if (lastPoint != null)
            drawSpray(lastPoint, newPoint, canvas);
        lastPoint = newPoint;
    }

    private void drawSpray(PointF lastPoint, PointF newPoint, Canvas canvas) {
        float distance = distanceBetween(lastPoint, newPoint);
        // angleBetween passes dx before dy to atan2, so sin(angle) gives the x step and cos(angle)
        // the y step along the segment.
        float angle = angleBetween(lastPoint, newPoint);
        int brushSize = (int) getSize();
        int sprayRange = brushSize / 2;
        // step of at least one pixel so the loop always advances
        int density = Math.max(1, brushSize / 2);

        // Example: size 20 gives spray range 10 and step 10, so a 35 px segment is sprayed at 0,
        // 10, 20 and 30 px. Each spot gets 30 dots within ±10 px on each axis. With size 0, no
        // dots are drawn.
        for (int i = 0; i < distance; i += density) {
            float x = lastPoint.x + (float) (Math.sin(angle) * i);
            float y = lastPoint.y + (float) (Math.cos(angle) * i);

            for (int j = 0; j < brushSize * 1.5f; j++) {
                int offsetX = getRandomInt(-sprayRange, sprayRange);
                int offsetY = getRandomInt(-sprayRange, sprayRange);
                canvas.drawRect(x + offsetX, y + offsetY, x + offsetX + 1, y + offsetY + 1, getPaint());
            }
        }
    }

    private int getRandomInt(int min, int max) {
        return (int) Math.floor(Math.random() * (max - min + 1)) + min;
    }

    private float distanceBetween(PointF point1, PointF point2) {
        return (float) Math.sqrt(Math.pow(point2.x - point1.x, 2) + Math.pow(point2.y - point1.y, 2));
    }

    private float angleBetween(PointF point1, PointF point2) {
        return (float) Math.atan2(point2.x - point1.x, point2.y - point1.y);
    }

    public void clearPoints() {
        points.clear();
        lastPoint = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // A single stored point makes no segment, so nothing is drawn.
        if (points.size() > 1) {
            for (int i = 0; i < points.size() - 1; i++)
                drawSpray(points.get(i), points.get(i + 1), canvas);
        }
    }

    @Override
    public Brush createNew() {
        return new Spray();
    }
}
