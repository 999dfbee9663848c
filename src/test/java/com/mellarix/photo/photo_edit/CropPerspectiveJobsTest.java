/*
 * End-to-end tests that drive the crop and perspective tools through ToolDriver on a 360 x 640 dp
 * screen. The crop test runs touch, ratio, rotation, flip and background choices, then checks that
 * Done re-crops the photo, that reopening keeps the choices and Reset clears them, and that Next
 * saves a 1920-pixel output. The perspective test sets both factors through one shared value
 * scroller and checks that Done warps the preview onto the corners PerspectiveViewTest computes. A
 * Matrix shadow records those corners, because the legacy graphics mode does not record
 * setPolyToPoly.
 */
package com.mellarix.photo.photo_edit;

import static com.mellarix.photo.photo_edit.ToolDriver.idle;
import static com.mellarix.photo.photo_edit.ToolDriver.tap;
import static com.mellarix.photo.photo_edit.ToolDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mellarix.photo.photo_edit.Crop.Background.BackgroundData;
import com.mellarix.photo.photo_edit.Crop.CropFragment;
import com.mellarix.photo.photo_edit.Crop.CropParams;
import com.mellarix.photo.photo_edit.Crop.ImageCropView;
import com.mellarix.photo.photo_edit.CustomView.ValueScrollerView;
import com.mellarix.photo.photo_edit.Perspective.PerspectiveView;
import com.mellarix.photo.photo_edit.Perspective.PerspectiveViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyMatrix;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CropPerspectiveJobsTest {

    /**
     * The crop view is taken as the first child of the fragment's preview ViewGroup.
     */
    private static ImageCropView cropView(CropFragment f) {
        return (ImageCropView) ((ViewGroup) f.getPreview()).getChildAt(0);
    }

    /** Taps item `position` on the background page of `type` (its tab first). */
    private static void pickBackground(View root, BackgroundData.BackgroundType type, int position) {
        ((TabLayout) root.findViewById(R.id.tab)).getTabAt(type.ordinal()).select();
        idle(300);
        ViewPager pager = root.findViewById(R.id.pager);
        // The pager can hold several page lists at once. Only the list whose item count equals
        // that type's count is tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if (list.getAdapter().getItemCount() == BackgroundData.getCount(type)) tap(list, position);
        }
    }

    private static Bitmap blurBackground(ImageCropView view) throws InterruptedException {
        // Waits until the background has become a BitmapDrawable, the form the blur takes, before
        // reading its bitmap.
        waitFor(() -> view.getCropBackgroundDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getCropBackgroundDrawable()).getBitmap();
    }

    @Test
    public void crop() throws Exception {
        ToolDriver editor = new ToolDriver(ToolDriver.photo("crop.png", 2600, 2000));
        CropFragment crop = editor.open(R.id.crop_button);
        View root = crop.getView();
        ImageCropView view = cropView(crop);
        RectF frame = view.getCropRect();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;

        // pinch-zoom, pan and fling, the image always covering the frame
        float scale = view.getImageScale();
        // The image scale must grow by more than 1.2 times.
        editor.pinch(view, cx, cy, 200, 100);
        assertTrue(view.getImageScale() > scale * 1.2f);
        float x = view.getImageX();
        editor.drag(view, cx, cy, cx + 20, cy, 5, 50);
        // A slow drag moves the image by the finger's 20 pixels, within 3.
        assertEquals(x + 20, view.getImageX(), 3);
        x = view.getImageX();
        // A quicker drag keeps moving the image after the finger lifts. The later x is therefore
        // below the value at lift, which is below the start.
        editor.drag(view, cx, cy, cx - 45, cy, 3, 10);
        float afterFingerUp = view.getImageX();
        idle(2000);
        assertTrue(view.getImageX() < afterFingerUp && afterFingerUp < x);
        // The image's left edge must stay at or left of the frame, and its right edge at scale
        // times bitmap width at or past the frame's right edge, allowing 1 pixel.
        assertTrue(view.getImageX() <= frame.left && view.getImageX() + view.getImageScale() * crop.getCropImageBitmap().getWidth() >= frame.right - 1);

        // the seven ratios
        root.findViewById(R.id.change_ratio_button).performClick();
        idle(300);
        // The first ratio is the photo's own 2600/2000 = 1.3. The loop walks backwards so that
        // each index is tapped once, and square (index 1) is chosen afterwards.
        float[] ratios = {2600f / 2000, 1, 4f / 5, 16f / 9, 9f / 16, 3f / 4, 4f / 3};
        for (int i = ratios.length - 1; i >= 0; i--) {
            tap(root.findViewById(R.id.ratio_recycler), i);
            assertEquals(ratios[i], view.getCropRatio(), 0.01f);
            assertEquals(ratios[i], view.getCropRect().width() / view.getCropRect().height(), 0.01f);
        }
        tap(root.findViewById(R.id.ratio_recycler), 1);
        root.findViewById(R.id.done_button).performClick();
        idle(300);

        // rotate 90°, then turn by the fine-rotation scroller: the image turns by what it shows
        root.findViewById(R.id.rotate_button).performClick();
        idle(300);
        // The rotate button turns the image by -90 degrees.
        assertEquals(-90, view.getImageRotation(), 0);
        ValueScrollerView scroller = root.findViewById(R.id.rotation_scroller);
        editor.drag(scroller, 180, 20, 150, 20, 10, 30);
        idle(1000);
        float shown = scroller.getCurrentValue();
        // The scroller's value, shown as 1.2° after this drag, is added to the quarter turn.
        assertEquals("1.2°", ((TextView) root.findViewById(R.id.scrolling_rotation_text)).getText().toString());
        assertEquals(-90 + shown, view.getImageRotation(), 0.001f);

        // flip: at a quarter turn it mirrors top to bottom
        root.findViewById(R.id.flip_button).performClick();
        idle(500);
        assertEquals(ImageCropView.FLIP_STATE_VERTICAL, view.getImageFlipState());

        // backgrounds: a colour, a gradient, a blur of the photo at the frame's ratio
        root.findViewById(R.id.change_background_button).performClick();
        idle(300);
        pickBackground(root, BackgroundData.BackgroundType.COLOR, 26);
        waitFor(() -> view.getCropBackgroundDrawable() instanceof ColorDrawable
                && ((ColorDrawable) view.getCropBackgroundDrawable()).getColor() == BackgroundData.getColor(26));
        pickBackground(root, BackgroundData.BackgroundType.GRADIENT, 7);
        waitFor(() -> view.getCropBackgroundDrawable() instanceof GradientDrawable);
        pickBackground(root, BackgroundData.BackgroundType.BLUR, 2);
        Bitmap blur = blurBackground(view);
        // The crop frame is square at this point, so the blur bitmap must be square within 0.02.
        assertEquals(1f, (float) blur.getWidth() / blur.getHeight(), 0.02f);
        assertEquals(0xffff0000, blur.getPixel(0, blur.getHeight() / 2));
        root.findViewById(R.id.done_button).performClick();
        idle(300);
        root.findViewById(R.id.change_ratio_button).performClick();
        idle(300);
        tap(root.findViewById(R.id.ratio_recycler), 3);
        // Choosing 16:9 (index 3) must produce a new blur bitmap at that ratio. Square is chosen
        // again afterwards.
        waitFor(() -> ((BitmapDrawable) view.getCropBackgroundDrawable()).getBitmap() != blur);
        assertEquals(16f / 9, (float) blurBackground(view).getWidth() / blurBackground(view).getHeight(), 0.02f);
        tap(root.findViewById(R.id.ratio_recycler), 1);
        root.findViewById(R.id.done_button).performClick();
        idle(300);

        // Done: the photo is cropped again from its file with rect, rotation, flip, ratio and blur
        CropParams chosen = crop.getCropParams();
        assertEquals(1f, chosen.ratio, 0);
        editor.done();
        Bitmap cropped = editor.preview();
        // The preview after Done is 367 pixels square. The shadow's description records a bitmap
        // of the crop rect's size, which shows that the cut was made from the file at that rect.
        assertEquals(367, cropped.getWidth());
        assertEquals(367, cropped.getHeight());
        assertTrue(shadowOf(cropped).getDescription().contains("Bitmap (" + chosen.getImageCropRect().width()
                + " x " + chosen.getImageCropRect().height() + ")"));

        // reopening shows the kept crop; Reset brings every choice back to the start
        crop = editor.open(R.id.crop_button);
        root = crop.getView();
        ImageCropView again = cropView(crop);
        CropParams kept = crop.getCropParams();
        // Reopening restores the rotation and flip, and the blur at background position 2.
        assertEquals(chosen.rotation, kept.rotation, 0.001f);
        assertEquals(chosen.flipState, kept.flipState);
        assertEquals(2, kept.backgroundPosition);
        // In the crop tool, this top-bar button acts as Reset.
        root.findViewById(R.id.top_bar_next_button).performClick();
        idle(1000);
        assertEquals(0, again.getImageRotation(), 0);
        assertEquals(ImageCropView.FLIP_STATE_NONE, again.getImageFlipState());
        assertEquals(0, ((ValueScrollerView) root.findViewById(R.id.rotation_scroller)).getCurrentValue(), 0);
        waitFor(() -> again.getCropBackgroundDrawable() instanceof ColorDrawable);
        editor.done();

        // Next: the save crops from the file at 1920 on the longer side
        editor.activity.findViewById(R.id.top_bar_next_button).performClick();
        waitFor(() -> shadowOf(editor.activity).getNextStartedActivity() != null);
        BufferedImage saved = ImageIO.read(editor.output);
        // The square crop is saved at 1920 on its longer side, so both sides are 1920.
        assertEquals(1920, saved.getWidth());
        assertEquals(1920, saved.getHeight());
    }

    /** The legacy graphics mode leaves setPolyToPoly unrecorded; this keeps the corners each call maps onto. */
    @Implements(Matrix.class)
    public static class PolyRecordingMatrix extends ShadowLegacyMatrix {
        /**
         * The list is static, so it persists across tests and calls. The perspective test clears
         * it before the step it measures.
         */
        static final List<float[]> corners = new ArrayList<>();

        @Implementation
        protected boolean setPolyToPoly(float[] src, int srcIndex, float[] dst, int dstIndex, int pointCount) {
            // Each point takes two floats, so the copy spans 2 * pointCount values starting at
            // dstIndex. Returning true reports the mapping as set.
            corners.add(Arrays.copyOfRange(dst, dstIndex, dstIndex + 2 * pointCount));
            return true;
        }
    }

    @Test
    @Config(shadows = PolyRecordingMatrix.class)
    public void perspective() throws Exception {
        ToolDriver editor = new ToolDriver(ToolDriver.photo("persp.png", 800, 600));
        Bitmap before = editor.preview();
        BaseEditFragment tool = editor.open(R.id.perspective_button);
        View root = tool.getView();
        PerspectiveView view = (PerspectiveView) ((ViewGroup) tool.getPreview()).getChildAt(0);
        ValueScrollerView scroller = root.findViewById(R.id.value_scroller);
        TextView text = root.findViewById(R.id.scroller_value_text);

        editor.drag(scroller, 180, 20, 120, 20, 10, 30);
        idle(1000);
        float horizontal = scroller.getCurrentValue();
        // A 60-pixel drag to the left gives a value above 3. The factor is value / 20 * 0.4, so a
        // value of 5 gives 0.1. The text shows the value with at most one decimal and a degree
        // sign.
        assertTrue(horizontal > 3);
        assertEquals(horizontal / 20 * 0.4f, view.getHorizontalPerspectiveFactor(), 1e-5f);
        assertEquals(new java.text.DecimalFormat("#.#").format(horizontal) + "°", text.getText().toString());

        // Switching to vertical shows that axis's own value, 0. Switching back restores the
        // horizontal value within 0.1.
        root.findViewById(R.id.vertical_button).performClick();
        idle(100);
        assertEquals(0, scroller.getCurrentValue(), 0);
        editor.drag(scroller, 180, 20, 250, 20, 10, 30);
        idle(1000);
        float vertical = scroller.getCurrentValue();
        // A drag to the right gives a negative value.
        assertTrue(vertical < -3);
        assertEquals(vertical / 20 * 0.4f, view.getVerticalPerspectiveFactor(), 1e-5f);
        root.findViewById(R.id.horizontal_button).performClick();
        idle(100);
        assertEquals(horizontal, scroller.getCurrentValue(), 0.1f);

        // Done renders the preview warped onto the corners the view's rule gives for both factors
        float[] expected = PerspectiveViewTest.corners(new RectF(0, 0, before.getWidth(), before.getHeight()),
                view.getHorizontalPerspectiveFactor(), view.getVerticalPerspectiveFactor());
        PolyRecordingMatrix.corners.clear();
        editor.done();
        Bitmap warped = editor.preview();
        assertEquals(before.getWidth(), warped.getWidth());
        assertEquals(before.getHeight(), warped.getHeight());
        // Done must call setPolyToPoly exactly once, mapping onto the expected corners within
        // 1e-4.
        assertEquals(1, PolyRecordingMatrix.corners.size());
        assertArrayEquals(expected, PolyRecordingMatrix.corners.get(0), 1e-4f);
        // Reopening the tool must keep both factors.
        view = (PerspectiveView) ((ViewGroup) editor.<BaseEditFragment>open(R.id.perspective_button).getPreview()).getChildAt(0);
        assertEquals(horizontal / 20 * 0.4f, view.getHorizontalPerspectiveFactor(), 1e-5f);
        assertEquals(vertical / 20 * 0.4f, view.getVerticalPerspectiveFactor(), 1e-5f);
    }
}
