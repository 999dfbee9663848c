/*
 * Drives the photo editor through its text, emoji and sticker tools as a user would, and checks
 * the layers each tool builds, edits, orders, deletes and finally draws onto the photo. Before
 * each test a ToolDriver opens the editor on a 200 x 150 photo. A test opens a tool by its button,
 * clicks views, sends touches in screen coordinates to the window's decor view, and reads the
 * tool's layerObjectList and layerView. Dialogs come from Robolectric's record of the latest one.
 * The idle calls give posted work and animations time to settle before the asserts read their
 * results.
 */
package com.mellarix.photo.photo_edit.Layer;

import static com.mellarix.photo.photo_edit.ToolDriver.idle;
import static com.mellarix.photo.photo_edit.ToolDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mellarix.android.sticker.StickerCategory;
import com.mellarix.android.sticker.StickerViewMaker;
import com.mellarix.android.sticker.sticker_data.ShapeStickerData;
import com.mellarix.photo.andromoji.emoji_data.Flag;
import com.mellarix.photo.photo_edit.CustomView.ColorPickerView;
import com.mellarix.photo.photo_edit.Genaral.PremiumDialog;
import com.mellarix.photo.photo_edit.Layer.Emoji.EmojiLayerObject;
import com.mellarix.photo.photo_edit.Layer.Sticker.StickerLayerObject;
import com.mellarix.photo.photo_edit.Layer.Text.EditPhotoCustomEditText;
import com.mellarix.photo.photo_edit.Layer.Text.TextEditDialog;
import com.mellarix.photo.photo_edit.Layer.Text.TextLayerObject;
import com.mellarix.photo.photo_edit.Layer.Text.TextOptions;
import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.ToolDriver;
import com.mellarix.photo.photo_edit.Utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Text, emoji and sticker layers, driven from the editor as Home opens it. */
@RunWith(RobolectricTestRunner.class)
public class LayerJobsTest {

    /**
     * Replaced before each test by openEditor.
     */
    private ToolDriver editor;
    /**
     * Touches go to the decor view, so they pass through the whole view tree in screen
     * coordinates, as a finger's would.
     */
    private View screen;

    @Before
    public void openEditor() throws Exception {
        // The Done test checks this 200 x 150 size again on the file saved at its end.
        editor = new ToolDriver(ToolDriver.photo("photo.png", 200, 150));
        screen = editor.activity.getWindow().getDecorView();
    }

    @Test
    public void textIsAddedStyledEditedAgainAndRemovedWhenEmptied() throws Exception {
        // Opening the tool returns its fragment, whose layer list the asserts below read.
        LayerBaseFragment tool = editor.open(R.id.text_button);
        // with no text layer yet, the edit window opens by itself
        TextEditDialog window = (TextEditDialog) ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        assertEquals("Text", text(window, R.id.top_bar_title_text));
        View controls = window.findViewById(R.id.all_content_holder);
        assertEquals(0f, controls.getAlpha(), 0);  // it opens once the keyboard has resized it
        // Mimics the keyboard's resize with bottom padding; see showKeyboard.
        showKeyboard(window);
        assertEquals(1f, controls.getAlpha(), 0);
        EditPhotoCustomEditText edit = window.findViewById(R.id.edit_text);
        edit.setText("Hello");

        window.findViewById(R.id.color_picker_button).performClick();
        ColorPickerView picker = window.findViewById(R.id.color_picker_view);
        // The picker offers 26 colours in sections of equal width, and the tap below is placed
        // from that width.
        assertEquals(26, picker.getTotalNumberOfColors());
        View swatches = picker.getChildAt(0);
        float x = picker.getOneColorSectionTotalWidth() * 3.5f;  // the fourth of the 26 colours: id 3
        // A down and an up at the same spot, 10 ms apart, make a tap on the swatch strip.
        swatches.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        swatches.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 10, 0));
        idle(300);
        window.findViewById(R.id.color_picker_close_button).performClick();
        clicks(window, R.id.background_style_button, 2);  // 3 styles: 0 -> 2
        clicks(window, R.id.alignment_button, 4);         // 3 alignments: 0 -> 1 (wraps)
        clicks(window, R.id.text_style_button, 3);        // 5 styles: 0 -> 3, underline
        TextView font = window.findViewById(R.id.font_chooser_button);
        // Each click moves to the next font, and Pop comes again after Classic. Eleven clicks from
        // the start therefore end on Typewriter, which is index 2 of the 9 and is read from
        // fonts/Courier.ttf below.
        for (String name : new String[]{"Pop", "Typewriter", "Fancy", "Headline", "Comic", "Article", "Elegant", "Plain", "Classic", "Pop", "Typewriter"}) {
            font.performClick();  // each of the 9 fonts loads from assets/fonts
            assertEquals(name, font.getText().toString());
        }
        // The background colour shown comes from the colour id and the style index together, so
        // both picks must have reached the edit field.
        assertEquals(TextOptions.getTextBackgroundColor(3, 2), edit.getTextBackgroundColor());
        // Alignment index 1 puts the text at the start edge and centres it vertically.
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, edit.getGravity());
        assertTrue((edit.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals("fonts/Courier.ttf", shadowOf(edit.getTypeface()).getFontDescription().getFamilyName());

        idle(100);
        // Next closes the window and turns its content into a layer. The wait after it lets the
        // closing finish before isShowing is read.
        window.findViewById(R.id.top_bar_next_button).performClick();
        idle(1000);
        assertFalse(window.isShowing());
        assertEquals(1, tool.layerObjectList.size());
        TextLayerObject layer = (TextLayerObject) tool.layerObjectList.get(0);
        assertEquals("Hello", layer.getText());
        // Each pick is kept on the layer as an index: colour 3, background style 2, alignment 1,
        // text style 3 and font 2.
        assertEquals(3, layer.getColorId());
        assertEquals(2, layer.getBackgroundStyleIndex());
        assertEquals(1, layer.getAlignmentIndex());
        assertEquals(3, layer.getTextStyleIndex());
        assertEquals(2, layer.getFontIndex());

        // a tap on the layer opens it again; text of newlines only is empty and removes it
        RectF image = tool.layerView.getActiveRectOnScreen();
        // A new layer sits at the image centre, so a tap there lands on it.
        editor.touch(screen, MotionEvent.ACTION_DOWN, image.centerX(), image.centerY());
        editor.touch(screen, MotionEvent.ACTION_UP, image.centerX(), image.centerY());
        idle(100);
        TextEditDialog again = (TextEditDialog) ShadowDialog.getLatestDialog();
        // A new window instance opens, bound to the same layer object.
        assertTrue(again != window && again.isShowing());
        assertSame(layer, again.getTextLayerObject());
        showKeyboard(again);
        edit = again.findViewById(R.id.edit_text);
        assertEquals("Hello", edit.getText().toString());
        assertEquals(TextOptions.getTextBackgroundColor(3, 2), edit.getTextBackgroundColor());
        edit.setText("\n\n");
        idle(100);
        again.findViewById(R.id.top_bar_next_button).performClick();
        idle(1000);
        assertFalse(again.isShowing());
        assertTrue(tool.layerObjectList.isEmpty());
    }

    @Test
    public void textWindowOpensWithoutAKeyboardResizeTooAndCanBeLeft() throws Exception {
        LayerBaseFragment tool = editor.open(R.id.text_button);
        TextEditDialog window = (TextEditDialog) ShadowDialog.getLatestDialog();
        idle(2000);  // a hardware keyboard: the window never resizes
        // With no resize, the controls still fade in once the wait ends, so the window works
        // without a soft keyboard.
        assertEquals(1f, window.findViewById(R.id.all_content_holder).getAlpha(), 0);
        ((EditPhotoCustomEditText) window.findViewById(R.id.edit_text)).setText("Hi");
        window.findViewById(R.id.top_bar_next_button).performClick();
        idle(1000);
        assertFalse(window.isShowing());
        // The typed text is kept even though the keyboard step never happened.
        assertEquals("Hi", ((TextLayerObject) tool.layerObjectList.get(0)).getText());
    }

    @Test
    public void stickerPanelTakesWhiteLikeAnyOtherColour() {
        FrameLayout panel = new FrameLayout(editor.activity);
        // A sticker panel built into a bare frame, outside any tool.
        new StickerViewMaker(editor.activity).setFragmentManager(editor.activity.getSupportFragmentManager())
                .setParentView(panel).setTabbedBarBackgroundColor(Color.WHITE)
                .setStickerCategoryList(Arrays.asList(new StickerCategory("Shape", ShapeStickerData.getData())))
                .makeView();
        // The tab bar's background must come out exactly white.
        assertEquals(Color.WHITE, ((ColorDrawable) panel.findViewById(R.id.tabbed_bar).getBackground()).getColor());
    }

    @Test
    public void emojiPickerShowsEightCategoriesAndATapAddsTheEmoji() throws Exception {
        LayerBaseFragment tool = editor.open(R.id.emoji_button);
        TabLayout tabs = tool.getView().findViewById(R.id.tab);
        ViewPager pager = tool.getView().findViewById(R.id.view_pager);
        // There are eight tabs, each labelled with the first emoji of its category, with People
        // first and Flag last.
        assertEquals(8, tabs.getTabCount());
        String[] firsts = {"😀", "🐶", "🍏", "⚽", "🚗", "⌚", "❤", "🏁"};  // People ... Flag
        for (int i = 0; i < 8; i++) {
            assertEquals(firsts[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        // Selecting the last tab moves the pager to the Flag page.
        tabs.getTabAt(7).select();
        idle(500);
        assertEquals(7, pager.getCurrentItem());
        // The Flag grid shows every entry of Flag's data.
        assertEquals(Flag.getData().length, grid(pager, 7).getAdapter().getCount());
        // The sixth flag is tapped, and the layer's text must equal what that cell shows.
        TextView flag = (TextView) grid(pager, 7).getChildAt(5);
        flag.performClick();
        EmojiLayerObject layer = (EmojiLayerObject) tool.layerObjectList.get(0);
        assertEquals(flag.getText().toString(), layer.getEmojiText().toString());
        assertEquals(4, layer.getEmojiText().length());  // a flag: two regional indicators
    }

    @Test
    public void stickerPickerAddsFreeStickersAndOffersPremiumOnes() throws Exception {
        LayerBaseFragment tool = editor.open(R.id.sticker_button);
        TabLayout tabs = tool.getView().findViewById(R.id.tab);
        ViewPager pager = tool.getView().findViewById(R.id.view_pager);
        assertEquals("Artwork", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Shape", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        GridView artwork = grid(pager, 0);
        // There are 17 Artwork stickers. The first is free and shows no premium mark; the second
        // is premium and shows one.
        assertEquals(17, artwork.getAdapter().getCount());
        assertEquals(View.GONE, artwork.getChildAt(0).findViewById(R.id.premium_indicator).getVisibility());
        assertEquals(View.VISIBLE, artwork.getChildAt(1).findViewById(R.id.premium_indicator).getVisibility());

        // Tapping a free sticker adds a layer at once, with that sticker's drawable.
        artwork.getChildAt(0).findViewById(R.id.image_view).performClick();
        assertEquals(com.mellarix.android.sticker.R.drawable.sticker_artwork_1,
                ((StickerLayerObject) tool.layerObjectList.get(0)).getImageResId());

        artwork.getChildAt(1).findViewById(R.id.image_view).performClick();
        // Tapping a premium sticker adds nothing and opens the premium dialog instead.
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium instanceof PremiumDialog && premium.isShowing());
        premium.findViewById(R.id.watch_ad_button).performClick();
        // With no ad to show, the watch button only brings up the not-available toast.
        assertEquals(editor.activity.getString(R.string.ad_not_available_message), ShadowToast.getTextOfLatestToast());
        artwork.getChildAt(1).findViewById(R.id.image_view).performClick();
        // The purchase button in the reopened dialog starts the store activity, named here by its
        // class.
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn).performClick();
        assertEquals("com.mellarix.photo.edit.StoreActivity",
                shadowOf(editor.activity).getNextStartedActivity().getComponent().getClassName());
        // Neither route added the premium sticker as a layer.
        assertEquals(1, tool.layerObjectList.size());

        tabs.getTabAt(1).select();
        idle(500);
        // The Shape tab's grid holds 5 stickers.
        assertEquals(5, grid(pager, 1).getAdapter().getCount());
    }

    @Test
    public void layersMoveScaleRotateComeToTopAndGoToTheTrash() throws Exception {
        LayerBaseFragment tool = editor.open(R.id.emoji_button);
        GridView people = grid(tool.getView().findViewById(R.id.view_pager), 0);
        people.getChildAt(0).performClick();
        LayerObject a = tool.layerObjectList.get(0);
        RectF image = tool.layerView.getActiveRectOnScreen();
        // The first emoji sits at the image centre, so every gesture below is placed around cx,
        // cy.
        float cx = image.centerX(), cy = image.centerY();

        // pinch: the fingers land beside the layer, which is grabbed between them
        editor.touch(screen, MotionEvent.ACTION_DOWN, cx - 25, cy - 19);
        // SECOND_DOWN adds a second finger while the first stays down. Both points are given,
        // because a multi-pointer event carries each finger's position.
        editor.touch(screen, ToolDriver.SECOND_DOWN, cx - 25, cy - 19, cx + 25, cy + 19);
        // The fingers spread apart along a 4:3 diagonal, symmetric about the centre, so the layer
        // grows without its centre moving.
        for (float d : new float[]{60, 80, 100, 120}) editor.touch(screen, MotionEvent.ACTION_MOVE, cx - d, cy - d * .75f, cx + d, cy + d * .75f);
        editor.touch(screen, ToolDriver.SECOND_UP, cx - 120, cy - 90, cx + 120, cy + 90);
        editor.touch(screen, MotionEvent.ACTION_UP, cx - 120, cy - 90);
        // The pinch leaves the layer at 1.5 times its size.
        assertEquals(1.5f, a.scale, 0.01f);

        // two fingers turning 30 degrees clockwise
        for (int deg = 0; deg <= 30; deg += 10) {
            double r = Math.toRadians(deg);
            // Each finger is 40 px from the centre. Because screen y grows downward, a growing
            // angle turns the pair clockwise.
            float dx = (float) (40 * Math.cos(r)), dy = (float) (40 * Math.sin(r));
            if (deg == 0) {
                editor.touch(screen, MotionEvent.ACTION_DOWN, cx - dx, cy - dy);
                editor.touch(screen, ToolDriver.SECOND_DOWN, cx - dx, cy - dy, cx + dx, cy + dy);
            } else {
                editor.touch(screen, MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
            }
        }
        // Cancel ends the gesture without a final up.
        editor.touch(screen, MotionEvent.ACTION_CANCEL, cx, cy);
        // A clockwise turn on screen counts as positive layer rotation. Turning about the centre
        // leaves both centre factors at one half.
        assertEquals(30f, a.rotation, 0.5f);
        assertEquals(0.5f, a.centerXFactor, 0.01f);
        assertEquals(0.5f, a.centerYFactor, 0.01f);

        // a second emoji lands on top; moved aside, then the first is touched and comes to the top
        people.getChildAt(1).performClick();
        // The newest layer is last in the list and lies on top.
        LayerObject b = tool.layerObjectList.get(1);
        // A drag from the centre grabs the top layer, b, and moves it 50 px to the right.
        editor.drag(screen, cx, cy, cx + 50, cy, 5, 16);
        idle(300);
        // Centre factors are fractions of the image. Moving 50 px across an image of width w adds
        // 50 / w to 0.5.
        assertEquals(0.5f + 50 / image.width(), b.centerXFactor, 0.01f);
        editor.touch(screen, MotionEvent.ACTION_DOWN, cx, cy);
        editor.touch(screen, MotionEvent.ACTION_UP, cx, cy);
        // With b moved aside, the tap hits a, which moves to the end of the list, the top.
        assertSame(a, tool.layerObjectList.get(1));

        // while a layer is dragged the panel hides and the trash shows; off the image it opens, and dropping deletes
        View panel = tool.getView().findViewById(R.id.all_content_holder);
        // The trash icon is the layer view's fifth child, and its centre is the drop target.
        ImageView trash = (ImageView) tool.layerView.getChildAt(4);
        float tx = trash.getX() + trash.getWidth() / 2f, ty = trash.getY() + trash.getHeight() / 2f;
        editor.touch(screen, MotionEvent.ACTION_DOWN, cx + 50, cy);
        // Starting from b's new position, the drag covers a tenth of the way to the trash on each
        // move and ends on it.
        for (int i = 1; i <= 10; i++) editor.touch(screen, MotionEvent.ACTION_MOVE, cx + 50 + (tx - cx - 50) * i / 10, cy + (ty - cy) * i / 10);
        idle(300);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(1f, trash.getAlpha(), 0);
        // While the layer is over the trash, the icon shows its open drawable.
        assertEquals(R.drawable.img_edit_photo_layer_content_delete_open, shadowOf(trash.getDrawable()).getCreatedFromResId());
        // Letting go over the trash deletes b only, and the panel comes back.
        editor.touch(screen, MotionEvent.ACTION_UP, tx, ty);
        idle(300);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1, tool.layerObjectList.size());
        assertSame(a, tool.layerObjectList.get(0));

        // the picker's own toggle slides it down to its tab bar and back
        View picker = (View) tool.getView().findViewById(R.id.tabbed_bar).getParent().getParent();
        // The toggle is the first child of the tab bar's extra view.
        ImageView toggle = (ImageView) ((android.view.ViewGroup) tool.getView().findViewById(R.id.tabbed_bar_extra_view)).getChildAt(0);
        toggle.performClick();
        idle(300);
        // Slid down by its height less the tab bar's, the picker keeps only its tab bar in view.
        assertEquals(picker.getHeight() - tool.getView().findViewById(R.id.tabbed_bar).getHeight(), picker.getY(), 0.5f);
        toggle.performClick();
        idle(300);
        assertEquals(0, picker.getY(), 0.5f);
    }

    @Test
    public void doneDrawsTheLayersOnThePhotoClearAndCancelKeepIt() throws Exception {
        LayerBaseFragment stickers = editor.open(R.id.sticker_button);
        // A free sticker is added, then dragged from the centre to a quarter of the way across and
        // down the image.
        grid(stickers.getView().findViewById(R.id.view_pager), 0).getChildAt(0).findViewById(R.id.image_view).performClick();
        RectF image = stickers.layerView.getActiveRectOnScreen();
        editor.drag(screen, image.centerX(), image.centerY(), image.left + image.width() / 4, image.top + image.height() / 4, 5, 16);
        idle(300);
        // Done commits the sticker. The emoji tool then opens over the same layers and adds a
        // smiley.
        editor.done();
        LayerBaseFragment emoji = editor.open(R.id.emoji_button);
        grid(emoji.getView().findViewById(R.id.view_pager), 0).getChildAt(2).performClick();
        editor.done();

        // the activity keeps the list the tool ended with and draws each layer where it is
        LayerObject sticker = emoji.layerObjectList.get(0), smiley = emoji.layerObjectList.get(1);
        assertEquals(0.25f, sticker.centerXFactor, 0.02f);
        Bitmap edited = editor.preview();
        // Robolectric describes a shadow bitmap by the draws made on it, in order, so positions in
        // this text show the draw order.
        String drawn = shadowOf(edited).getDescription();
        // The smiley's rect is worked out in the edited bitmap's own coordinates, which is where
        // it was drawn.
        RectF e = smiley.getRect(new RectF(0, 0, edited.getWidth(), edited.getHeight()));
        int stickerAt = drawn.indexOf("drawable/sticker_artwork_1");
        int smileyAt = drawn.indexOf(" at (" + e.left + "," + e.top + ") with height=" + e.height() + " and width=" + e.width());
        // The sticker is drawn first and the smiley after it, on top.
        assertTrue(drawn, stickerAt > 0 && smileyAt > stickerAt);

        // Clear takes the emoji only; Cancel keeps nothing of it
        LayerBaseFragment again = editor.open(R.id.emoji_button);
        assertEquals(2, again.layerObjectList.size());
        // In a layer tool, the top bar's next button clears that tool's own layers.
        again.getView().findViewById(R.id.top_bar_next_button).performClick();
        assertEquals(1, again.layerObjectList.size());
        assertTrue(again.layerObjectList.get(0) instanceof StickerLayerObject);
        editor.close(R.id.cancel_button);
        // Cancel brings back the state from before the tool opened, and the preview is the very
        // same bitmap object.
        assertSame(edited, editor.preview());
        // The sticker tool still sees both layers, so Cancel undid the Clear.
        assertEquals(2, editor.<LayerBaseFragment>open(R.id.sticker_button).layerObjectList.size());
        editor.close(R.id.cancel_button);

        // Next saves the photo at output size and opens Share (legacy graphics keep no pixels of drawn layers)
        editor.activity.findViewById(R.id.top_bar_next_button).performClick();
        // Saving ends with the share screen being started, and the test waits for that start.
        Intent share = waitForStartedActivity();
        // Share gets the path of the saved file.
        assertEquals(editor.output.getPath(), share.getStringExtra("image_path"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decoding reads the saved size without loading pixels, and that size must
        // match the 200 x 150 photo.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(editor.output.getPath(), o);
        assertEquals(200, o.outWidth);
        assertEquals(150, o.outHeight);
    }

    @Test
    public void aPurchasedAppUnlocksPremiumStickers() throws Exception {
        // The purchase flag is set before the tool opens, so its grid is built already unlocked.
        SharedPrefsUtil.setAppPurchased(editor.activity);
        LayerBaseFragment tool = editor.open(R.id.sticker_button);
        View premium = grid(tool.getView().findViewById(R.id.view_pager), 0).getChildAt(1);
        // The second Artwork sticker, premium in the other test, shows no mark and is added
        // straight away.
        assertEquals(View.GONE, premium.findViewById(R.id.premium_indicator).getVisibility());
        premium.findViewById(R.id.image_view).performClick();
        assertEquals(com.mellarix.android.sticker.R.drawable.sticker_artwork_2,
                ((StickerLayerObject) tool.layerObjectList.get(0)).getImageResId());
    }

    @Test
    public void aLayerPartlyOnTheImageIsNotDropped() throws Exception {
        LayerBaseFragment tool = editor.open(R.id.sticker_button);
        grid(tool.getView().findViewById(R.id.view_pager), 0).getChildAt(0).findViewById(R.id.image_view).performClick();
        RectF image = tool.layerView.getActiveRectOnScreen();
        // The layer's rect, in coordinates the size of the image, gives its height on screen.
        RectF layer = tool.layerObjectList.get(0).getRect(new RectF(0, 0, image.width(), image.height()));
        // its top edge stays 2 px inside the image's bottom
        editor.drag(screen, image.centerX(), image.centerY(), image.centerX(), image.centerY() + image.height() / 2 + layer.height() / 2 - 2, 5, 16);
        idle(300);
        // Still overlapping the image by 2 px, the layer is kept.
        assertEquals(1, tool.layerObjectList.size());
        // This drag starts just inside the image's bottom edge, on the layer. Moving it 20 px down
        // puts its top edge 18 px below the image, wholly off it, so the layer is dropped.
        editor.drag(screen, image.centerX(), image.bottom - 1, image.centerX(), image.bottom + 19, 5, 16);
        idle(300);
        assertTrue(tool.layerObjectList.isEmpty());
    }

    // --- driving the editor

    private Intent waitForStartedActivity() throws InterruptedException {
        // Polls until an activity start has been recorded, then takes that start off the record.
        waitFor(() -> shadowOf(editor.activity).peekNextStartedActivity() != null);
        return shadowOf(editor.activity).getNextStartedActivity();
    }

    private static GridView grid(ViewPager pager, int page) {
        // The pager's adapter gives the fragment for a page, and the grid is looked up in that
        // fragment's view.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.grid_view);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void clicks(Dialog d, int id, int times) {
        // Clicks one button several times. A cycling button moves on one option per click.
        for (int i = 0; i < times; i++) d.findViewById(id).performClick();
    }

    /** The keyboard comes up: the window (SOFT_INPUT_ADJUST_RESIZE) loses its height at the bottom. */
    private static void showKeyboard(Dialog window) {
        // Bottom padding of 200 px shrinks the content as the keyboard's resize would. The wait
        // lets the window react to the change.
        window.findViewById(android.R.id.content).setPadding(0, 0, 0, 200);
        idle(1000);
    }
}
