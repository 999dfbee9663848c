/*
 * Unit tests for the crop rules under Robolectric. They cover the decode sample size, undoing EXIF
 * orientation for points, rects and bitmaps, and how ImageCropView turns its position, scale,
 * rotation and flip state into a region of the image. They also check that the frame background is
 * skipped while its drawing is off. Views are laid out in a 400 x 400 box, which gives a 320 x 320
 * frame inset by 40 on each side.
 */
package com.mellarix.photo.photo_edit.Crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CropRulesTest {

    @Test
    public void sampleSizeKeepsBothSidesAtLeastTheRequiredSize() {
        // Here 4000/4 = 1000 and 3000/4 = 750 both meet the request exactly. Asking for 1001 wide
        // makes 4 too coarse, since 1000 < 1001, so the result drops to 2. An image already at the
        // requested size keeps 1.
        assertEquals(4, CropUtil.calculateInSampleSize(4000, 3000, 1000, 750));
        assertEquals(2, CropUtil.calculateInSampleSize(4000, 3000, 1001, 750));
        assertEquals(1, CropUtil.calculateInSampleSize(1000, 750, 1000, 750));
    }

    @Test
    public void exifOrientationIsUndoneForTheCropRect() throws Exception {
        // For each of the eight EXIF orientations, the forward matrix followed by the reverse
        // matrix must return the points unchanged, within 1e-4.
        for (int orientation = 1; orientation <= 8; orientation++) {
            float[] points = {3, 7, -5, 11};
            float[] mapped = points.clone();
            CropUtil.getMatrixForExifOrientation(orientation).mapPoints(mapped);
            CropUtil.getReverseMatrixForExifOrientation(orientation).mapPoints(mapped);
            assertArrayEquals("orientation " + orientation, points, mapped, 1e-4f);
        }

        // a 40x20 photo shown turned a quarter clockwise (20x40): the top band of the shown image
        // is the left band of the stored one
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        // The JPEG is written first with no orientation tag, so the rect must come back unchanged.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Rect shown = new Rect(0, 0, 20, 40), band = new Rect(0, 0, 20, 10);
        assertEquals(band, CropUtil.transFormRectForReverseExifOrientation(band, shown, file.getPath()));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // With ROTATE_90 set, the 20 x 10 top band of the 20 x 40 shown image maps to the 10 x 20
        // left band of the 40 x 20 stored image.
        assertEquals(new Rect(0, 0, 10, 20), CropUtil.transFormRectForReverseExifOrientation(band, shown, file.getPath()));
        Bitmap turned = CropUtil.applyExifOrientationToImage(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), file.getPath());
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void frameIsCoveredAndItsRegionMirroredByAFlip() {
        ImageCropView view = new ImageCropView(RuntimeEnvironment.getApplication());
        view.setImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 400, 400);
        // The 100-pixel side must cover the 320 frame, giving a scale of 320/100 = 3.2. The image
        // is then 640 wide and centred at 200, so x = 200 - 320 = -120. The frame's left edge lies
        // at (40 + 120)/3.2 = 50 image pixels, which gives a 100-pixel span from 50 to 150.
        assertEquals(new RectF(40, 40, 360, 360), view.getCropRect());
        assertEquals(3.2f, view.getImageDefaultScale(), 1e-5f);
        assertEquals(-120, view.getImageX(), 1e-3f);
        assertEquals(new Rect(50, 0, 150, 100), view.getCropRectOfImage());

        // With x = -200, the frame's left edge lies at (40 + 200)/3.2 = 75, giving 75..175.
        // Mirroring that span across the 200-wide image gives 200-175 = 25 to 125.
        view.setStateValues(-200, 40, 3.2f, 0);
        assertEquals(new Rect(75, 0, 175, 100), view.getCropRectOfImage());
        view.setImageFlipState(ImageCropView.FLIP_STATE_HORIZONTAL);
        assertEquals(new Rect(25, 0, 125, 100), view.getCropRectOfImage());

        // a flip mirrors across the image as shown, and again undoes itself
        view.setImageFlipState(ImageCropView.FLIP_STATE_NONE);
        view.flip(300);
        assertEquals(ImageCropView.FLIP_STATE_HORIZONTAL, view.getImageFlipState());
        view.flip(300);
        assertEquals(ImageCropView.FLIP_STATE_NONE, view.getImageFlipState());
        // After a quarter turn, a flip across the shown image becomes a vertical flip of the
        // stored one. After a half turn it becomes horizontal again.
        view.rotateImage(-90);
        view.flip(300);
        assertEquals(ImageCropView.FLIP_STATE_VERTICAL, view.getImageFlipState());
        view.rotateImage(-90);
        view.flip(300);
        assertEquals(ImageCropView.FLIP_STATE_HORIZONTAL, view.getImageFlipState());
    }

    @Test
    public void aQuarterTurnStillCoversTheFrameAndALayoutPassKeepsTheImageWhereItIs() {
        ImageCropView view = new ImageCropView(RuntimeEnvironment.getApplication());
        view.setImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        layout(view);
        // A square image scaled by 3.2 is 320 x 320, which covers the 320 x 160 frame both before
        // and after the turn.
        view.setCropRatio(2);  // a 320 x 160 frame
        view.rotateImage(-90);
        assertEquals(3.2f, view.getCurrentImageDefaultScale(), 1e-4f);  // covers it turned: 160 x 320

        // Sets an x, y, scale and rotation directly, so the layout pass below can be checked for
        // moving the image.
        view.setStateValues(-200, 40, 3.2f, -90);
        view.requestLayout();
        layout(view);  // a pass that changes no size
        assertEquals(-200, view.getImageX(), 1e-3f);
        assertEquals(-90, view.getImageRotation(), 0);
    }

    @Test
    public void theFrameBackgroundIsLeftOutWhileItsDrawingIsOff() {
        ImageCropView view = new ImageCropView(RuntimeEnvironment.getApplication());
        view.setImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        layout(view);
        int[] drawn = {0};
        view.setCropBackgroundDrawable(new ColorDrawable(Color.RED) {
            @Override
            public void draw(Canvas canvas) {
                drawn[0]++;
            }
        });
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // Drawing is counted through the overridden draw, so the count shows whether the view
        // called it at all.
        view.setCropRegionBackgroundDrawingEnabled(false);  // as during the crop's Reset
        view.draw(canvas);
        assertEquals(0, drawn[0]);
        view.setCropRegionBackgroundDrawingEnabled(true);
        view.draw(canvas);
        assertEquals(1, drawn[0]);
    }

    /**
     * Measures exactly 400 x 400 before laying out, so the view goes through a full
     * measure-and-layout pass.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }
}
