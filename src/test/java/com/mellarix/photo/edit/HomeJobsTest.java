/*
 * Drives HomeActivity under Robolectric from a fresh start in each test and checks the Home
 * screen's jobs: buttons and slider, the product grid and its column count, picking or shooting a
 * photo into the editor, storage and camera permission dialogs, the rating prompt, the app-open ad
 * request and the buttons that open other screens. start clears FileProvider's cached roots and
 * starts the lifecycle owner before building the activity; end brings the activity down to
 * destroyed so the process-wide owner is stopped before the next test. Helpers advance the paused
 * main looper by virtual milliseconds, read started activities from the shadow and poll for Glide
 * images.
 */
package com.mellarix.photo.edit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mellarix.photo.edit.prev_utils.Utility;
import com.mellarix.photo.edit.utils.AutoFitGridLayoutManager;
import com.mellarix.photo.edit.utils.FileOperation;
import com.mellarix.photo.edit.utils.SharedPrefsUtil;
import com.mellarix.photo.edit.utils.RatingDialog;
import com.mellarix.photo.photo_edit.EditPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The Home screen's jobs, from the app's start (ThisApplication, then HomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Both storage permissions, in the order the tests expect Home to request them; index 0 is
     * checked as the first requested name.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    /**
     * Kept so tests can move Home through pause, stop, restart and resume.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // FileProvider keeps its roots per process; each test here has new app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map; clearing it makes the next getUriForFile build roots
        // from this test's folders instead of ones cached by an earlier test.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Must run before buildActivity so the lifecycle owner sees Home start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        app = home.getApplication();
        // Lets 100 ms of virtual time pass so anything Home posts during setup has run before a
        // test acts.
        idleFor(100);
    }

    @After
    public void end() {
        // ProcessLifecycleOwner is one per process: leave it stopped for the next test.
        Lifecycle.State state = home.getLifecycle().getCurrentState();
        // Both checks use the state read before either call, so a test that already paused or
        // stopped Home skips what it did; ActivityController needs pause, then stop, then destroy.
        if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
        if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
        controller.destroy();
        // ProcessLifecycleOwner posts its own pause and stop with a delay, so a full second lets
        // them run before the next test.
        idleFor(1000);
    }

    @Test
    public void startShowsHome() {
        assertTrue(app instanceof ThisApplication);
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider_pager).getVisibility());
        assertTrue(((RecyclerView) home.findViewById(R.id.product_grid_recycler)).getChildCount() > 0);
        // The four arrays are read by the same index: button i must show text i, background i and
        // icon i.
        int[] buttons = {R.id.choose_photo_button, R.id.camera_button, R.id.memories_button};
        int[] texts = {R.string.home_choose_photo_button_text, R.string.home_camera_button_text, R.string.home_memories_button_text};
        int[] bgs = {R.drawable.home_choose_photo_button_bg, R.drawable.home_camera_button_bg, R.drawable.home_memories_button_bg};
        int[] icons = {R.drawable.home_choose_photo_button_icon, R.drawable.home_camera_button_icon, R.drawable.home_memories_button_icon};
        for (int i = 0; i < buttons.length; i++) {
            View button = home.findViewById(buttons[i]);
            assertEquals(home.getString(texts[i]), ((TextView) button.findViewById(R.id.text)).getText().toString());
            // getCreatedFromResId tells which drawable resource the ImageView was given, so the
            // check matches the image and not merely any image.
            assertEquals(bgs[i], shadowOf(((ImageView) button.findViewById(R.id.bg_image)).getDrawable()).getCreatedFromResId());
            assertEquals(icons[i], shadowOf(((ImageView) button.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
        // isShown also requires every ancestor to be visible, not just the button.
        assertTrue(home.findViewById(R.id.premium_button).isShown());
        assertTrue(home.findViewById(R.id.settings_button).isShown());
    }

    @Test
    public void sliderSlidesWhileResumedAndNotDraggedAndOpensStorePage() throws Exception {
        ViewPager2 pager = home.findViewById(R.id.slider_pager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        String[] links = home.getResources().getStringArray(R.array.slider_product_links);
        // The delay is read from Home's private slider, so the timing checks follow whatever delay
        // Slider uses.
        Field sliderField = HomeActivity.class.getDeclaredField("slider");
        sliderField.setAccessible(true);
        long delay = ((Slider) sliderField.get(home)).getAutoSlidingDelayMs();

        // Each round clicks the page now showing, checks it opened that link, and waits up to two
        // delays for the next page; untilSlide requires exactly one step forward each time, so the
        // pager must advance through as many pages as there are links.
        for (String link : links) {
            ImageView page = (ImageView) pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
            awaitImage(page);
            page.performClick();
            assertStorePage(link);
            untilSlide(pager, 2 * delay);
        }
        // Measured from the end of the previous slide; the interval must fall in [delay, delay +
        // 1000). With a delay of 3000 ms, 3010 ms passes and 4000 ms fails.
        long interval = untilSlide(pager, 2 * delay);
        assertTrue(interval + " ms", interval >= delay && interval < delay + 1000);

        // item is the page shown after the paused wait; after resume, untilSlide requires exactly
        // one step within delay + 1000 ms, so item++ names the page now showing.
        controller.pause();
        idleFor(3 * delay);
        int item = pager.getCurrentItem();
        controller.resume();
        untilSlide(pager, delay + 1000);
        item++;

        // A drag: DOWN at the centre, then five MOVEs, each 10 px further left and 100 ms later,
        // 50 px in all, enough to put the RecyclerView into the dragging state checked next.
        long t = SystemClock.uptimeMillis();
        float x = pages.getWidth() / 2f, y = pages.getHeight() / 2f;
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x - 10 * i, y, 0));
        }
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, pages.getScrollState());
        // While the finger is still down, three delays pass and the page must not change.
        idleFor(3 * delay);
        assertEquals(item, pager.getCurrentItem());
        // UP at the last MOVE's position ends the drag; within delay + 1000 ms the pager must be
        // past item.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x - 50, y, 0));
        idleFor(delay + 1000);
        assertTrue(pager.getCurrentItem() > item);
    }

    @Test
    public void productGridShowsEachProductAndOpensItsStorePage() {
        RecyclerView grid = home.findViewById(R.id.product_grid_recycler);
        String[] names = home.getResources().getStringArray(R.array.product_names);
        String[] titles = home.getResources().getStringArray(R.array.product_titles);
        String[] links = home.getResources().getStringArray(R.array.product_links);
        assertEquals(names.length, grid.getAdapter().getItemCount());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        int gap = home.getResources().getDimensionPixelSize(R.dimen.home_gap_small);
        // Expected columns are the most 120 dp cells that fit with a gap between each pair: n
        // cells need n·col + (n−1)·gap, hence (width + gap) / (col + gap). With width 480, gap 8
        // and col 120: 488 / 128 = 3.
        assertEquals((grid.getWidth() + gap) / (dp(120) + gap), layout.getSpanCount());
        // Only the first row is checked, since positions 0 to span − 1 are laid out once the grid
        // is measured.
        for (int i = 0; i < layout.getSpanCount(); i++) {
            View cell = layout.findViewByPosition(i);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.name)).getText().toString());
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.title)).getText().toString());
            awaitImage(cell.findViewById(R.id.image));
            cell.performClick();
            assertStorePage(links[i]);
        }
    }

    @Test
    public void productGridColumnsFollowTheWidth() {
        int column = dp(120), gap = home.getResources().getDimensionPixelSize(R.dimen.home_gap_small);
        // Each pair is a width and the columns it must give. Below one column the grid still has
        // 1. 2·col + gap − 1 is 1 px short of two cells with their gap, so it gives 1; 3·col +
        // 3·gap still gives 3, because a fourth cell needs 4·col + 3·gap.
        int[][] widthAndColumns = {{column - 1, 1}, {2 * column + gap - 1, 1}, {2 * column + gap, 2}, {3 * column + 2 * gap, 3}, {3 * column + 3 * gap, 3}};
        for (int[] c : widthAndColumns) {
            RecyclerView grid = new RecyclerView(home);
            // The test expects ProductList to attach its adapter and an AutoFitGridLayoutManager
            // to the grid, and casts to it below.
            new ProductList(grid);
            // Measure and layout at an exact width are what make the manager compute its span
            // count.
            grid.measure(View.MeasureSpec.makeMeasureSpec(c[0], View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, c[0], 2000);
            AutoFitGridLayoutManager layout = (AutoFitGridLayoutManager) grid.getLayoutManager();
            assertEquals(c[1], layout.getSpanCount());
            // The spacing decoration must carry the same span count as the manager, or gaps would
            // be placed for the wrong number of columns.
            assertEquals(c[1], layout.getGridSpacingRecyclerItemDecoration().getSpanCount());
            View first = layout.findViewByPosition(0), second = layout.findViewByPosition(1);
            // Across a row the gap may be 1 px short from rounding; in a single column the
            // vertical gap must be exact.
            if (c[1] > 1) assertTrue(second.getLeft() - first.getRight() >= gap - 1);
            else assertEquals(gap, second.getTop() - first.getBottom());
        }
    }

    @Test
    public void choosePhotoOpensTheEditorOnThePickedImage() throws Exception {
        // Granting first makes the click open the picker directly, without a permission request.
        shadowOf(app).grantPermissions(STORAGE);
        home.findViewById(R.id.choose_photo_button).performClick();
        IntentForResult picker = nextForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        // The picked file lives in external cache and is served through the app's FileProvider,
        // which works here only because start cleared the cached roots.
        File picked = new File(home.getExternalCacheDir(), "picked.png");
        byte[] png = png();
        Files.write(picked.toPath(), png);
        Uri uri = FileProvider.getUriForFile(home, Utility.FILE_PROVIDER_AUTHORITY, picked);
        // Delivers the picker's answer as a content URI, the way a gallery would.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        File source = new File(edit.getStringExtra("source_image_path"));
        // Home must copy the picked image to its own path; the copy has the same byte count, and
        // the message shows the URI when it does not.
        assertEquals(uri.toString(), png.length, Files.readAllBytes(source.toPath()).length);
        // 4 is the width of the image png() makes, so the copy decodes as that image.
        assertEquals(4, BitmapFactory.decodeFile(source.getPath()).getWidth());
        File output = new File(edit.getStringExtra("output_image_path"));
        // The output's grandparent is the creations folder, so each edit gets its own subfolder;
        // that folder already exists, but the image is not yet written.
        assertEquals(FileOperation.getCreationsDir(home), output.getParentFile().getParentFile());
        assertTrue(output.getParentFile().isDirectory());
        assertFalse(output.exists());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unusablePicksShowTheToast() {
        shadowOf(app).grantPermissions(STORAGE);
        // Three unusable answers: no result intent, an intent without data, and a content URI for
        // a file that does not exist. Each must show the toast and start nothing.
        Intent[] unusable = {null, new Intent(), new Intent().setData(Uri.parse("content://" + Utility.FILE_PROVIDER_AUTHORITY + "/camera/missing.png"))};
        for (Intent data : unusable) {
            // Reset so the toast checked belongs to this case alone.
            ShadowToast.reset();
            home.findViewById(R.id.choose_photo_button).performClick();
            shadowOf(home).receiveResult(nextForResult().intent, Activity.RESULT_OK, data);
            assertEquals(home.getString(R.string.home_unusable_file_text), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        home.findViewById(R.id.choose_photo_button).performClick();
        // A cancelled pick starts nothing.
        shadowOf(home).receiveResult(nextForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.camera_button).performClick();
        IntentForResult camera = nextForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app must be granted write access to the output URI, or it could not save the
        // photo.
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Utility.FILE_PROVIDER_AUTHORITY, out.getAuthority());
        // The test plays the camera app: it writes the PNG through the content resolver into the
        // URI Home handed out.
        try (OutputStream o = home.getContentResolver().openOutputStream(out)) {
            o.write(png());
        }
        // Data is null, as camera apps return when EXTRA_OUTPUT was given; Home must read the
        // photo from the URI it chose.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        String source = edit.getStringExtra("source_image_path");
        // The URI must map to the temp camera file, which is then passed to the editor as the
        // source.
        assertEquals(FileOperation.getTempCameraImageFile(home).getPath(), source);
        assertEquals(4, BitmapFactory.decodeFile(source).getWidth());
    }

    @Test
    public void permissionDialogsAskAgainOrOpenAppSettings() {
        View choose = home.findViewById(R.id.choose_photo_button);
        // No permission is granted, so the click must ask the system and show no dialog of the
        // app's own.
        choose.performClick();
        Object firstRequest = shadowOf(home).getLastRequestedPermission();
        assertNotNull(firstRequest);
        assertNull(ShadowDialog.getLatestDialog());

        // Denied once: the system says a rationale is due.
        for (String p : STORAGE) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        // Rationale due plus denial gives the app's alert; its positive button must request again,
        // which records a new request object.
        home.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog alert = latestAlert(R.string.storage_permission_message_to_choose_photo);
        assertEquals(home.getString(R.string.permission_allow_button_text), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertNotSame(firstRequest, shadowOf(home).getLastRequestedPermission());
        assertEquals(STORAGE[0], shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Denied for good: the system dialog will not show again.
        for (String p : STORAGE) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        // With no rationale due after a denial, the same alert's positive button opens this app's
        // details page in system settings.
        home.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        alert = latestAlert(R.string.storage_permission_message_to_choose_photo);
        click(alert, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());

        // Granted in the system dialog: the picker opens.
        shadowOf(app).grantPermissions(STORAGE);
        // A grant delivered through the result callback opens the picker right away.
        home.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, nextForResult().intent.getAction());

        // The camera asks with its own message; Cancel does nothing.
        shadowOf(home).clearNextStartedActivities();
        // With a camera rationale due, the click shows the camera alert before any request;
        // Negative must leave the last request as it was and start nothing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Object lastRequest = shadowOf(home).getLastRequestedPermission();
        home.findViewById(R.id.camera_button).performClick();
        alert = latestAlert(R.string.camera_permission_message);
        click(alert, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(lastRequest, shadowOf(home).getLastRequestedPermission());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void ratingPromptShowsAfterFiveReturnsUntilRated() {
        // Two rounds of five returns: the first four show no dialog and the fifth shows exactly
        // one RatingDialog. Round 0 declines, so counting starts again; round 1 accepts, opening
        // the app's own store page and saving the rating version.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 4; i++) awayAndBack(controller, 0);
            assertNull(ShadowDialog.getLatestDialog());
            awayAndBack(controller, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof RatingDialog && dialog.isShowing());
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            int button = round == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE;
            click((AlertDialog) dialog, button);
            // Clears the recorded dialogs, so the next round's checks see only what it shows.
            ShadowDialog.reset();
        }
        assertStorePage(home.getPackageName());
        assertEquals(home.getResources().getInteger(R.integer.app_rating_version), SharedPrefsUtil.Companion.getSavedAppRatingVersion(home));
        // Once rated, six more returns show no prompt.
        for (int i = 0; i < 6; i++) awayAndBack(controller, 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingPromptShowsAfterAnHourAway() {
        // Away for 59 minutes is below the limit; 61 minutes is past it and shows the prompt.
        awayAndBack(controller, 59);
        assertNull(ShadowDialog.getLatestDialog());
        awayAndBack(controller, 61);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingPromptCountsEachReturnOnceWithTwoScreensOpen() {
        // Settings opens while Home is paused, then Home stops, so the app stays in the foreground
        // through Settings. Each Settings return must count once: the fifth shows exactly one
        // dialog.
        controller.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.stop();
        for (int i = 0; i < 4; i++) awayAndBack(settings, 0);
        assertNull(ShadowDialog.getLatestDialog());
        awayAndBack(settings, 0);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        settings.pause().stop().destroy();
    }

    @Test
    public void appOpenAdIsAskedForOnEachReturnAndHomeCarriesOn() throws Exception {
        Field field = ThisApplication.class.getDeclaredField("appOpenManager");
        field.setAccessible(true);
        // appOpenManager is a private static field of the application; loadCallback shows whether
        // a new load was started.
        AppOpenManager manager = (AppOpenManager) field.get(null);
        Field load = AppOpenManager.class.getDeclaredField("loadCallback");
        load.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            Object previous = load.get(manager);
            awayAndBack(controller, 0);
            // no ad is held, so coming back starts a new load with a new callback
            assertNotSame(previous, load.get(manager));
        }
        // After three returns Home is still resumed and no ad screen was started.
        assertEquals(Lifecycle.State.RESUMED, home.getLifecycle().getCurrentState());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void premiumSettingsAndMemoriesButtonsOpenTheirScreens() {
        // The arrays are read by the same index: button i must open screen i.
        int[] buttons = {R.id.premium_button, R.id.settings_button, R.id.memories_button};
        Class<?>[] screens = {StoreActivity.class, SettingsActivity.class, MemoryActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Home goes to the background, stays away for the given minutes (as the clock would tell), and comes back. */
    private void awayAndBack(ActivityController<?> screen, int minutes) {
        // After the stop, a full second lets ProcessLifecycleOwner's delayed stop run, so the app
        // counts as in the background.
        screen.pause().stop();
        idleFor(1000);
        // The closing time is written after the stop has run, so it replaces any time saved then;
        // 61 minutes gives now − 3,660,000 ms. commit writes at once, so the restart reads it.
        if (minutes > 0) {
            app.getSharedPreferences("AutoRatingPrefs", 0).edit()
                    .putLong("previous_app_closing_time", System.currentTimeMillis() - minutes * 60_000L).commit();
        }
        // restart before resume is the order a return from the background takes.
        screen.restart().resume();
        idleFor(1000);
    }

    /** Starting for a result is also recorded as a plain start. */
    private IntentForResult nextForResult() {
        // The plain start is read and dropped, so later getNextStartedActivity calls don't see the
        // request again.
        shadowOf(home).getNextStartedActivity();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // 10 ms lets the dialog's click handling run, along with anything it posts.
        idleFor(10);
    }

    /** Runs the main thread until the slider moves on by one page; returns the ms it took. */
    private static long untilSlide(ViewPager2 pager, long max) {
        int from = pager.getCurrentItem();
        long waited = 0;
        // Polls in 10 ms steps, so the result is a multiple of 10; after max ms it stops and the
        // assertion below fails unless exactly one step happened.
        while (pager.getCurrentItem() == from && waited < max) {
            idleFor(10);
            waited += 10;
        }
        assertEquals(from + 1, pager.getCurrentItem());
        return waited;
    }

    private AlertDialog latestAlert(int messageId) {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(home.getString(messageId), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        return alert;
    }

    private void assertStorePage(String packageOrLink) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri link = Uri.parse(packageOrLink);
        // A bare package name has no scheme and is used as is; for a link, the id query parameter
        // gives the package, so a query with id=a.b yields a.b.
        String appPackage = link.getScheme() == null ? packageOrLink : link.getQueryParameter("id");
        assertEquals("market://details?id=" + appPackage, intent.getDataString());
    }

    /** Glide loads on its own threads and hands the image to the main thread. */
    private void awaitImage(ImageView view) {
        // Up to 100 rounds of 20 ms real sleep plus 20 ms of virtual time, about 2 s; the sleep
        // lets Glide's threads finish, and the idle delivers the result to the ImageView.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(20);
        }
        assertNotNull(view.getDrawable());
    }

    private int dp(int dp) {
        // Rounded the same way as pixel sizes, so expected column widths match the layout's.
        return Math.round(dp * home.getResources().getDisplayMetrics().density);
    }

    private static byte[] png() {
        // 4 × 3, so a decoded width of 4 shows the file is this image.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void idleFor(long ms) {
        // Moves the paused main looper's virtual clock forward, running every task due in that
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
