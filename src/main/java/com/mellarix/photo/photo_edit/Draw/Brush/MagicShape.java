/*
 * Brush that scatters small filled shapes in random colors along the finger's path. addPoint,
 * reached from all three stroke callbacks, makes one to three Star records once the finger has
 * moved far enough from the last batch. It draws each one at once and keeps it, so draw can
 * repaint the whole set and clearPoints can empty it. Each shape comes from createStarPath and is
 * filled with a copy of the brush paint, recolored for that star.
 */
package com.mellarix.photo.photo_edit.Draw.Brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MagicShape extends Brush {

    private final int[] STAR_COLORSSSSS = new int[]{
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            Color.YELLOW,
            Color.rgb(255, 127, 0),
            Color.rgb(63, 0, 255),
            Color.rgb(127, 0, 255)
    };
    /**
     * Palette for new stars; each star's color is picked uniformly by index.
     */
    private final int[] STAR_COLORS = new int[]{
            Color.parseColor("#1182F2"),
            Color.parseColor("#C0392B"),
            Color.parseColor("#6C3483"),
            Color.parseColor("#1F618D"),
            Color.parseColor("#148F77"),
            Color.parseColor("#D68910"),
            Color.parseColor("#E59866")
    };
    private List<Star> stars = new ArrayList<>();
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
        PointF currentPoint = new PointF(x, y);
        int size = (int) getSize();
        int amount = getRandomInt(1, 3);
        int spread = size * 2;

        // With size 20 the spread is 40. A batch then needs a move of at least 40 px, each shape's
        // box centre lands within ±40 px per axis, and the box is 20 to 40 px wide. Because
        // lastPoint changes only when a batch is made, distance is measured from the last batch.
        boolean isNewPoint = (lastPoint == null || distanceBetween(lastPoint, currentPoint) >= spread);

        if (isNewPoint) {
            for (int i = 1; i <= amount; i++) {
                Star star = new Star();
                star.x = x + getRandomInt(-spread, spread);
                star.y = y + getRandomInt(-spread, spread);
                star.size = getRandomInt(size, spread);
                star.opacity = 1f;
                star.rotation = getRandomInt(0, 359);
                star.color = STAR_COLORS[getRandomInt(0, STAR_COLORS.length - 1)];
                drawStar(star, canvas);
                stars.add(star);
            }
            lastPoint = currentPoint;
        }
    }

    @Override
    public void clearPoints() {
        stars.clear();
        lastPoint = null;
    }

    @Override
    public void draw(Canvas canvas) {
        for (Star star : stars)
            drawStar(star, canvas);
    }

    private void drawStar(Star star, Canvas canvas) {
        // Copying the paint leaves the shared brush paint's color untouched. setAlpha comes after
        // setColor because setColor also replaces alpha; for example, opacity 0.5 gives alpha 128.
        Paint paint = new Paint(getPaint());
        paint.setColor(star.color);
        paint.setAlpha(Math.round(getOpacity() * star.opacity * 255));
        Path path = createStarPath(star.size);
        canvas.save();
        // Moves the origin so the path's size×size box is centred on the star's point. save and
        // restore undo the move.
        canvas.translate(star.x - star.size / 2, star.y - star.size / 2);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public Brush createNew() {
        return new MagicShape();
    }

    private class Star {
        float x;
        float y;
        float size;
        float opacity;
        float rotation;
        int color;
    }

    private static int getRandomInt(int min, int max) {
        return (int) Math.floor(Math.random() * (max - min + 1)) + min;
    }

    private static float getRandomFloat(float min, float max) {
        return min + (new Random()).nextFloat() * (max - min);
    }

    private static float distanceBetween(PointF point1, PointF point2) {
        return (float) Math.sqrt(Math.pow(point2.x - point1.x, 2) + Math.pow(point2.y - point1.y, 2));
    }

    /**
     * Builds an outline from four cubic curves inside a size×size box, mirror-symmetric about x =
     * size/2. It starts and ends at (size/2, size/5), and its lowest point is (size/2, size).
     */
    private static Path createStarPath(float size) {
        Path path = new Path();
        path.moveTo(size / 2, size / 5);
        path.cubicTo(5 * size / 14, 0, 0, size / 15, size / 28, 2 * size / 5);
        path.cubicTo(size / 14, 2 * size / 3, 3 * size / 7, 5 * size / 6, size / 2, size);
        path.cubicTo(4 * size / 7, 5 * size / 6, 13 * size / 14, 2 * size / 3, 27 * size / 28, 2 * size / 5);
        path.cubicTo(size, size / 15, 9 * size / 14, 0, size / 2, size / 5);
        return path;
    }
}
