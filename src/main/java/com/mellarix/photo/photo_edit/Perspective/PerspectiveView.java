/*
 * Shows a bitmap fitted into the middle of the view, warps it live by two signed factors, and
 * renders the same warp at full size into a new bitmap. measure rebuilds the fitted rectangle and
 * the dimmed path around it whenever the view size or the image changes. The factor setters only
 * invalidate, since the rectangle does not depend on them. onDraw and the static export both build
 * a Matrix with setPolyToPoly, from the bitmap's four corners to the corners moved by
 * determinePerspectivePoints. The preview and the export therefore follow the same geometry, each
 * scaled to its own rectangle, and the preview draws the grid and dimmed surround on top.
 */
package com.mellarix.photo.photo_edit.Perspective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class PerspectiveView extends View
{
    private Bitmap image;

    /**
     * Signed fractions of the fitted rectangle's size; the sign picks which edge is pushed out,
     * and zero leaves the edges where they are.
     */
    private float horizontalPerspectiveFactor;
    private float verticalPerspectiveFactor;

    /**
     * The fitted rectangle; it stays empty until an image is set, and measure replaces it with a
     * new object rather than changing it.
     */
    private RectF imageRectInView = new RectF();
    private Path effectiveRegionPath = new Path();
    /**
     * The whole view minus imageRectInView; it is filled with the dim colour so only the image
     * area stays bright.
     */
    private Path inEffectiveRegionPath = new Path();
    /**
     * Shared by the bitmap draw and drawRegion, which is why drawRegion restores its colour and
     * alpha afterwards.
     */
    private Paint paint = new Paint();

    private int inEffectiveRegionColor = Color.BLACK;
    /**
     * Fraction from 0 to 1, turned into a 0 to 255 alpha in drawRegion; 0.5 gives (int) 127.5 =
     * 127.
     */
    private float inEffectiveRegionOpacity = 0.5f;
    private int effectiveRegionGridLineColor = Color.WHITE;
    private float effectiveRegionGridLineWidth = 2f;


    public PerspectiveView(Context context)
    {
        super(context);
        init();
    }


    public PerspectiveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }


    public PerspectiveView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }


    public PerspectiveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init()
    {
        // Filtering smooths the bitmap when the matrix scales and skews it.
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The grid line width defaults to 1dp, converted to pixels for the current screen.
        setEffectiveRegionGridLineWidth(convertDpToPixel(1f));
    }


    private int convertDpToPixel(float dp)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline; for example 1dp on a 480 dpi screen is 1
        // * 480 / 160 = 3 px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }


    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // The fitted rectangle depends on the view size, so it is recomputed here; an image set
        // before layout gets a zero rectangle from the zero-sized view until this runs.
        measure();
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Without an image nothing is drawn, not even the grid or the dim overlay.
        if(image == null) return;

        Matrix matrix = new Matrix();
        // Four point pairs map the bitmap's corners, in its own pixels, onto the moved rectangle
        // corners in view coordinates, so this one matrix both fits the bitmap into the rectangle
        // and applies the perspective.
        matrix.setPolyToPoly(
                determineImagePoints(image),
                0,
                determinePerspectivePoints(imageRectInView, horizontalPerspectiveFactor, verticalPerspectiveFactor),
                0,
                4);

        canvas.drawBitmap(image, matrix, paint);

        // Drawn after the bitmap so the dim surround and grid lie over any part of the warped
        // image that spills outside the rectangle.
        drawRegion(canvas);
    }


    /**
     * Returns null when no image is set; otherwise exports with the current factors.
     */
    public Bitmap getPerspectiveCorrectedImage()
    {
        if(image == null) return null;
        return getPerspectiveCorrectedImage(image, horizontalPerspectiveFactor, verticalPerspectiveFactor);
    }


    /**
     * The target rectangle is the bitmap's own bounds, so the output has the input's size and the
     * shifts scale with the full resolution rather than the on-screen rectangle. Since every shift
     * pushes corners outward, parts pushed past the bitmap bounds are cut off.
     */
    public static Bitmap getPerspectiveCorrectedImage(Bitmap image, float horizontalPerspectiveFactor, float verticalPerspectiveFactor)
    {
        RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
        Bitmap perspectiveCorrectedBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas perspectiveCorrectedBitmapCanvas = new Canvas(perspectiveCorrectedBitmap);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);

        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(
                determineImagePoints(image),
                0,
                determinePerspectivePoints(imageRect, horizontalPerspectiveFactor, verticalPerspectiveFactor),
                0,
                4);

        perspectiveCorrectedBitmapCanvas.drawBitmap(image, matrix, paint);

        return perspectiveCorrectedBitmap;
    }


    /**
     * Corners as x,y pairs in the order top-left, bottom-left, bottom-right, top-right;
     * determinePerspectivePoints returns its corners in the same order, so setPolyToPoly pairs
     * them up.
     */
    private static float[] determineImagePoints(Bitmap image)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        float[] imagePoints = new float[8];

        imagePoints[0] = 0;
        imagePoints[1] = 0;

        imagePoints[2] = 0;
        imagePoints[3] = height;

        imagePoints[4] = width;
        imagePoints[5] = height;

        imagePoints[6] = width;
        imagePoints[7] = 0;

        return imagePoints;
    }


    /**
     * Every shift pushes a corner outward, horizontal shifts first and vertical shifts added on
     * top of them. Example: an 800x600 rectangle at the origin with horizontal 0.1 and vertical 0
     * gives a change of 80, so the right corners move to x = 840 with y of -80 and 680; the
     * vertical else branch then adds 0.
     */
    private static float[] determinePerspectivePoints(RectF imageRectInView, float horizontalFactor, float verticalFactor)
    {
        // abs turns the amount into a positive size; the sign of the factor only picks the branch
        // below.
        float horizontalPerspectiveChangeInPixel = Math.abs(imageRectInView.width() * horizontalFactor);
        float verticalPerspectiveChangeInPixel = Math.abs(imageRectInView.height() * verticalFactor);

        float[] perspectivePointsForHorizontal;
        float[] perspectivePointsForVertical;

        // Zero falls into the else branch, where a zero change leaves the rectangle's own corners.
        if(horizontalFactor > 0)
        {
            perspectivePointsForHorizontal = new float[8];

            perspectivePointsForHorizontal[0] = imageRectInView.left;
            perspectivePointsForHorizontal[1] = imageRectInView.top;

            perspectivePointsForHorizontal[2] = imageRectInView.left;
            perspectivePointsForHorizontal[3] = imageRectInView.bottom;

            perspectivePointsForHorizontal[4] = imageRectInView.right + (horizontalPerspectiveChangeInPixel / 2f);
            perspectivePointsForHorizontal[5] = imageRectInView.bottom + horizontalPerspectiveChangeInPixel;

            perspectivePointsForHorizontal[6] = imageRectInView.right + (horizontalPerspectiveChangeInPixel / 2f);
            perspectivePointsForHorizontal[7] = imageRectInView.top - horizontalPerspectiveChangeInPixel;
        }
        else
        {
            // For a negative factor, the left edge moves out by half the change and is stretched
            // up and down by the full change, mirroring the positive case.
            perspectivePointsForHorizontal = new float[8];

            perspectivePointsForHorizontal[0] = imageRectInView.left - (horizontalPerspectiveChangeInPixel / 2f);
            perspectivePointsForHorizontal[1] = imageRectInView.top - horizontalPerspectiveChangeInPixel;

            perspectivePointsForHorizontal[2] = imageRectInView.left - (horizontalPerspectiveChangeInPixel / 2f);
            perspectivePointsForHorizontal[3] = imageRectInView.bottom + horizontalPerspectiveChangeInPixel;

            perspectivePointsForHorizontal[4] = imageRectInView.right;
            perspectivePointsForHorizontal[5] = imageRectInView.bottom;

            perspectivePointsForHorizontal[6] = imageRectInView.right;
            perspectivePointsForHorizontal[7] = imageRectInView.top;
        }

        // Vertical shifts use the height. A positive factor widens the top edge, moving top-left
        // and top-right out by the change in x and up by half of it. Otherwise the bottom edge is
        // widened the same way downward.
        if(verticalFactor > 0)
        {
            perspectivePointsForVertical = new float[8];

            perspectivePointsForVertical[0] = perspectivePointsForHorizontal[0] - (verticalPerspectiveChangeInPixel);
            perspectivePointsForVertical[1] = perspectivePointsForHorizontal[1] - (verticalPerspectiveChangeInPixel / 2f);

            perspectivePointsForVertical[2] = perspectivePointsForHorizontal[2];
            perspectivePointsForVertical[3] = perspectivePointsForHorizontal[3];

            perspectivePointsForVertical[4] = perspectivePointsForHorizontal[4];
            perspectivePointsForVertical[5] = perspectivePointsForHorizontal[5];

            perspectivePointsForVertical[6] = perspectivePointsForHorizontal[6] + verticalPerspectiveChangeInPixel;
            perspectivePointsForVertical[7] = perspectivePointsForHorizontal[7] - (verticalPerspectiveChangeInPixel / 2f);
        }
        else
        {
            perspectivePointsForVertical = new float[8];

            perspectivePointsForVertical[0] = perspectivePointsForHorizontal[0];
            perspectivePointsForVertical[1] = perspectivePointsForHorizontal[1];

            perspectivePointsForVertical[2] = perspectivePointsForHorizontal[2] - verticalPerspectiveChangeInPixel;
            perspectivePointsForVertical[3] = perspectivePointsForHorizontal[3] + (verticalPerspectiveChangeInPixel / 2f);

            perspectivePointsForVertical[4] = perspectivePointsForHorizontal[4] + verticalPerspectiveChangeInPixel;
            perspectivePointsForVertical[5] = perspectivePointsForHorizontal[5] + (verticalPerspectiveChangeInPixel / 2f);

            perspectivePointsForVertical[6] = perspectivePointsForHorizontal[6];
            perspectivePointsForVertical[7] = perspectivePointsForHorizontal[7];
        }

        return perspectivePointsForVertical;
    }


    /**
     * Recomputes the rectangle, then its outline, then the surround as the full view minus that
     * outline; both paths are built from scratch so nothing from the old size remains.
     */
    private void measure()
    {
        imageRectInView = determineImageRectInView();

        effectiveRegionPath = new Path();
        effectiveRegionPath.addRect(imageRectInView, Path.Direction.CW);

        inEffectiveRegionPath = new Path();
        inEffectiveRegionPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        inEffectiveRegionPath.op(effectiveRegionPath, Path.Op.DIFFERENCE);
    }


    /**
     * Fits the image inside 80% of the view's limiting dimension, keeping its aspect ratio, and
     * centres it. Example: in a 1000x1000 view, a 4000x3000 image has aspect 1.333; 1.0 is not
     * above that, so width is 800, height 600, left 100 and top 200.
     */
    private RectF determineImageRectInView()
    {
        if(image == null) return new RectF();

        int width = getWidth();
        int height = getHeight();

        float imageAspectRatio = image.getWidth() / (float) image.getHeight();

        float imageHeight;
        float imageWidth;

        // The view is proportionally wider than the image, so its height is the limit.
        if(width / (float) height > imageAspectRatio)
        {
            //Image is idealy displayed vertically
            imageHeight = height * 0.8f;
            imageWidth = imageHeight * imageAspectRatio;
        }
        else
        {
            //Image is idealy horizontally
            imageWidth = width * 0.8f;
            imageHeight = imageWidth / imageAspectRatio;
        }

        float left = width / 2f - imageWidth / 2f;
        float top = height / 2f - imageHeight / 2f;
        return new RectF(left, top, left + imageWidth, top + imageHeight);
    }


    /**
     * Dims the surround with the chosen colour and opacity. Then five horizontal and five vertical
     * lines (i from 0 to 4) draw the rectangle's border and a 4x4 grid inside it.
     */
    private void drawRegion(Canvas canvas)
    {
        // Colour and alpha are saved and put back because the same paint is used by the next
        // drawBitmap, where a leftover alpha would fade the image.
        int initialColor = paint.getColor();
        int initialAlpha = paint.getAlpha();

        paint.setColor(inEffectiveRegionColor);
        // setAlpha after setColor replaces the colour's own alpha, so only the opacity field sets
        // how strong the dimming is.
        paint.setAlpha((int) (255 * inEffectiveRegionOpacity));
        canvas.drawPath(inEffectiveRegionPath, paint);

        float xD = imageRectInView.width() / 4f;
        float yD = imageRectInView.height() / 4f;

        paint.setColor(effectiveRegionGridLineColor);
        paint.setAlpha(255);
        paint.setStrokeWidth(effectiveRegionGridLineWidth);
        for(int i = 0; i <= 4; i++)
        {
            canvas.drawLine(imageRectInView.left, imageRectInView.top + i * yD, imageRectInView.right, imageRectInView.top +
                    i * yD, paint);

            canvas.drawLine(imageRectInView.left + i * xD, imageRectInView.top, imageRectInView.left + i * xD, imageRectInView.bottom, paint);
        }

        paint.setColor(initialColor);
        paint.setAlpha(initialAlpha);
    }


    /**
     * Recomputes the rectangle because it depends on the image's aspect ratio; the bitmap
     * reference is stored as given.
     */
    public void setImage(Bitmap image)
    {
        this.image = image;
        measure();
        invalidate();
    }


    public void setHorizontalPerspectiveFactor(float factor)
    {
        this.horizontalPerspectiveFactor = factor;
        invalidate();
    }


    public void setVerticalPerspectiveFactor(float factor)
    {
        this.verticalPerspectiveFactor = factor;
        invalidate();
    }


    /**
     * Sets both factors with one invalidate, so a single redraw shows both changes.
     */
    public void setPerspectiveFactors(float horizontalFactor, float verticalFactor)
    {
        this.horizontalPerspectiveFactor = horizontalFactor;
        this.verticalPerspectiveFactor = verticalFactor;
        invalidate();
    }


    public void setInEffectiveRegionColor(int color)
    {
        this.inEffectiveRegionColor = color;
        invalidate();
    }


    public void setInEffectiveRegionOpacity(float opacity)
    {
        this.inEffectiveRegionOpacity = opacity;
        invalidate();
    }


    public void setEffectiveRegionGridLineColor(int color)
    {
        this.effectiveRegionGridLineColor = color;
        invalidate();
    }


    public void setEffectiveRegionGridLineWidth(float width)
    {
        this.effectiveRegionGridLineWidth = width;
        invalidate();
    }


    public float getHorizontalPerspectiveFactor()
    {
        return horizontalPerspectiveFactor;
    }


    public float getVerticalPerspectiveFactor()
    {
        return verticalPerspectiveFactor;
    }


    /**
     * Returns the field itself, so changes a caller makes to it show up in the next draw until
     * measure replaces it.
     */
    public RectF getImageRectInView()
    {
        return imageRectInView;
    }


    public int getInEffectiveRegionColor()
    {
        return inEffectiveRegionColor;
    }


    public float getInEffectiveRegionOpacity()
    {
        return inEffectiveRegionOpacity;
    }


    public int getEffectiveRegionGridLineColor()
    {
        return effectiveRegionGridLineColor;
    }


    public float getEffectiveRegionGridLineWidth()
    {
        return effectiveRegionGridLineWidth;
    }
}
