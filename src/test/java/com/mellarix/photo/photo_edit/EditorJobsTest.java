/*
 * Each test writes its own solid photo to the cache folder and opens the editor on it through
 * ToolDriver. It then clicks views, moves seek bars and feeds touches, reading results back from
 * views, tool values, toasts, dialogs and started intents. Tool tests end with doneThenRender,
 * which confirms with Done and renders the small grey bitmap from an option ordered before the
 * tool. An unapplied edit then comes back as the grey object itself, while an applied one comes
 * back as a new bitmap. The last group calls Option, MiscFilter and PhotoFilter directly with
 * solid bitmaps.
 */
package com.mellarix.photo.photo_edit;

import static com.mellarix.photo.photo_edit.ToolDriver.idle;
import static com.mellarix.photo.photo_edit.ToolDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.mellarix.photo.photo_edit.EditPhotoActivity.Option;
import com.mellarix.photo.photo_edit.Filter.FilterFragment;
import com.mellarix.photo.photo_edit.Genaral.PremiumDialog;
import com.mellarix.photo.photo_edit.PhotoFilter.MiscFilter;
import com.mellarix.photo.photo_edit.PhotoFilter.PhotoFilter;
import com.mellarix.photo.photo_edit.Utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The editor's open, compare, discard, tone tools, filter, premium dialog and save, driven
 * from EditPhotoActivity as Home starts it, on photos made here. A 360x640 screen gives a preview
 * of at most 367 px on the longer side. Every full render starts with the perspective warp, a
 * Canvas matrix draw that leaves no pixels on this host, so a tool's effect is read through
 * getPostEditedImage, the render of the stored values that the tools' previews use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditorJobsTest {

    /**
     * Every generated photo and the reference bitmap use this one opaque colour, so an untouched
     * pixel can be checked by value.
     */
    private static final int GREY = 0xffc08040;
    /**
     * Small 40x30 reference rendered by doneThenRender; (20,15) is its centre and (0,0) a corner.
     */
    private final Bitmap grey = solid(40, 30, GREY);
    private File dir;
    private ToolDriver editor;
    private EditPhotoActivity activity;

    @Before
    public void setUp() {
        // As on a device: data that is no image (or no file) decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Photos are written to the app's cache folder, one file per name.
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    // ---- jobs ----

    @Test
    public void openShowsThePhotoAtPreviewSizeTurnedByItsExif() throws Exception {
        // A 1200x800 JPEG tagged rotate 90 shows upright as portrait. Its longer side becomes 367,
        // and 800 * 367 / 1200 = 244.7 rounds to 245.
        open(photo("turned.jpg", 1200, 800, ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap shown = editor.preview();
        assertEquals(Arrays.asList(245, 367), Arrays.asList(shown.getWidth(), shown.getHeight()));
        // Right after opening, the inactive view shows the same bitmap object as the preview.
        assertSame(shown, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.inactive_image_view)).getDrawable()).getBitmap());
        View preview = activity.findViewById(R.id.preview);
        // The preview view takes the image's aspect, 245:367, within 0.01.
        assertEquals(245f / 367, (float) preview.getWidth() / preview.getHeight(), 0.01f);

        // A 200x150 photo is under the limit and is shown at its own size, not enlarged; being a
        // PNG, its pixels are still exactly GREY.
        open(photo("small.png", 200, 150, 0));
        assertEquals(Arrays.asList(200, 150), Arrays.asList(editor.preview().getWidth(), editor.preview().getHeight()));
        assertEquals(GREY, editor.preview().getPixel(100, 75));
    }

    @Test
    public void openOfAnUndecodableFileToastsAndCloses() throws Exception {
        // Text bytes under a .jpg name decode to null, which the setup makes happen as on a
        // device.
        File bad = new File(dir, "bad.jpg");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a photo".getBytes());
        }
        open(bad);
        assertEquals("Can't edit this photo. Try another one please.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Closing on a bad file must report a canceled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void holdingThePreviewShowsTheUneditedImage() throws Exception {
        open(photo("a.png", 400, 300, 0));
        View preview = activity.findViewById(R.id.preview);
        // Pressing the preview hides the edited view and shows the unedited one; lifting the
        // finger shows the edited one again.
        editor.touch(preview, MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.active_image_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inactive_image_view).getVisibility());
        editor.touch(preview, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.active_image_view).getVisibility());
    }

    @Test
    public void cancelAndBackAskBeforeDiscarding() throws Exception {
        open(photo("a.png", 400, 300, 0));
        // The top bar back button asks first: the negative answer keeps the editor open, then the
        // back key with the positive answer finishes with a canceled result.
        activity.findViewById(R.id.top_bar_back_button).performClick();
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void toolsOpenOverTheEditorDoneKeepsCancelAndBackDrop() throws Exception {
        open(photo("a.png", 400, 300, 0));
        // The two arrays pair by index: each button's tool must show its title in the top bar.
        int[] buttons = {R.id.filter_button, R.id.adjustment_button, R.id.sharpen_button, R.id.focus_button, R.id.vignette_button};
        String[] titles = {"Filter", "Adjustment", "Sharpen", "Focus", "Vignette"};
        for (int i = 0; i < buttons.length; i++) {
            BaseEditFragment tool = editor.open(buttons[i]);
            assertEquals(titles[i], tool.topNavBar.backButtonText.getText().toString());
            // The back key closes only the tool, and the tool holder is hidden again.
            activity.onBackPressed();
            waitFor(() -> editor.tool() == null);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.edit_fragment_holder).getVisibility());
        }
        // Sharpen starts at 50: Cancel drops the 75 so reopening shows 50, and Done keeps 75 for
        // the next opening.
        seekBar(editor.open(R.id.sharpen_button)).setProgress(75);
        editor.close(R.id.cancel_button);
        assertEquals(50, seekBar(editor.open(R.id.sharpen_button)).getProgress());
        seekBar(editor.tool()).setProgress(75);
        editor.done();
        assertEquals(75, seekBar(editor.open(R.id.sharpen_button)).getProgress());
    }

    @Test
    public void adjustSlidersReachTheRenderAndResetRestoresThem() throws Exception {
        open(photo("a.png", 400, 300, 0));
        AdjustmentFragment adjust = editor.open(R.id.adjustment_button);
        ViewGroup items = (ViewGroup) ((ViewGroup) adjust.optionsHolderFL.getChildAt(0)).getChildAt(0);
        // Seven adjustment rows; row 2 is contrast and row 4 is Warmth.
        assertEquals(7, items.getChildCount());
        assertEquals("Warmth", ((TextView) items.getChildAt(4).findViewById(R.id.name_text)).getText().toString());
        SeekBar contrast = items.getChildAt(2).findViewById(R.id.seek_bar);
        // 750000 lies above the reset value 500000 checked below; the row label must read 50 and
        // the stored contrast 1.25.
        contrast.setProgress(750000);
        assertEquals("50", ((TextView) items.getChildAt(2).findViewById(R.id.value_text)).getText().toString());
        assertEquals(1.25f, adjust.getOptionValues()[AdjustmentFragment.Option.CONTRAST.ordinal()], 1e-4f);
        // A changed contrast must give a new bitmap from the render.
        assertNotSame(grey, doneThenRender(Option.FILTER));

        adjust = editor.open(R.id.adjustment_button);
        items = (ViewGroup) ((ViewGroup) adjust.optionsHolderFL.getChildAt(0)).getChildAt(0);
        assertEquals(750000, ((SeekBar) items.getChildAt(2).findViewById(R.id.seek_bar)).getProgress());
        // The top bar's next text resets every row to 500000, after which the render hands back
        // grey itself.
        adjust.topNavBar.nextButtonText.performClick();
        idle(300);
        for (int i = 0; i < 7; i++) assertEquals(500000, ((SeekBar) items.getChildAt(i).findViewById(R.id.seek_bar)).getProgress());
        assertSame(grey, doneThenRender(Option.FILTER));
    }

    @Test
    public void sharpenSliderReachesTheRenderAndResetClearsIt() throws Exception {
        open(photo("a.png", 400, 300, 0));
        SharpenFragment sharpen = editor.open(R.id.sharpen_button);
        // Progress 25, below the neutral 50, must read -50 on the label and -0.125 as the value.
        seekBar(sharpen).setProgress(25);
        assertEquals(-0.125f, sharpen.getValue(), 1e-4f);
        assertEquals("-50", ((TextView) sharpen.optionsHolderFL.findViewById(R.id.progress_text)).getText().toString());
        // The top bar's next button resets the slider to 50 and the value to 0.
        sharpen.topNavBar.nextButton.performClick();
        idle(300);
        assertEquals(50, seekBar(sharpen).getProgress());
        assertEquals(0f, sharpen.getValue(), 0f);
        // Before Done, the stored edits still render grey unchanged.
        assertSame(grey, activity.getPostEditedImage(grey, Option.ADJUSTMENT));
        // The sharpen maximum, once confirmed with Done, must change the render.
        seekBar(sharpen).setProgress(100);
        assertNotSame(grey, doneThenRender(Option.ADJUSTMENT));
    }

    @Test
    public void focusAreaMovesPinchesAndTurnsAndReachesTheRender() throws Exception {
        open(photo("a.png", 400, 300, 0));
        FocusFragment focus = editor.open(R.id.focus_button);
        // values[0] is the mode: 0 after Off, 1 after Radial and 2 after Linear, as the buttons
        // below set it.
        assertEquals("0", focus.getValues()[0]);
        focus.optionsHolderFL.findViewById(R.id.option_linear_button).performClick();
        assertEquals("2", focus.getValues()[0]);
        focus.optionsHolderFL.findViewById(R.id.option_off_button).performClick();
        assertEquals("0", focus.getValues()[0]);
        focus.optionsHolderFL.findViewById(R.id.option_radial_button).performClick();
        // The test reads v again after each gesture without calling getValues, so it expects this
        // same array to follow the area. Entries 1 and 3 are averaged as the centre x, 4 minus 2
        // is the height, and 5 is the angle.
        String[] v = focus.getValues();
        assertEquals("1", v[0]);
        assertEquals(0.5f, (Float.parseFloat(v[1]) + Float.parseFloat(v[3])) / 2, 0.01f);
        float height = Float.parseFloat(v[4]) - Float.parseFloat(v[2]);

        View area = focus.getPreview();
        float cx = area.getWidth() / 2f, cy = area.getHeight() / 2f;
        // A 60 px drag from the centre must move the centre by 60 / width of the view.
        editor.drag(area, cx, cy, cx + 60, cy, 6, 16);
        assertEquals(0.5f + 60f / area.getWidth(), (Float.parseFloat(v[1]) + Float.parseFloat(v[3])) / 2, 0.02f);

        // Two fingers start 80 px apart; over ten moves each steps 8 px out and turns 3 degrees,
        // ending 240 px apart at 30 degrees. The height must grow by more than half, and the angle
        // must read -30 within 3.
        editor.touch(area, MotionEvent.ACTION_DOWN, cx - 40, cy);
        editor.touch(area, ToolDriver.SECOND_DOWN, cx - 40, cy, cx + 40, cy);
        for (int i = 1; i <= 10; i++) {
            double a = Math.toRadians(3 * i);
            float r = 40 + 8 * i;
            editor.touch(area, MotionEvent.ACTION_MOVE, (float) (cx - r * Math.cos(a)), (float) (cy + r * Math.sin(a)), (float) (cx + r * Math.cos(a)), (float) (cy - r * Math.sin(a)));
        }
        editor.touch(area, ToolDriver.SECOND_UP, cx - 120, cy, cx + 120, cy);
        editor.touch(area, MotionEvent.ACTION_UP, cx - 120, cy);
        assertTrue(Float.parseFloat(v[4]) - Float.parseFloat(v[2]) > height * 1.5f);
        assertEquals(-30f, Float.parseFloat(v[5]), 3f);

        // Values kept through Done must come back unchanged when the tool is reopened.
        String[] kept = v.clone();
        assertNotSame(grey, doneThenRender(Option.SHARPEN));
        assertEquals(Arrays.asList(kept), Arrays.asList(((FocusFragment) editor.open(R.id.focus_button)).getValues()));
    }

    @Test
    public void vignetteDarkensTheCornersForReal() throws Exception {
        open(photo("a.png", 400, 300, 0));
        VignetteFragment vignette = editor.open(R.id.vignette_button);
        // The vignette maximum is value 1; the grey's centre keeps its colour while the corner's
        // red drops below 20.
        seekBar(vignette).setProgress(seekBar(vignette).getMax());
        assertEquals(1f, vignette.getValue(), 0f);
        Bitmap edited = doneThenRender(Option.FOCUS);
        assertEquals(GREY, edited.getPixel(20, 15));
        assertTrue(Color.red(edited.getPixel(0, 0)) < 20);

        vignette = editor.open(R.id.vignette_button);
        // Reset sets the slider to 0, and the render hands back grey itself.
        vignette.topNavBar.nextButton.performClick();
        idle(300);
        assertEquals(0, seekBar(vignette).getProgress());
        assertSame(grey, doneThenRender(Option.FOCUS));
    }

    @Test
    public void filterListShowsThumbnailsAndATapAppliesItAtTheSliderIntensity() throws Exception {
        open(photo("a.png", 400, 300, 0));
        FilterFragment filter = editor.open(R.id.filter_button);
        RecyclerView list = filter.getView().findViewById(R.id.filter_recycler_view);
        // Waits until thumbnails load, shown by item 1's bitmap differing from item 0's; every
        // shown item must hold a bitmap.
        waitFor(() -> thumbnail(list, 1) != null && thumbnail(list, 1) != thumbnail(list, 0));
        for (int i = 0; i < list.getChildCount(); i++) assertTrue(thumbnailView(list, i).getDrawable() instanceof BitmapDrawable);

        // The first tap selects filter 1; a second tap on the selected item opens the intensity
        // controller.
        filterItem(list, 1).performClick();
        assertEquals("1", filter.getValues()[FilterFragment.Value.TYPE.ordinal()]);
        filterItem(list, 1).performClick();
        idle(200);
        View controller = filter.getView().findViewById(R.id.filter_intensity_controller_view);
        assertEquals(View.VISIBLE, controller.getVisibility());
        ((SeekBar) controller.findViewById(R.id.filter_intensity_controller_seek_bar)).setProgress(50);
        assertEquals("0.5", filter.getValues()[FilterFragment.Value.INTENSITY.ordinal()]);
        // The filter's own Done only hides the controller; the render stays grey until the
        // editor's Done.
        filter.getView().findViewById(R.id.done_button).performClick();
        idle(200);
        assertEquals(View.INVISIBLE, controller.getVisibility());
        assertSame(grey, activity.getPostEditedImage(grey, Option.PERSPECTIVE));
        assertNotSame(grey, doneThenRender(Option.PERSPECTIVE));

        filter = editor.open(R.id.filter_button);
        // On reopening, the chosen type 1 and intensity 0.5 are kept among the four values.
        assertEquals(Arrays.asList("1", "0", "0.5", "1"), Arrays.asList(filter.getValues()));
    }

    @Test
    public void lockedFilterAsksForPremiumAndPremiumOpensTheStore() throws Exception {
        open(photo("a.png", 400, 300, 0));
        FilterFragment filter = editor.open(R.id.filter_button);
        RecyclerView list = filter.getView().findViewById(R.id.filter_recycler_view);
        // Item 3 shows the premium badge, and tapping it keeps type 0 and opens the premium
        // dialog.
        assertEquals(View.VISIBLE, filterItem(list, 3).findViewById(R.id.premium_indicator).getVisibility());
        filterItem(list, 3).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", filter.getValues()[FilterFragment.Value.TYPE.ordinal()]);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();

        // The last filter item opens the Store, and so does the purchase premium button.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        filterItem(list, last).performClick();
        assertStoreOpened();
        activity.findViewById(R.id.purchase_premium_button).performClick();
        assertStoreOpened();

        // Once purchased, item 3 is selected with no dialog showing.
        SharedPrefsUtil.setAppPurchased(activity);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        filterItem(list, 3).performClick();
        assertEquals("3", filter.getValues()[FilterFragment.Value.TYPE.ordinal()]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void premiumDialogHasNoAdToWatchAndItsPurchaseOpensTheStore() throws Exception {
        open(photo("a.png", 400, 300, 0));
        RecyclerView list = editor.open(R.id.filter_button).getView().findViewById(R.id.filter_recycler_view);
        filterItem(list, 3).performClick();
        // With no ad available, Watch ad toasts and closes the dialog; purchase opens the Store,
        // and cancel only closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad_button).performClick();
        assertEquals(activity.getString(R.string.ad_not_available_message), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        filterItem(list, 3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn).performClick();
        assertStoreOpened();
        filterItem(list, 3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each getNextStartedActivity call takes an intent off the queue, so null here shows
        // cancel started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nextSavesThePhotoAtMost1920WideAndOpensShare() throws Exception {
        // A 2400x1600 photo is saved at 1920 wide, and the 3:2 ratio gives 1280 high.
        open(photo("big.png", 2400, 1600, 0));
        activity.findViewById(R.id.top_bar_next_button).performClick();
        // Saving counts as running while a progress dialog is showing.
        waitFor(() -> !busy());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mellarix.photo.edit.ShareActivity", share.getComponent().getClassName());
        assertEquals(editor.output.getPath(), share.getStringExtra("image_path"));
        // Exactly one activity, the share screen, is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Bitmap saved = BitmapFactory.decodeFile(editor.output.getPath());
        assertEquals(Arrays.asList(1920, 1280), Arrays.asList(saved.getWidth(), saved.getHeight()));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void nextWithTheSourceGoneSavesNothingAndSaysSo() throws Exception {
        // Deleting the source before Next makes the save fail: a toast, no output file and no
        // share screen.
        File source = photo("gone.png", 400, 300, 0);
        open(source);
        assertTrue(source.delete());
        activity.findViewById(R.id.top_bar_next_button).performClick();
        waitFor(() -> !busy());
        assertEquals("Problem occurred", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.output.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editsRunInTheirFixedOrderWithAdjustAndFocusAsPeers() {
        // ADJUSTMENT and FOCUS each list the other among their pre options, so they sit as peers
        // between FILTER and SHARPEN.
        assertEquals(Arrays.asList(Option.CROP, Option.PERSPECTIVE, Option.FILTER, Option.FOCUS), Option.getPreOptions(Option.ADJUSTMENT));
        assertEquals(Arrays.asList(Option.SHARPEN, Option.VIGNETTE, Option.DRAW, Option.MAGIC_BRUSH, Option.LAYER), Option.getPostOptions(Option.ADJUSTMENT));
        assertEquals(Arrays.asList(Option.CROP, Option.PERSPECTIVE, Option.FILTER, Option.ADJUSTMENT, Option.SHARPEN), Option.getPreOptions(Option.FOCUS));
        assertEquals(Arrays.asList(Option.DRAW, Option.MAGIC_BRUSH, Option.LAYER), Option.getPostOptions(Option.VIGNETTE));
    }

    @Test
    public void blendMixesByFactorAndVignetteDarkensOnlyTheOuterHalf() {
        // Factor 0 keeps the base and 1 gives the top, with the 2x2 top stretched to cover (7,7).
        // At 0.5 each channel is the mean: (0x20 + 0xa0) / 2 = 0x60, then 0x80 and 0xa0.
        Bitmap base = solid(8, 8, 0xff204060);
        Bitmap top = solid(2, 2, 0xffa0c0e0);
        assertEquals(0xff204060, MiscFilter.getBlendedBitmap(base, top, null, 0).getPixel(3, 3));
        assertEquals(0xffa0c0e0, MiscFilter.getBlendedBitmap(base, top, null, 1).getPixel(7, 7));
        assertEquals(0xff6080a0, MiscFilter.getBlendedBitmap(base, top, null, 0.5f).getPixel(0, 0));
        // SCREEN mode gives a + b - a * b / 255 per channel.
        assertEquals(Color.rgb(0xa0 + 0x20 - 0xa0 * 0x20 / 255, 0xc0 + 0x40 - 0xc0 * 0x40 / 255, 0xe0 + 0x60 - 0xe0 * 0x60 / 255),
                MiscFilter.getBlendedBitmap(base, top, PorterDuff.Mode.SCREEN, 1).getPixel(4, 4));
        // A fully transparent top leaves the base as it is.
        assertEquals(0xff204060, MiscFilter.getBlendedBitmap(base, solid(8, 8, 0x00ffffff), null, 1).getPixel(4, 4));

        // Vignette 0 leaves the corner as it is, and 1 keeps (50,20) while blackening the corner.
        // At 0.5 the corner's red is about 100, half of 0xc8 = 200. The source bitmap itself must
        // stay unchanged.
        Bitmap photo = solid(100, 100, 0xffc8c8c8);
        assertEquals(0xffc8c8c8, MiscFilter.getVignettedBitmap(photo, 0).getPixel(0, 0));
        Bitmap full = MiscFilter.getVignettedBitmap(photo, 1);
        assertEquals(0xffc8c8c8, full.getPixel(50, 20));
        assertTrue(Color.red(full.getPixel(0, 0)) < 5);
        assertEquals(100, Color.red(MiscFilter.getVignettedBitmap(photo, 0.5f).getPixel(0, 0)), 4);
        assertEquals(0xffc8c8c8, photo.getPixel(0, 0));
    }

    @Test
    public void filterCategoriesWithNoStepHandBackThePhoto() {
        // Categories 7 and 18 hand back the same photo object; with intensity 0.5 the pixel colour
        // stays the same too.
        Bitmap photo = solid(8, 8, 0xff204060);
        PhotoFilter filter = new PhotoFilter(RuntimeEnvironment.getApplication());
        for (int category : new int[]{7, 18}) {
            assertSame(photo, filter.getFilteredBitmap(category, 0, photo));
            assertEquals(0xff204060, filter.getFilteredBitmap(category, 0, photo, 0.5f).getPixel(2, 2));
        }
    }

    // ---- helpers ----

    private File photo(String name, int width, int height, int exifOrientation) throws Exception {
        // Fills an RGB image with GREY, which is opaque, so nothing is lost without alpha.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, GREY);
        File file = new File(dir, name);
        // The extension picks PNG or JPEG; JPEG is lossy, so exact pixel checks use the .png
        // photos.
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        // Orientation 0 writes no EXIF tag at all.
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exifOrientation));
            exif.saveAttributes();
        }
        return file;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private void open(File source) throws Exception {
        // Each call opens a fresh editor on the file and keeps its activity for the assertions.
        editor = new ToolDriver(source);
        activity = editor.activity;
    }

    private boolean busy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** Taps Done, then renders grey with the stored edits of the options after the given one. */
    private Bitmap doneThenRender(Option after) throws Exception {
        editor.done();
        return activity.getPostEditedImage(grey, after);
    }

    /**
     * Finds the first seek_bar in the tool's options holder, which suits the single-slider tools.
     */
    private static SeekBar seekBar(BaseEditFragment tool) {
        return tool.optionsHolderFL.findViewById(R.id.seek_bar);
    }

    /**
     * The position must already be laid out, which is why the tests scroll and wait before tapping
     * far items.
     */
    private static View filterItem(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sub_item);
    }

    /**
     * Looks up by child index among laid-out rows, not by adapter position.
     */
    private static ImageView thumbnailView(RecyclerView list, int child) {
        return list.getChildAt(child).findViewById(R.id.main_image);
    }

    /**
     * Returns null until the item's image holds a BitmapDrawable.
     */
    private static Bitmap thumbnail(RecyclerView list, int position) {
        ImageView view = filterItem(list, position).findViewById(R.id.main_image);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * The main looper is idled after the click so the dialog's action has run before the asserts.
     */
    private void alertButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call takes the next started intent off the queue and checks that it targets the Store.
     */
    private void assertStoreOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mellarix.photo.edit.StoreActivity", intent.getComponent().getClassName());
    }
}
