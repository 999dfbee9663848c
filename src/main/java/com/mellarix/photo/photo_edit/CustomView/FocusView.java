package com.mellarix.photo.photo_edit.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mellarix.photo.photo_edit.Genaral.RotationGestureDetector;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FocusView extends View {
    private String TAG = getClass().getName();

    public static final int FOCUS_TYPE_NONE = 0;
    public static final int FOCUS_TYPE_RADIAL = 1;
    public static final int FOCUS_TYPE_LINEAR = 2;

    private int focusType = FOCUS_TYPE_NONE;
    private float defaultRotation = 0;

    private FocusItem focusItem;
    private FocusItem radialFocusItem;
    private FocusItem linearFocusItem;

    private boolean viewReady = false;

    private Handler focusIndicatorHandler;
    private Runnable focusIndicatorHidingRunnable;
    private boolean focusIndicatorVisible = true;

    // scale, rotate and scroll gesture detectors
    private ScaleGestureDetector scaleGestureDetector;
    private RotationGestureDetector rotationGestureDetector;
    private GestureDetector gestureDetector;

    //  gestures translations values
    private float transX = 0;
    private float transY = 0;
    private float transScale = 0;
    private float transRotation = 0;

    private Paint paint;

    private List<Line> viewRectLines;

    private RectF defaultNormalizedFocusRect;

    private FocusListener focusListener;

    public FocusView(Context context) {
        super(context);
        setup();
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        radialFocusItem = new FocusItem();
        linearFocusItem = new FocusItem();

        viewRectLines = new ArrayList<>();

        defaultNormalizedFocusRect = new RectF();

        // gesture detectors
        gestureDetector = new GestureDetector(getContext(), new ScrollListener());
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        rotationGestureDetector = new RotationGestureDetector(new RotationListener());

        // what to draw
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UtilityClass.convertDpToPixel(2, getContext()));
        paint.setAntiAlias(true);

        // hide focus indicator runnable
        focusIndicatorHandler = new Handler();
        focusIndicatorHidingRunnable = new Runnable() {
            @Override
            public void run() {
                focusIndicatorVisible = false;
                invalidate();
            }
        };

        // Runs after the constructor returns and the view is attached, so the first setFocus sees
        // measured sizes and reports the initial focus to the listener.
        post(new Runnable() {
            @Override
            public void run() {
                viewReady = true;
                setFocusType(focusType);
            }
        });
    }

    /**
     * sets focus type
     *
     * @param type type id of the focus type
     */
    public void setFocusType(int type) {
        focusType = type;

        // An unknown type leaves focusItem at its previous value while focusType changes.
        if (type == FOCUS_TYPE_NONE)
            focusItem = null;
        else if (type == FOCUS_TYPE_RADIAL)
            focusItem = radialFocusItem;
        else if (type == FOCUS_TYPE_LINEAR)
            focusItem = linearFocusItem;

        if (viewReady)
            setFocus();
    }

    /**
     * sets default focus rect, note that all coordinates must be normalized
     *
     * @param rect focus rect
     */
    public void setDefaultNormalizedFocusRect(RectF rect) {
        // Read only in onMeasure, so it must be set before measurement to take effect. A null here
        // makes onMeasure throw when the type is radial or linear.
        defaultNormalizedFocusRect = rect;
    }

    /**
     * sets the default rotation for focus rect
     *
     * @param rotation rotation in degrees
     */
    public void setDefaultRotation(float rotation) {
        defaultRotation = rotation;
    }

    /**
     * sets focus listener
     *
     * @param listener focus listener to be set
     */
    public void setFocusListener(FocusListener listener) {
        focusListener = listener;
    }

    /**
     * resets all translations values
     */
    private void resetTransValues() {
        transX = 0;
        transY = 0;
        transScale = 0;
        transRotation = 0;
    }

    private void setFocus() {
        // Restarts the 1500 ms timer, so the indicator hides 1500 ms after the last change.
        focusIndicatorHandler.removeCallbacks(focusIndicatorHidingRunnable);
        focusIndicatorHandler.postDelayed(focusIndicatorHidingRunnable, 1500);
        focusIndicatorVisible = true;

        if (focusItem != null) {

            // translation
            focusItem.center.x += transX;
            focusItem.center.y += transY;

            float leftLimit = 0;
            float topLimit = 0;
            float rightLimit = getWidth();
            float bottomLimit = getHeight();

            // allow center to go out of bounds of the view for radial focus
            if (focusType == FOCUS_TYPE_RADIAL) {
                float total = focusItem.baseWidth * focusItem.scale;
                // For a radial focus this is 20% of the current diameter, so the center may leave
                // the view by that much and at least 30% of the circle stays inside. For example,
                // baseWidth 100 at scale 2 gives a total of 200 and an extra of 40.
                float extra = total / 2 - 0.3f * total;

                leftLimit = -extra;
                topLimit = -extra;
                rightLimit = rightLimit + extra;
                bottomLimit = bottomLimit + extra;
            }

            // don't go out of those limits
            if (focusItem.center.x < leftLimit) focusItem.center.x = leftLimit;
            if (focusItem.center.x > rightLimit) focusItem.center.x = rightLimit;
            if (focusItem.center.y < topLimit) focusItem.center.y = topLimit;
            if (focusItem.center.y > bottomLimit) focusItem.center.y = bottomLimit;

            // keep linear focus center on the screen bounds
            if (focusType == FOCUS_TYPE_LINEAR) {
                // Snaps the center to the middle of the in-view chord through it at the current
                // rotation, so the band's center line always crosses the visible area. This needs
                // viewRectLines to be filled by onMeasure, or get(0) throws.
                focusItem.center = getLineInViewBondsForPoint(focusItem.center)
                        .getMidPoint();
            }

            // scale
            focusItem.scale += transScale;
            if (focusItem.scale < focusItem.minScale) focusItem.scale = focusItem.minScale;
            if (focusItem.scale > focusItem.maxScale) focusItem.scale = focusItem.maxScale;

            // rotation
            focusItem.rotation -= transRotation;
            // The remainder keeps the sign, so rotation stays within (-360, 360) rather than
            // within [0, 360).
            focusItem.rotation %= 360;
        }

        invalidate();

        RectF rect = new RectF();
        float rotation = 0;
        if (focusItem != null) {
            rect = focusItem.getRect();
            rotation = focusItem.rotation;
        }

        if (focusListener != null) {
            // The rect is unrotated and divided by the view size; rotation is passed separately.
            // With FOCUS_TYPE_NONE all four values are 0.
            focusListener.onFocus(focusType, rect.left / getWidth(), rect.top / getHeight(),
                    rect.right / getWidth(), rect.bottom / getHeight(), rotation, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every detector sees every event. The listeners only store deltas, setFocus applies them,
        // and they are then zeroed so no delta is applied twice.
        scaleGestureDetector.onTouchEvent(event);
        rotationGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        setFocus();
        resetTransValues();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusItem != null && focusIndicatorVisible) {
            RectF rect = focusItem.getRect();
            canvas.save();
            // Rotates about the item's center so the rect is drawn as reported: unrotated rect
            // plus rotation.
            canvas.rotate(focusItem.rotation, focusItem.center.x, focusItem.center.y);
            if (focusType == FOCUS_TYPE_RADIAL) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
            } else if (focusType == FOCUS_TYPE_LINEAR) {
                canvas.drawRect(rect, paint);
            }
            canvas.restore();
        }
    }

    /**
     * @param point the point through which a horizontal line passes,
     *              the line is then rotated by the rotation of the focus item,
     *              then the {@link #lineLineIntersection(PointF, PointF, PointF, PointF)} function is
     *              applied between it and each of the {@link #viewRectLines}, and the two intersection
     *              points closest to the view center are taken.
     * @return Line object between the two intersection points described above
     */
    private Line getLineInViewBondsForPoint(PointF point) {

        // getting a line by running through the point with a horizontal line
        Line line1 = new Line(point.x - 30, point.y, point.x + 30, point.y);

        // rotating the line1 after rotation of the focus view
        Line line = lineAfterRotation( line1, focusItem.rotation);

        // list of all the intersection points between the view rect lines and the
        // line that passes through the point above
        List<PointF> intersections = new ArrayList<>();

        // calculation of intersection points
        for (int i = 0; i < viewRectLines.size(); i++) {
            Line viewLine = viewRectLines.get(i);

            // These are intersections of infinite lines, not segments, so all four edges yield a
            // point. A parallel edge yields Float.MAX_VALUE, which sorts to the end.
            intersections.add(lineLineIntersection(line.getPoint1(), line.getPoint2(), viewLine.getPoint1(), viewLine.getPoint2()));
        }


        // sorting the points by their distance from the view center, so that
        // the points closest to the center are at the beginning of the list
        for (int j = 0; j < intersections.size(); j++) {
            for (int i = 1; i < intersections.size() - j; i++) {
                PointF point1 = intersections.get(i - 1);
                PointF point2 = intersections.get(i);

                float d1 = (float) Math.sqrt(Math.pow((getWidth() / 2f) - point1.x, 2) +
                        Math.pow(getHeight() / 2f - point1.y, 2));

                float d2 = (float) Math.sqrt(Math.pow((getWidth() / 2f) - point2.x, 2) +
                        Math.pow(getHeight() / 2f - point2.y, 2));

                if (d1 > d2) {
                    Collections.swap(intersections, i - 1, i);
                }
            }
        }

        // taking the first two points that has the shortest distance to the center point
        return new Line(intersections.get(0).x, intersections.get(0).y, intersections.get(1).x
                , intersections.get(1).y);
    }

    /**
     * @param line1Point1 starting point of the first line
     * @param line1Point2 ending point of the first line
     * @param line2Point1 starting point of the second line
     * @param line2Point2 ending point of the second line
     * @return object of type PointF, which is the intersection point between line1 and line2
     */
    private static PointF lineLineIntersection(PointF line1Point1, PointF line1Point2, PointF line2Point1, PointF line2Point2) {

        float A1 = line1Point2.y - line1Point1.y;
        float B1 = line1Point1.x - line1Point2.x;
        float C1 = A1 * line1Point1.x + B1 * line1Point1.y;

        float A2 = line2Point2.y - line2Point1.y;
        float B2 = line2Point1.x - line2Point2.x;
        float C2 = A2 * line2Point1.x + B2 * line2Point1.y;


        // Solves A·x + B·y = C for both lines by Cramer's rule. A zero determinant means the lines
        // are parallel or identical.
        float delta = A1 * B2 - A2 * B1;

        // if lines are parallel(not intersected)
        if (delta == 0)
            return new PointF(Float.MAX_VALUE, Float.MAX_VALUE);

        return new PointF((B2 * C1 - B1 * C2) / delta,
                (A1 * C2 - A2 * C1) / delta);
    }

    /**
     * @param point point to rotate
     * @param angle rotation angle in degrees
     * @param center center pivot point
     * @return the point after applying a rotation to it
     */
    private static PointF pointAfterRotation(PointF point, float angle, PointF center) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, center.x, center.y);

        float[] rotatedPoint = new float[]{point.x, point.y};
        matrix.mapPoints(rotatedPoint);

        return new PointF(rotatedPoint[0], rotatedPoint[1]);
    }

    /**
     * @param line   the line to rotate
     * @param angle  rotation angle in degrees
     * @param center the center of the rotation
     * @return the line after applying a rotation to it
     */
    private static Line lineAfterRotation(Line line, float angle, PointF center) {
        PointF p1 = pointAfterRotation(new PointF(line.x1, line.y1), angle, center);
        PointF p2 = pointAfterRotation(new PointF(line.x2, line.y2), angle, center);

        return new Line(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * @param line  the line to rotate
     * @param angle rotation angle in degrees, around the line's mid point
     * @return the line after applying a rotation to it
     */
    private Line lineAfterRotation(Line line, float angle) {
        // Rotating about the midpoint keeps the line passing through the original point.
        return lineAfterRotation(line, angle, line.getMidPoint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int smallest = w > h ? h : w;
        // diagonal
        int maxWindowSide = (int) Math.ceil(Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2)));

        // setting focus items values...
        // radial item
        radialFocusItem.baseWidth = Math.round(smallest * 0.35f);
        radialFocusItem.baseHeight = radialFocusItem.baseWidth;
        radialFocusItem.maxScale = (maxWindowSide - maxWindowSide * 0.05f) / radialFocusItem.baseHeight;
        radialFocusItem.minScale = 0.3f;
        radialFocusItem.scale = 1;
        radialFocusItem.center = new PointF(w / 2f, h / 2f);
        radialFocusItem.rotation = 0;

        if (focusType == FOCUS_TYPE_RADIAL) {
            // Converts the normalized default height into a scale. A 0.2 default height at h =
            // 1920 with base 378 gives about 1.02.
            radialFocusItem.scale = (defaultNormalizedFocusRect.height() * h) / radialFocusItem.baseHeight;
            radialFocusItem.center = new PointF(defaultNormalizedFocusRect.centerX() * w, defaultNormalizedFocusRect.centerY() * h);
            radialFocusItem.rotation = defaultRotation;
        }


        // linear item
        linearFocusItem.baseWidth = Math.round(maxWindowSide * 2); // max width
        linearFocusItem.baseHeight = Math.round(linearFocusItem.baseWidth * 0.2f);
        linearFocusItem.maxScale = (maxWindowSide - maxWindowSide * 0.05f) / linearFocusItem.baseHeight;
        linearFocusItem.minScale = 0.3f;
        linearFocusItem.scale = 1;
        linearFocusItem.center = new PointF(w / 2f, h / 2f);
        linearFocusItem.rotation = 0;

        if (focusType == FOCUS_TYPE_LINEAR) {
            linearFocusItem.scale = (defaultNormalizedFocusRect.height() * h) / linearFocusItem.baseHeight;
            linearFocusItem.center = new PointF(defaultNormalizedFocusRect.centerX() * w, defaultNormalizedFocusRect.centerY() * h);
            linearFocusItem.rotation = defaultRotation;
        }


        // setting view rect lines
        viewRectLines.clear();
        viewRectLines.add(new Line(0, 0, w, 0));
        viewRectLines.add(new Line(w, 0, w, h));
        viewRectLines.add(new Line(w, h, 0, h));
        viewRectLines.add(new Line(0, h, 0, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onMeasure has just reset the items for this size, so the listener hears them again.
        if (viewReady) setFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so the runnable does not invalidate a detached view.
        focusIndicatorHandler.removeCallbacks(focusIndicatorHidingRunnable);
    }

    /**
     * handles the scrolling gestures
     */
    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX/Y are the previous position minus the current one, so they are negated to
            // get finger movement.
            transX = -distanceX;
            transY = -distanceY;
            return true;
        }
    }

    /**
     * handles the scaling gestures
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Additive, not multiplicative. A frame factor of 1.05 adds 0.15 to scale; the factor
            // 3 amplifies pinch speed.
            transScale = (detector.getScaleFactor() - 1) * 3;
            return true;
        }
    }

    /**
     * handles the rotation gestures
     */
    private class RotationListener implements RotationGestureDetector.OnRotationGestureListener {
        @Override
        public void OnRotation(RotationGestureDetector detector, float angle) {
            transRotation = angle;
        }
    }

    public interface FocusListener {
        /**
         * a call back called every time the focus rect changes
         * all positions are normalized
         */
        void onFocus(int focusType, float left, float top, float right, float bottom, float rotationDegree, FocusView view);
    }

    private class FocusItem {
        PointF center;
        float scale;
        float rotation;
        float maxScale;
        float minScale;
        int baseWidth;
        int baseHeight;

        FocusItem() {
            center = new PointF();
        }

        /**
         * @return getting the rect of this focus item
         */
        RectF getRect() {
            float width = 0, height = 0;
            if (focusType == FOCUS_TYPE_RADIAL) {
                // The radial rect scales in both axes. For linear, only the height scales and the
                // width stays fixed at baseWidth. Any other type gives a zero-size rect at the
                // center.
                width = baseWidth * scale;
                height = baseHeight * scale;
            }

            if (focusType == FOCUS_TYPE_LINEAR) {
                width = baseWidth;
                height = baseHeight * scale;
            }

            float left = center.x - width / 2;
            float top = center.y - height / 2;
            float right = left + width;
            float bottom = top + height;

            return new RectF(left, top, right, bottom);
        }
    }

    /**
     * line object, just holds line coordinates
     */
    private static class Line {
        float x1, y1;
        float x2, y2;

        Line() {
            x1 = y1 = x2 = y2 = 0;
        }

        Line(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        PointF getPoint1() {
            return new PointF(x1, y1);
        }

        PointF getPoint2() {
            return new PointF(x2, y2);
        }

        PointF getMidPoint() {
            return new PointF((x1 + x2) / 2f, (y1 + y2) / 2f);
        }
    }
}
