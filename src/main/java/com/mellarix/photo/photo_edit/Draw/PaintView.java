/*
 * A custom view that paints an optional background image stretched over the whole view, with an
 * offscreen bitmap of strokes drawn on top of it. A touch down makes a new stroke from the
 * kindOfBrush prototype using the current size, opacity, colour and type. Move and up events
 * extend and finish that stroke, and lifting the finger adds it to brushes and empties the redo
 * stack. Undo, redo and clear move strokes between brushes and backupOfBrushes, then redraw every
 * remaining stroke onto the cleared offscreen canvas. The DrawListener is told after each of these
 * changes. The canvas exists only after onSizeChanged, so undo, redo and clear need the view to
 * have been laid out first.
 */
package com.mellarix.photo.photo_edit.Draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellarix.photo.photo_edit.Draw.Brush.Brush;
import com.mellarix.photo.photo_edit.Draw.Brush.SimplePen;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PaintView extends View {

    //image
    private Bitmap mainImageBitmap;

    //configs of new brush
    private Brush kindOfBrush;
    /**
     * Type, size, opacity and colour are read at each touch down and applied to the stroke being
     * started.
     */
    private Brush.TYPE brushType;
    private float brushSize;
    private float brushOpacity;
    private int brushColor;

    private DrawListener drawListener;

    /**
     * Finished strokes in drawing order. setBrushes stores the caller's list itself, so new
     * strokes and undos change that list directly.
     */
    private List<Brush> brushes = new ArrayList<>();

    /**
     * Undone strokes, with the next redo on top; drawing a new stroke empties this stack.
     */
    private Stack<Brush> backupOfBrushes = new Stack<>();

    /**
     * Offscreen bitmap the size of the view. It holds only the rendered strokes, never the
     * background image.
     */
    private Bitmap bitmap;

    private Canvas canvas;

    /**
     * The stroke in progress from an accepted touch down until touch up, and null at any other
     * time.
     */
    private Brush currentBrush;

    private boolean drawing;

    public PaintView(Context context) {
        super(context);
        kindOfBrush = new SimplePen();
        brushType = Brush.TYPE.BRUSH;
        brushSize = 20.0F;
        brushOpacity = 1.0F;
        brushColor = Color.BLACK;
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        kindOfBrush = new SimplePen();
        brushType = Brush.TYPE.BRUSH;
        brushSize = 20.0F;
        brushOpacity = 1.0F;
        brushColor = Color.BLACK;
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        kindOfBrush = new SimplePen();
        brushType = Brush.TYPE.BRUSH;
        brushSize = 20.0F;
        brushOpacity = 1.0F;
        brushColor = Color.BLACK;
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        kindOfBrush = new SimplePen();
        brushType = Brush.TYPE.BRUSH;
        brushSize = 20.0F;
        brushOpacity = 1.0F;
        brushColor = Color.BLACK;
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setBrushes(List<Brush> brushes) {
        this.brushes = brushes;
    }

    public List<Brush> getBrushes() {
        return brushes;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap is made on every size change, so every stored stroke is drawn again to
        // rebuild its contents.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (Brush brush : brushes) {
            brush.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Only down, move and up are handled. Any other action, such as a cancel or a second
        // pointer, changes nothing, and returning true keeps the whole gesture coming to this
        // view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp(x, y);
                invalidate();
                break;
        }
        return true;
    }

    private void touchDown(float x, float y) {

        // Looks for at least one BRUSH-type stroke. Eraser strokes alone do not count, so a list
        // holding only eraser strokes still blocks erasing.
        boolean brushStrokeExists = false;

        for (Brush brush : brushes) {
            if (brush.getType() == Brush.TYPE.BRUSH) {
                brushStrokeExists = true;
                break;
            }
        }

        // Erasing makes no sense when nothing has been drawn yet
        if (getBrushType() == Brush.TYPE.ERASER && !brushStrokeExists)
            return;

        drawing = true;
        // createNew gives a fresh stroke of the same kind as the prototype, so settings applied to
        // it do not touch kindOfBrush.
        currentBrush = kindOfBrush.createNew();
        currentBrush.setType(getBrushType());
        currentBrush.setSize(getBrushSize());
        currentBrush.setOpacity(getBrushOpacity());
        currentBrush.setColor(getBrushColor());
        currentBrush.onDrawStart(x, y, bitmap, canvas);
    }

    private void touchMove(float x, float y) {
        // When a touch down was refused, for example erasing with nothing drawn, currentBrush
        // stays null and the move and up events are ignored.
        if (currentBrush != null) {
            currentBrush.onDrawContinue(x, y, canvas);
        }
    }

    private void touchUp(float x, float y) {
        if (currentBrush != null) {
            currentBrush.onDrawEnd(x, y, canvas);
            drawing = false;
            // A stroke joins the list only when the finger lifts. New work drops what was undone.
            brushes.add(currentBrush);
            backupOfBrushes.clear();
            currentBrush = null;
            if (drawListener != null) {
                drawListener.onBrushListSizeMightChanged(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is scaled into the view's full bounds. The stroke bitmap is drawn
        // unscaled at the origin, since it is already the view's size.
        if (getMainImageBitmap() != null)
            canvas.drawBitmap(getMainImageBitmap(), null, new RectF(0, 0, getWidth(), getHeight()), null);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public boolean isDrawing() {
        return drawing;
    }

    public void unDo() {

        // With strokes A, B and C, undo pushes C onto the redo stack and leaves A and B. With no
        // strokes, it still clears the canvas, redraws, refreshes the view and notifies the
        // listener.
        if (brushes.size() > 0) {
            backupOfBrushes.push(brushes.get(brushes.size() - 1));
            brushes.remove(brushes.size() - 1);
        }
        // The canvas is rebuilt from nothing because a removed stroke's pixels cannot be taken
        // back out of the bitmap.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (Brush brush : brushes) {
            brush.draw(canvas);
        }
        invalidate();
        if (drawListener != null) {
            drawListener.onBrushListSizeMightChanged(this);
        }
    }

    public void redo() {

        // Takes the top of the redo stack. After undoing C and then B, a redo appends B first,
        // then C.
        if (!backupOfBrushes.empty()) {
            brushes.add(backupOfBrushes.peek());
            backupOfBrushes.pop();
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (Brush brush : brushes) {
            brush.draw(canvas);
        }
        invalidate();
        if (drawListener != null) {
            drawListener.onBrushListSizeMightChanged(this);
        }
    }

    /**
     * Moves every stroke to the redo stack, so the first stroke ends up on top. Strokes A, B, C
     * give a top of A, and three redos rebuild the list as A, B, C.
     */
    public void clear() {
        // Undone strokes from before the clear are dropped, so after a clear, redo restores only
        // the strokes that were cleared.
        backupOfBrushes.clear();
        for (int i = brushes.size() - 1; i >= 0; i--) {
            backupOfBrushes.push(brushes.get(i));
        }
        brushes.clear();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (Brush brush : brushes) {
            brush.draw(canvas);
        }
        invalidate();
        if (drawListener != null) {
            drawListener.onBrushListSizeMightChanged(this);
        }
    }

    /**
     * canUndo and canClear give the same answer: whether any finished stroke exists.
     */
    public boolean canUndo() {
        return brushes.size() > 0;
    }

    public boolean canRedo() {
        return !backupOfBrushes.empty();
    }

    public boolean canClear() {
        return brushes.size() > 0;
    }

    public Bitmap getMainImageBitmap() {
        return mainImageBitmap;
    }

    public void setMainImageBitmap(Bitmap mainImageBitmap) {
        this.mainImageBitmap = mainImageBitmap;
        invalidate();
    }

    public Brush getKindOfBrush() {
        return kindOfBrush;
    }

    public void setKindOfBrush(Brush kindOfBrush) {
        // Null is refused because every touch down calls createNew on this prototype.
        if (kindOfBrush == null)
            throw new IllegalArgumentException("kindOfBrush can't be null.");

        this.kindOfBrush = kindOfBrush;
    }

    public Brush.TYPE getBrushType() {
        return brushType;
    }

    public void setBrushType(Brush.TYPE brushType) {
        this.brushType = brushType;
    }

    public float getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public float getBrushOpacity() {
        return brushOpacity;
    }

    public void setBrushOpacity(float brushOpacity) {
        this.brushOpacity = brushOpacity;
    }

    public int getBrushColor() {
        return brushColor;
    }

    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    /**
     * Returns the live offscreen bitmap, which is null until the first size change.
     */
    public Bitmap getDrawBitmap() {
        return bitmap;
    }

    public int getDrawWidth() {
        // Reports 0 before the view has a size, instead of failing on the null bitmap.
        if (getDrawBitmap() == null) return 0;
        return getDrawBitmap().getWidth();
    }

    public int getDrawHeight() {
        if (getDrawBitmap() == null) return 0;
        return getDrawBitmap().getHeight();
    }

    /**
     * Called after each stroke is finished and after every undo, redo or clear, whether or not the
     * list size actually changed.
     */
    public interface DrawListener {
        void onBrushListSizeMightChanged(PaintView paintView);
    }
}
