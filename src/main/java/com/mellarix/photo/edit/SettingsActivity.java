/*
 * Settings screen that shows the size of the creations folder and routes button taps through
 * clickEvent. The size is computed on a background thread, written back on the UI thread, and
 * recomputed after memories are deleted. Every button except the clear-memory one first requires a
 * network connection. A tap then opens a rating dialog, an email contact, a share intent, a store
 * page or a web or social page, or starts a purchase restore.
 */
package com.mellarix.photo.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mellarix.photo.edit.prev_utils.CheckNetwork;
import com.mellarix.photo.edit.prev_utils.Utility;
import com.mellarix.photo.edit.utils.ContextActivityExtentionsKt;
import com.mellarix.photo.edit.utils.FileOperation;
import com.mellarix.photo.edit.utils.RatingDialog;

import java.io.File;

public class SettingsActivity extends BaseActivity {

    /**
     * Set to the activity itself, so the anonymous classes and lambdas below can use it as their
     * context.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolBar = findViewById(R.id.tool_bar);
        // The toolbar's navigation icon closes the screen.
        toolBar.setNavigationOnClickListener(view -> finish());

        setMemoriesSizeText();
    }

    private void setMemoriesSizeText() {
        TextView sizeTextView = findViewById(R.id.memory_size_text_view);
        // Cleared first so an old size is not shown while the new one is computed.
        sizeTextView.setText("");
        new Thread() {
            @Override
            public void run() {
                // The folder is walked off the main thread, and the byte count is then turned into
                // a readable size string.
                long size = FileOperation.getFolderOrFileSize(FileOperation.getCreationsDir(context));
                final String sizeText = Formatter.formatFileSize(SettingsActivity.this, size);
                // Views may only be changed on the UI thread, so the text update is posted there.
                SettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sizeTextView.setText(sizeText);
                    }
                });
            }
        }.start();
    }

    /**
     * Dispatches on the tapped view's id; an id not listed in the switch does nothing once the
     * network check passes.
     */
    public void clickEvent(View view) {

        // Only the clear-memory button works offline; any other tap without a connection shows the
        // no-internet alert and stops before the switch.
        if (view.getId() != R.id.clear_memory_btn) {
            if (!CheckNetwork.isConnected(context)) {//check for network
                Utility.showNoInternetAlert(context);
                return;
            }
        }

        // page types: 0 = facebook, 1 = instagram, 2 = twitter, 3 = youtube
        switch (view.getId()) {
            // A new dialog is built and shown on each tap.
            case R.id.rate_us_btn:
                RatingDialog ratingDialog = new RatingDialog(context);
                ratingDialog.create();
                ratingDialog.show();
                break;

            case R.id.contact_us_btn:
                Utility.contactCompanyThroughEmail(context);
                break;

            case R.id.subscribe_vimory_youtube_btn:
                // The two video-page buttons pass a direct URL plus the app package for page type
                // 3. The social-page buttons below instead pass the URL, page id and page-type
                // number through getValidPageUrl first.
                Utility.openUrl(context, getString(R.string.vimory_youtube_page_url), Utility.getAppPackageForPageType(3));
                break;

            case R.id.subscribe_company_youtube_btn:
                Utility.openUrl(context, getString(R.string.company_youtube_page_url), Utility.getAppPackageForPageType(3));
                break;

            case R.id.follow_vimory_twitter_btn:
                Utility.openUrl(context, Utility.getValidPageUrl(context, getString(R.string.vimory_twitter_page_url), getString(R.string.vimory_twitter_page_id), 2));
                break;

            case R.id.follow_company_twitter_btn:
                Utility.openUrl(context, Utility.getValidPageUrl(context, getString(R.string.company_twitter_page_url), getString(R.string.company_twitter_page_id), 2));
                break;

            case R.id.like_vimory_fb_btn:
                Utility.openUrl(context, Utility.getValidPageUrl(context, getString(R.string.vimory_facebook_page_url), getString(R.string.vimory_facebook_page_id), 0));
                break;

            case R.id.like_company_fb_btn:
                Utility.openUrl(context, Utility.getValidPageUrl(context, getString(R.string.company_facebook_page_url), getString(R.string.company_facebook_page_id), 0));
                break;

            case R.id.tell_a_friend_btn:
                Utility.shareThisAppThroughIntent(context);
                break;

            case R.id.tell_a_friend_vimory_btn:
                Utility.shareVimoryThroughIntent(context);
                break;

            case R.id.follow_vimory_insta_btn:
                Utility.openUrl(context, Utility.getValidPageUrl(context, getString(R.string.vimory_insta_page_url), getString(R.string.vimory_insta_page_id), 1));
                break;

            case R.id.follow_company_insta_btn:
                Utility.openUrl(context, Utility.getValidPageUrl(context, getString(R.string.company_insta_page_url), getString(R.string.company_insta_page_id), 1));
                break;

            case R.id.visit_vimory_web_btn:
                // Website and logo buttons use the two-argument openUrl with only the URL.
                Utility.openUrl(context, getString(R.string.vimory_website_url));
                break;

            case R.id.visit_company_web_btn:
                Utility.openUrl(context, getString(R.string.company_website_url));
                break;

            case R.id.vimory_btn:
                // Store buttons pass a package name from resources to openAppInStore.
                Utility.openAppInStore(context, getString(R.string.vimory_package));
                break;

            case R.id.grido_btn:
                Utility.openAppInStore(context, getString(R.string.grido_package));
                break;

            case R.id.clear_memory_btn:
                // listFiles returns null when the path is not a readable directory, so a null
                // result and an empty array both lead to the no-memory alert.
                File[] files = FileOperation.getCreationsDir(context).listFiles();

                if (files != null && files.length > 0) {
                    // The Runnable passed in recomputes the size text when deleteAllMemories runs
                    // it.
                    MemoryActivity.deleteAllMemories(SettingsActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            setMemoriesSizeText();
                        }
                    });
                } else {
                    //no memory folder to delete
                    ContextActivityExtentionsKt.createSimpleSingleButtonAlert(context, null,
                            getString(R.string.settings_no_memory_message), getString(R.string.settings_no_memory_alert_button_name), () -> null);
                }

                break;

            case R.id.rise_up_labs_logo:
                Utility.openUrl(context, getString(R.string.rise_up_labs_website_url));
                break;

            case R.id.restore_purchase_btn:
                // Restoring purchases is handed to StoreActivity with this activity; like the
                // other non-clear buttons, it needs a network connection.
                StoreActivity.restorePurchase(this);
                break;

        }
    }

}
