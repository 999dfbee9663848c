/*
 * Checks PaintView and DrawFragment rules without the editor screen, building each view or
 * DrawParams directly and driving it with synthetic touch events or plain calls. It covers three
 * rules. The eraser records a stroke only when there are strokes, and it leaves the photo bitmap
 * alone. Undo, redo and clear share one history. editImage scales the strokes from the draw area
 * onto the photo by its longer side.
 */
package com.mellarix.photo.photo_edit.Draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.mellarix.photo.photo_edit.Draw.Brush.Brush;
import com.mellarix.photo.photo_edit.Draw.Brush.SimplePen;
import com.mellarix.photo.photo_edit.Draw.Brush.Spray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawRulesTest {

    /**
     * Sends one horizontal drag from x=10 to x=90 at height y as down, move and up events, so each
     * call adds at most one brush to the view.
     */
    private static void stroke(PaintView view, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, y, 0));
    }

    @Test
    public void eraserWorksOnStrokesOnly() {
        PaintView view = new PaintView(RuntimeEnvironment.getApplication());
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        view.setMainImageBitmap(image);
        view.layout(0, 0, 100, 50);
        // One-element array so the lambda can count how often the draw listener fires.
        int[] calls = new int[1];
        view.setDrawListener(v -> calls[0]++);

        view.setBrushType(Brush.TYPE.ERASER);
        // With no strokes yet, an eraser drag must record nothing and must not notify the
        // listener.
        stroke(view, 10);
        assertTrue(view.getBrushes().isEmpty());
        assertEquals(0, calls[0]);

        view.setBrushType(Brush.TYPE.BRUSH);
        stroke(view, 10);
        view.setBrushType(Brush.TYPE.ERASER);
        // Robolectric's shadow description logs the drawing done on a bitmap, so an equal
        // description before and after shows the eraser never draws on the photo.
        String before = shadowOf(image).getDescription();
        stroke(view, 10);
        assertEquals(Brush.TYPE.ERASER, view.getBrushes().get(1).getType());
        assertEquals(2, calls[0]);
        assertEquals(before, shadowOf(image).getDescription());
        // The stroke layer's log must hold the path, starting at the drag's first point (10,10).
        assertTrue(shadowOf(view.getDrawBitmap()).getDescription().contains("Path [Point(10.0,10.0,MOVE_TO)"));
    }

    @Test
    public void redoAfterClearRestoresTheClearedStrokesInOrder() {
        PaintView view = new PaintView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        // Undo on an empty history must do nothing and leave undo, redo and clear all disabled.
        view.unDo();
        assertFalse(view.canUndo() || view.canRedo() || view.canClear());
        // Strokes at y = 0, 10 and 20 give three distinct brushes to compare by position.
        for (int i = 0; i < 3; i++) stroke(view, 10 * i);
        List<Brush> strokes = new ArrayList<>(view.getBrushes());
        view.unDo();
        view.unDo();
        assertEquals(strokes.subList(0, 1), view.getBrushes());
        view.redo();
        assertEquals(strokes.subList(0, 2), view.getBrushes());
        view.clear();
        // Clear leaves nothing to undo, yet redo brings the two cleared strokes back one at a time
        // in drawn order; the third stroke, undone before the clear, is not restored, so redo is
        // used up after two.
        assertFalse(view.canUndo());
        view.redo();
        assertEquals(strokes.subList(0, 1), view.getBrushes());
        view.redo();
        assertEquals(strokes.subList(0, 2), view.getBrushes());
        assertFalse(view.canRedo());
    }

    @Test
    public void strokesAreScaledOntoTheImageByItsLongerSide() {
        Bitmap image = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        DrawParams params = new DrawParams();
        // With no brushes, and with a brush but no draw size set, editImage hands back the very
        // same image object.
        assertSame(image, DrawFragment.editImage(image, params));
        params.brushes.add(new SimplePen());
        assertSame(image, DrawFragment.editImage(image, params));
        params.width = 100;
        params.height = 200;
        // A 100x200 draw area on a 300x600 image: the longer sides give 600 / 200 = 3, so the
        // strokes are drawn scaled by 3 on a bitmap of the image's own size.
        Bitmap drawn = DrawFragment.editImage(image, params);
        assertEquals(300, drawn.getWidth());
        assertEquals(600, drawn.getHeight());
        assertTrue(shadowOf(drawn).getDescription().contains("scaled by (3.0,3.0)"));

        // set must give the copy its own brush list: adding a Spray to the copy leaves params with
        // its single pen.
        DrawParams copy = new DrawParams();
        copy.set(params);
        copy.brushes.add(new Spray());
        assertEquals(1, params.brushes.size());
    }
}
