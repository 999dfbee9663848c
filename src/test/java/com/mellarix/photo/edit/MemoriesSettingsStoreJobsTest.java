/*
 * Opens Memories, Share, Settings and Store from a freshly built HomeActivity and checks each
 * screen's work: listing, sharing and deleting saved creations; Settings links online, offline and
 * with apps installed; the creations size and its clearing; and the Store's answers to billing.
 * open clicks a Home button and builds whatever activity that click started, so each screen gets
 * the intent the app itself sends. A creation is a folder under FileOperation's creations folder
 * holding one image, and the folder's modification time sets its order. waitFor alternates
 * draining the main looper with real sleeps, so background work can post its result back.
 */
package com.mellarix.photo.edit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.mellarix.photo.edit.data.Memory;
import com.mellarix.photo.edit.utils.FileOperation;
import com.mellarix.photo.edit.utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Memories, Share, Settings and Store, each opened from Home as the app does. */
@RunWith(RobolectricTestRunner.class)
public class MemoriesSettingsStoreJobsTest {

    /**
     * Taken from Robolectric, so files can be prepared before any screen opens.
     */
    private Application app;
    /**
     * Built fully resumed; each test reaches other screens through its buttons.
     */
    private HomeActivity home;

    @Before
    public void startApp() {
        // Must come before Home is built so the process lifecycle owner sees it start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        app = RuntimeEnvironment.getApplication();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    // ---- Memories and Share

    @Test
    public void memoriesListNewestFirstOpenShareDeleteAndDeleteAll() throws Exception {
        // Folder times are out of name order: creation_2 is newest and creation_1 oldest, so a
        // list sorted by name would fail.
        File old = creation("creation_1", 1_000_000L), newest = creation("creation_2", 3_000_000L),
                mid = creation("creation_3", 2_000_000L);
        // A folder without the creation image must be left out, so the list holds 3.
        new File(FileOperation.getCreationsDir(app), "creation_4").mkdirs();   // no image: not a memory
        MemoryActivity memories = (MemoryActivity) open(R.id.memories_button);
        waitFor(() -> memories.getMemoriesAdapter().getItemCount() == 3);
        assertEquals(List.of(newest.getPath(), mid.getPath(), old.getPath()), paths(memories));
        assertEquals(View.GONE, memories.findViewById(R.id.no_memory_text_view).getVisibility());

        RecyclerView recycler = memories.findViewById(R.id.memories_recycler);
        // A fixed 480 × 2000 layout creates the view holders the clicks below need.
        layout(memories);
        ImageView card = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        waitFor(() -> card.getDrawable() != null);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a card opens Share for that card's image, with style 2.
        assertShareOpened(memories, newest);

        // The menu on the second card shares the middle creation, not the first.
        recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu_button).performClick();
        clickPopupItem(R.id.share);
        assertShareOpened(memories, mid);

        // Delete on the first card removes the newest creation's whole folder, and the shown list
        // drops it at once.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_button).performClick();
        clickPopupItem(R.id.delete);
        assertFalse(newest.getParentFile().exists());
        assertEquals(List.of(mid.getPath(), old.getPath()), paths(memories));

        // Laid out again so the view holders match the shortened list.
        layout(memories);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_button).performClick();
        // Delete all first asks with an alert; only its positive button clears, after which the
        // empty text shows.
        clickPopupItem(R.id.delete_all);
        AlertDialog ask = latestAlert(R.string.memory_delete_all_memories_message);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> memories.getMemoriesAdapter().getItemCount() == 0);
        assertFalse(old.exists() || mid.exists());
        assertEquals(View.VISIBLE, memories.findViewById(R.id.no_memory_text_view).getVisibility());
    }

    @Test
    public void memoriesReachTheShownListOnlyOnTheMainThread() throws Exception {
        creation("creation_1", 1_000_000L);
        home.findViewById(R.id.memories_button).performClick();
        // Threads alive before the screen is created; any other thread found later was started by
        // it.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MemoryActivity memories = Robolectric.buildActivity(MemoryActivity.class, shadowOf(home).getNextStartedActivity()).create().get();
        // Each new thread is joined for up to 5 s, so the background load has finished before the
        // check.
        for (Thread worker : Thread.getAllStackTraces().keySet()) if (!before.contains(worker)) worker.join(5000);
        // The load has finished, yet the adapter is still empty until the main looper runs, so the
        // result can reach the list only on the main thread.
        assertEquals(0, memories.getMemoriesAdapter().getItemCount());  // not before the main thread has it
        shadowOf(getMainLooper()).idle();
        assertEquals(1, memories.getMemoriesAdapter().getItemCount());
    }

    @Test
    public void memoriesWithNoCreationShowsNoMemoryText() throws Exception {
        MemoryActivity memories = (MemoryActivity) open(R.id.memories_button);
        waitFor(() -> memories.findViewById(R.id.no_memory_text_view).getVisibility() == View.VISIBLE);
        assertEquals(0, memories.getMemoriesAdapter().getItemCount());
    }

    @Test
    public void shareShowsTheImageAndSendsItThroughTheShareSheet() throws Exception {
        File image = creation("creation_5", 1_000_000L);
        // Built with the extras Memories sends: the image path and style 2.
        Intent fromMemories = new Intent(app, ShareActivity.class).putExtra("image_path", image.getPath()).putExtra("style", 2);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, fromMemories).setup().get();
        ImageView view = share.findViewById(R.id.image_view);
        waitFor(() -> view.getDrawable() != null);

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The creations folder is exposed under its own provider path, with the folder and file
        // name kept.
        assertEquals("content://com.mellarix.photo.edit.fileprovider/creations/creation_5/image.png", uri.toString());
        // The provider must describe the shared file by its name and its exact size in bytes.
        try (Cursor file = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("image.png", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(image.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    // ---- Settings

    @Test
    public void settingsLinksFireTheirIntentsOnlineAndTheNoInternetAlertOffline() throws Exception {
        SettingsActivity settings = (SettingsActivity) open(R.id.settings_button);
        // Each row holds a button id, the action it must fire and its target. For chooser rows the
        // target is the text inside the wrapped intent; for all others it is the intent's data.
        Object[][] links = {
                {R.id.contact_us_btn, Intent.ACTION_SENDTO, "mailto:support@mellarix.com"},
                {R.id.subscribe_vimory_youtube_btn, Intent.ACTION_VIEW, "https://www.mellarix.com/vimory/youtube"},
                {R.id.subscribe_company_youtube_btn, Intent.ACTION_VIEW, "https://www.mellarix.com/youtube"},
                {R.id.follow_vimory_twitter_btn, Intent.ACTION_VIEW, "https://www.mellarix.com/vimory/twitter"},
                {R.id.follow_company_twitter_btn, Intent.ACTION_VIEW, "https://www.mellarix.com/twitter"},
                {R.id.like_vimory_fb_btn, Intent.ACTION_VIEW, "https://www.mellarix.com/vimory/facebook"},
                {R.id.like_company_fb_btn, Intent.ACTION_VIEW, "https://www.mellarix.com/facebook"},
                {R.id.follow_vimory_insta_btn, Intent.ACTION_VIEW, "https://www.mellarix.com/vimory/instagram"},
                {R.id.follow_company_insta_btn, Intent.ACTION_VIEW, "https://www.mellarix.com/instagram"},
                {R.id.visit_vimory_web_btn, Intent.ACTION_VIEW, "https://www.mellarix.com/vimory"},
                {R.id.visit_company_web_btn, Intent.ACTION_VIEW, "https://www.mellarix.com"},
                {R.id.rise_up_labs_logo, Intent.ACTION_VIEW, "https://www.mellarix.com"},
                {R.id.vimory_btn, Intent.ACTION_VIEW, "market://details?id=com.mellarix.vimory"},
                {R.id.grido_btn, Intent.ACTION_VIEW, "market://details?id=com.mellarix.grido"},
                {R.id.tell_a_friend_btn, Intent.ACTION_CHOOSER, "https://play.google.com/store/apps/details?id=com.mellarix.photo.edit"},
                {R.id.tell_a_friend_vimory_btn, Intent.ACTION_CHOOSER, "https://play.google.com/store/apps/details?id=com.mellarix.vimory"},
        };
        for (Object[] link : links) {
            settings.findViewById((int) link[0]).performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(link[1], intent.getAction());
            // == matches because both sides hold the same String constant.
            String target = link[1] == Intent.ACTION_CHOOSER
                    ? ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                    : intent.getDataString();
            assertEquals(link[2], target);
        }
        // Rate us asks first; the positive button opens the app's own store page once the looper
        // has run.
        settings.findViewById(R.id.rate_us_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=com.mellarix.photo.edit", shadowOf(settings).getNextStartedActivity().getDataString());

        // Offline, every link, Rate us and Restore purchase must show the no-internet alert and
        // start nothing.
        setNetwork(false);
        for (Object[] link : links) assertNoInternetAlert(settings, (int) link[0]);
        assertNoInternetAlert(settings, R.id.rate_us_btn);
        assertNoInternetAlert(settings, R.id.restore_purchase_btn);
    }

    @Test
    public void linksFollowWhatIsInstalled() throws Exception {
        // With these packages installed, Settings must open their app links instead of the web
        // pages.
        for (String pkg : new String[]{"com.facebook.katana", "com.instagram.android", "com.twitter.android", "com.google.android.youtube"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        SettingsActivity settings = (SettingsActivity) open(R.id.settings_button);
        Object[][] pages = {
                {R.id.like_company_fb_btn, "fb://page/mellarix"},
                {R.id.follow_vimory_insta_btn, "instagram://user?username=vimory"},
                {R.id.follow_company_twitter_btn, "twitter://user?screen_name=mellarix"},
                {R.id.subscribe_company_youtube_btn, "https://www.mellarix.com/youtube"},
        };
        Intent intent = null;
        for (Object[] page : pages) {
            settings.findViewById((int) page[0]).performClick();
            intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(page[1], intent.getDataString());
        }
        // The video row keeps its web address but must be sent to the video app's package.
        assertEquals("com.google.android.youtube", intent.getPackage());

        // no store app: the store page opens in the browser
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mellarix.grido"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        settings.findViewById(R.id.grido_btn).performClick();
        assertEquals(web.getData(), shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void settingsShowsTheCreationsSizeAndClearMemoriesEmptiesIt() throws Exception {
        File a = creation("creation_1", 1_000_000L), b = creation("creation_2", 2_000_000L);
        // An extra file in a creation folder counts too, so the size covers every file under the
        // creations folder.
        Files.write(new File(a.getParentFile(), "extra").toPath(), new byte[5000]);
        long size = a.length() + b.length() + 5000;
        SettingsActivity settings = (SettingsActivity) open(R.id.settings_button);
        TextView sizeText = settings.findViewById(R.id.memory_size_text_view);
        waitFor(() -> sizeText.getText().length() > 0);
        // Formatted with the same Formatter, so the text matches whatever unit and locale it
        // picks.
        assertEquals(Formatter.formatFileSize(settings, size), sizeText.getText().toString());

        // Clearing must work offline, unlike the links.
        setNetwork(false);   // clearing needs no network
        settings.findViewById(R.id.clear_memory_btn).performClick();
        latestAlert(R.string.memory_delete_all_memories_message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> sizeText.getText().toString().equals(Formatter.formatFileSize(settings, 0)));
        // Clearing leaves the creations folder itself but nothing inside it.
        assertEquals(0, FileOperation.getCreationsDir(app).listFiles().length);

        // With nothing left, the button shows the no-memory message instead of asking to delete.
        settings.findViewById(R.id.clear_memory_btn).performClick();
        latestAlert(R.string.settings_no_memory_message);
    }

    @Test
    public void restorePurchaseFromSettingsFindsNoPurchase() throws Exception {
        SettingsActivity settings = (SettingsActivity) open(R.id.settings_button);
        settings.findViewById(R.id.restore_purchase_btn).performClick();
        // The answer arrives as a toast from billing work, hence the polling.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.purchase_restore_no_purchase_message), ShadowToast.getTextOfLatestToast());
        // The latest dialog, which is expected to be Restore's wait dialog, must be closed once
        // the answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SharedPrefsUtil.Companion.isAppPurchased(app));
    }

    // ---- Store

    @Test
    public void storePurchaseAndRestoreGetTheUnpaidAnswersAndTheCrossCloses() throws Exception {
        StoreActivity store = (StoreActivity) open(R.id.premium_button);
        // Runs the Store's posted work; with no price saved, the default price shows.
        shadowOf(getMainLooper()).idle();
        assertPurchasedView(store, false);
        assertEquals(app.getString(R.string.purchase_premium_default_price), ((TextView) store.findViewById(R.id.price_text_view)).getText().toString());

        // A purchase in this environment must end with the unsuccessful toast, leaving the app
        // locked and the purchase view shown.
        store.findViewById(R.id.purchase_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.purchase_unsuccessful_message), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefsUtil.Companion.isAppPurchased(app));
        assertPurchasedView(store, false);

        // Reset so the next toast checked is Restore's.
        ShadowToast.reset();
        store.findViewById(R.id.restore_purchase_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.purchase_restore_no_purchase_message), ShadowToast.getTextOfLatestToast());
        assertPurchasedView(store, false);

        // The close button finishes the Store.
        store.findViewById(R.id.cross_btn).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void storeOfflineShowsTheNoInternetAlert() throws Exception {
        StoreActivity store = (StoreActivity) open(R.id.premium_button);
        setNetwork(false);
        assertNoInternetAlert(store, R.id.purchase_btn);
        assertNoInternetAlert(store, R.id.restore_purchase_btn);
        // After the looper runs there is still no toast, so neither button reached billing while
        // offline.
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void storeShowsTheSavedPriceAndThePurchasedView() throws Exception {
        // A saved price is shown as stored, with its own separator and currency.
        SharedPrefsUtil.Companion.saveAppPrice(app, "2,49 €");
        StoreActivity store = (StoreActivity) open(R.id.premium_button);
        shadowOf(getMainLooper()).idle();
        assertEquals("2,49 €", ((TextView) store.findViewById(R.id.price_text_view)).getText().toString());

        SharedPrefsUtil.Companion.setAppPurchased(app);   // the test alone sets the flag
        store = (StoreActivity) open(R.id.premium_button);
        assertPurchasedView(store, true);
    }

    @Test
    public void onlyAPurchaseAnswerWithPurchasesUnlocks() throws Exception {
        StoreActivity store = (StoreActivity) open(R.id.premium_button);
        // An OK answer with no purchases, and an error answer with a purchase, both leave the app
        // locked, and each shows a toast.
        store.onPurchasesUpdated(BillingClient.BillingResponseCode.OK, new ArrayList<>());
        store.onPurchasesUpdated(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, new ArrayList<>(List.of(new Purchase())));
        assertFalse(SharedPrefsUtil.Companion.isAppPurchased(app));
        assertEquals(2, ShadowToast.shownToastCount());

        // ITEM_ALREADY_OWNED with a purchase unlocks and switches the Store to its purchased view
        // at once.
        store.onPurchasesUpdated(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, new ArrayList<>(List.of(new Purchase())));
        assertTrue(SharedPrefsUtil.Companion.isAppPurchased(app));
        assertPurchasedView(store, true);
    }

    // ---- helpers

    private Activity open(int homeButton) throws Exception {
        home.findViewById(homeButton).performClick();
        // The activity is built with the intent Home sent, so it gets the same extras; setup takes
        // it up to resumed.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private File creation(String name, long time) throws Exception {
        File dir = new File(FileOperation.getCreationsDir(app), name);
        dir.mkdirs();
        // The image name comes from FileOperation, so Memories finds it as it would a real
        // creation.
        File image = new File(dir, FileOperation.getCreationImageName());
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8 × 6 PNG, small but decodable for the cards.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set after the image is written, because writing a file updates its folder's time and
        // would undo the chosen order.
        dir.setLastModified(time);
        return image;
    }

    private static List<String> paths(MemoryActivity memories) {
        List<String> paths = new ArrayList<>();
        // Paths in the adapter's order, which is the order the list shows.
        for (Memory memory : memories.getMemoriesAdapter().getMemories()) paths.add(memory.getImagePath());
        return paths;
    }

    private static void assertShareOpened(Activity from, File image) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(image.getPath(), intent.getStringExtra("image_path"));
        // With 0 as the default, a missing style extra fails the check.
        assertEquals(2, intent.getIntExtra("style", 0));
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the whole window at a fixed size, so RecyclerView creates view
        // holders off a device screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
    }

    /** Clicks the item with that id in the popup menu now showing. */
    private static void clickPopupItem(int itemId) {
        // Lets the popup's window be added before windows are read.
        shadowOf(getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The newest window is the popup; its menu is a ListView somewhere inside.
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks by position with no item view, which is enough to run the menu's item
                // handler.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached when the popup has no item with that id.
        throw new AssertionError("no such menu item");
    }

    /**
     * Depth first; returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private AlertDialog latestAlert(int messageId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Checks the message text, so an alert from another path can't pass for the one expected.
        assertEquals(app.getString(messageId), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    private void assertNoInternetAlert(Activity activity, int button) {
        // Reset so the alert checked comes from this click alone.
        ShadowDialog.reset();
        activity.findViewById(button).performClick();
        // Dismissed so it doesn't stay showing over the next click.
        latestAlert(R.string.no_internet_message).dismiss();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertPurchasedView(StoreActivity store, boolean purchased) {
        // The hidden view is INVISIBLE, not GONE, so the layout keeps its space.
        assertEquals(purchased ? View.INVISIBLE : View.VISIBLE, store.findViewById(R.id.title_text).getVisibility());
        assertEquals(purchased ? View.INVISIBLE : View.VISIBLE, store.findViewById(R.id.view_for_purchasing).getVisibility());
        assertEquals(purchased ? View.VISIBLE : View.INVISIBLE, store.findViewById(R.id.view_for_purchased).getVisibility());
    }

    private void setNetwork(boolean connected) {
        // A null active network is how the app sees "offline"; connected gives a Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of draining plus 10 ms real sleep, about 5 s; the last assertion fails
        // when time runs out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
