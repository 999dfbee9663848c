/*
 * Drives the Draw and Magic Brush tools through ToolDriver on an 800x600 photo and a 360x640
 * screen. The tests tap the options and tip lists, drag strokes across the PaintView and read back
 * the brushes it records. The draw test walks brush tips, the colour picker, the size and opacity
 * sliders, the eraser, and undo, redo and clear. The magic brush test walks the free brushes, the
 * sliders, the premium dialog for a paid brush, the Store item and a purchase. Both end by
 * checking that Done replaces the preview with a new bitmap carrying the strokes.
 */
package com.mellarix.photo.photo_edit;

import static com.mellarix.photo.photo_edit.ToolDriver.idle;
import static com.mellarix.photo.photo_edit.ToolDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.mellarix.photo.photo_edit.Draw.Brush.Brush;
import com.mellarix.photo.photo_edit.Draw.Brush.MagicDrawable;
import com.mellarix.photo.photo_edit.Draw.Brush.MultipleLines;
import com.mellarix.photo.photo_edit.Draw.Brush.SimplePen;
import com.mellarix.photo.photo_edit.Draw.Brush.Spray;
import com.mellarix.photo.photo_edit.Draw.Brush.Strip;
import com.mellarix.photo.photo_edit.Draw.BrushTipData;
import com.mellarix.photo.photo_edit.Draw.BrushTipItem;
import com.mellarix.photo.photo_edit.Draw.DrawFragment.DrawOption;
import com.mellarix.photo.photo_edit.Draw.PaintView;
import com.mellarix.photo.photo_edit.Genaral.PremiumDialog;
import com.mellarix.photo.photo_edit.Utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DrawJobsTest {

    /**
     * Takes the PaintView as the last child of the tool's preview group, so it relies on the view
     * being added on top of the image.
     */
    private static PaintView paintView(BaseEditFragment tool) {
        ViewGroup preview = (ViewGroup) tool.getPreview();
        return (PaintView) preview.getChildAt(preview.getChildCount() - 1);
    }

    /**
     * Drags from x=20 to x=300 at height y and returns the newest recorded brush, which is the one
     * this drag added.
     */
    private static Brush stroke(ToolDriver editor, PaintView view, float y) {
        // the legacy canvas copies a bitmap's drawing log into each copy: keep it short
        shadowOf(view.getDrawBitmap()).setDescription("");
        editor.drag(view, 20, y, 300, y, 10, 30);
        return view.getBrushes().get(view.getBrushes().size() - 1);
    }

    /**
     * Picks a slider row in seek_bars_holder by index; the tests use row 0 for brush size and row
     * 1 for opacity.
     */
    private static SeekBar slider(View root, int index) {
        return ((ViewGroup) root.findViewById(R.id.seek_bars_holder)).getChildAt(index).findViewById(R.id.seek_bar);
    }

    /**
     * Walks the view tree depth first, so seek bars are collected in layout order.
     */
    private static void collectSeekBars(View v, List<SeekBar> out) {
        if (v instanceof SeekBar) out.add((SeekBar) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectSeekBars(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Reads a private field by reflection, looking only in the object's own class and not its
     * superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void draw() throws Exception {
        ToolDriver editor = new ToolDriver(ToolDriver.photo("draw.png", 800, 600));
        BaseEditFragment tool = editor.open(R.id.draw_button);
        View root = tool.getView();
        PaintView view = paintView(tool);

        // each of the five tips draws its own kind of stroke on the stroke layer
        Class<?>[] tips = {SimplePen.class, MultipleLines.class, Strip.class, Strip.class, Spray.class};
        // Walks the tips from last to first, reopening the tip list for each and confirming with
        // Done; after the 300 ms wait the list must be hidden again. Each stroke gets its own
        // height, 20 + 20 * i.
        for (int i = tips.length - 1; i >= 0; i--) {
            tap(root.findViewById(R.id.options_recycler), DrawOption.BRUSH_TIP.ordinal());
            tap(root.findViewById(R.id.brush_tips_recycler), i);
            root.findViewById(R.id.done_button).performClick();
            idle(300);
            assertEquals(View.INVISIBLE, root.findViewById(R.id.brush_tips_recycler).getVisibility());
            Brush brush = stroke(editor, view, 20 + 20 * i);
            assertEquals(tips[i], brush.getClass());
            // Tips 2 and 3 are both Strip, told apart by strip type 0 and 1 (i - 2).
            if (brush instanceof Strip) assertEquals(i - 2, ((Strip) brush).getStripType());
        }

        // the colour picker popup picks a real colour
        tap(root.findViewById(R.id.options_recycler), DrawOption.COLOR.ordinal());
        // The picker's three seek bars, collected in layout order, must give pure green for 120,
        // 100, 100.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> hsv = new ArrayList<>();
        collectSeekBars(picker.getWindow().getDecorView(), hsv);
        hsv.get(0).setProgress(120);
        hsv.get(1).setProgress(100);
        hsv.get(2).setProgress(100);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Color.GREEN, view.getBrushColor());

        // size and opacity sliders
        slider(root, 0).setProgress(0);
        // Size progress 0 gives the smallest size; the maximum must then give 25 times it.
        float min = view.getBrushSize();
        slider(root, 0).setProgress(slider(root, 0).getMax());
        slider(root, 1).setProgress(0);
        Brush green = stroke(editor, view, 150);
        assertEquals(Color.GREEN, green.getColor());
        assertEquals(min * 25, green.getSize(), 0.01f);
        // Opacity progress 0 maps to 0.1, and the paint alpha is 26 since 0.1 * 255 = 25.5 rounds
        // up.
        assertEquals(0.1f, green.getOpacity(), 0.001f);
        assertEquals(26, green.getPaint().getAlpha());

        // erase: a pen that clears strokes on the stroke layer, whichever tip is picked meanwhile
        tap(root.findViewById(R.id.options_recycler), DrawOption.ERASE.ordinal());
        tap(root.findViewById(R.id.options_recycler), DrawOption.BRUSH_TIP.ordinal());
        tap(root.findViewById(R.id.brush_tips_recycler), 4);
        root.findViewById(R.id.done_button).performClick();
        idle(300);
        Brush eraser = stroke(editor, view, 150);
        assertEquals(SimplePen.class, eraser.getClass());
        assertEquals(Brush.TYPE.ERASER, eraser.getType());
        // a second tap before the list is laid out again has no position and is let go
        RecyclerView options = root.findViewById(R.id.options_recycler);
        // Scrolling to the top and idling makes both items have view holders to click.
        options.scrollToPosition(0);
        idle(100);
        View brushItem = options.findViewHolderForAdapterPosition(DrawOption.BRUSH.ordinal()).itemView;
        View eraseItem = options.findViewHolderForAdapterPosition(DrawOption.ERASE.ordinal()).itemView;
        brushItem.performClick();
        eraseItem.performClick();
        idle(100);
        assertEquals(Brush.TYPE.BRUSH, view.getBrushType());
        // Tapping Brush again brings back the Spray tip picked while erasing, so the new stroke is
        // a Spray of type BRUSH.
        tap(root.findViewById(R.id.options_recycler), DrawOption.BRUSH.ordinal());
        Brush spray = stroke(editor, view, 180);
        assertEquals(Spray.class, spray.getClass());
        assertEquals(Brush.TYPE.BRUSH, spray.getType());

        // undo, redo, clear (the order they keep: DrawRulesTest)
        int count = view.getBrushes().size();
        View undo = root.findViewById(R.id.undo_btn), redo = root.findViewById(R.id.redo_btn), clear = root.findViewById(R.id.clear_btn);
        // Redo starts disabled, as nothing has been undone yet.
        assertFalse(redo.isEnabled());
        undo.performClick();
        assertEquals(count - 1, view.getBrushes().size());
        redo.performClick();
        // Redo restores the very same brush object that undo took off.
        assertSame(spray, view.getBrushes().get(count - 1));
        clear.performClick();
        assertTrue(view.getBrushes().isEmpty());
        assertFalse(undo.isEnabled() || clear.isEnabled());
        // Clicking redo once per cleared stroke brings every stroke back before Done.
        for (int i = 0; i < count; i++) redo.performClick();

        // Done draws the strokes onto the image at its size
        Bitmap before = editor.preview();
        // The scale is the preview width over the draw area width; Done must draw the strokes with
        // this factor.
        float scale = (float) before.getWidth() / view.getDrawWidth();
        editor.done();
        Bitmap drawn = editor.preview();
        assertNotSame(before, drawn);
        assertEquals(before.getWidth(), drawn.getWidth());
        assertTrue(shadowOf(drawn).getDescription().contains("scaled by (" + scale + "," + scale + ")"));
    }

    @Test
    public void magicBrush() throws Exception {
        ToolDriver editor = new ToolDriver(ToolDriver.photo("magic.png", 800, 600));
        BaseEditFragment tool = editor.open(R.id.magic_brush_button);
        View root = tool.getView();
        PaintView view = paintView(tool);
        // Magic Brush opens with its own brush list shown and the draw options list hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.magic_brush_recycler).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.options_recycler).getVisibility());

        // every free brush stamps its shapes along the finger
        List<BrushTipItem> items = BrushTipData.getMagicBrushTipItems();
        // The last item is the Premium entry, tapped later, so it is left out here; paid items are
        // skipped while the app is not purchased.
        for (int i = 0; i < items.size() - 1; i++) {
            if (items.get(i).isPaid()) continue;
            // Item 0 is already selected on open, so it is drawn without a tap.
            if (i > 0) tap(root.findViewById(R.id.magic_brush_recycler), i);
            Brush brush = stroke(editor, view, 100);
            // Stamps may land up to twice the brush size from the finger path, with one pixel of
            // slack in the check below.
            int spread = 2 * (int) brush.getSize();
            Brush expected = BrushTipData.getMagicBrush(items.get(i).getId(), editor.activity);
            assertEquals(expected.getClass(), brush.getClass());
            if (i > 0) assertEquals(((MagicDrawable) expected).getDrawables().length, ((MagicDrawable) brush).getDrawables().length);
            // Item 0 keeps stars with x and y fields; the others keep drawables with left, top,
            // right and bottom, whose centre is used.
            List<?> stamps = (List<?>) field(brush, i == 0 ? "stars" : "magicDrawables");
            // The 280 px drag must leave at least 11 stamps.
            assertTrue(stamps.size() >= 11);
            for (Object stamp : stamps) {
                float x = i == 0 ? (float) field(stamp, "x") : ((float) field(stamp, "left") + (float) field(stamp, "right")) / 2;
                float y = i == 0 ? (float) field(stamp, "y") : ((float) field(stamp, "top") + (float) field(stamp, "bottom")) / 2;
                assertTrue(x >= 20 - spread - 1 && x <= 300 + spread + 1 && Math.abs(y - 100) <= spread + 1);
            }
        }

        // size and opacity
        slider(root, 0).setProgress(0);
        float min = view.getBrushSize();
        slider(root, 0).setProgress(slider(root, 0).getMax());
        slider(root, 1).setProgress(slider(root, 1).getMax() / 2);
        Brush big = stroke(editor, view, 150);
        // The size maximum gives 7 times the minimum; half the opacity range gives 0.55, that is
        // 0.1 + 0.9 * 0.5.
        assertEquals(min * 7, big.getSize(), 0.01f);
        assertEquals(0.55f, big.getOpacity(), 0.01f);

        // a paid brush while the app is not purchased: the premium dialog, the brush stays
        Brush current = view.getKindOfBrush();
        tap(root.findViewById(R.id.magic_brush_recycler), 1);
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium instanceof PremiumDialog && premium.isShowing());
        assertSame(current, view.getKindOfBrush());
        // With no ad available, Watch ad toasts and closes the dialog.
        premium.findViewById(R.id.watch_ad_button).performClick();
        assertEquals(editor.activity.getString(R.string.ad_not_available_message), ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isShowing());
        tap(root.findViewById(R.id.magic_brush_recycler), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn).performClick();
        assertEquals("com.mellarix.photo.edit.StoreActivity", shadowOf(editor.activity).getNextStartedActivity().getComponent().getClassName());

        // the "Premium" item opens the Store
        tap(root.findViewById(R.id.magic_brush_recycler), items.size() - 1);
        assertEquals("com.mellarix.photo.edit.StoreActivity", shadowOf(editor.activity).getNextStartedActivity().getComponent().getClassName());

        // once purchased, the paid brush is picked like any other
        SharedPrefsUtil.setAppPurchased(editor.activity);
        Dialog last = ShadowDialog.getLatestDialog();
        tap(root.findViewById(R.id.magic_brush_recycler), 1);
        assertSame(last, ShadowDialog.getLatestDialog());
        Brush love = stroke(editor, view, 200);
        // The paid brush at item 1 carries three drawables.
        assertEquals(3, ((MagicDrawable) love).getDrawables().length);

        // Done puts the stamps on the image
        Bitmap before = editor.preview();
        editor.done();
        assertNotSame(before, editor.preview());
        // The preview's drawing log must name the stamped love drawable resources.
        assertTrue(shadowOf(editor.preview()).getDescription().contains("drawable/aep_love_img_"));
    }
}
