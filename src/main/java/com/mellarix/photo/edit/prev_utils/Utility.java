/*
 * Builds intents and starts them on the caller's context. The url helpers choose between an
 * installed app and the browser by asking the package manager for the package. The store helpers
 * build every store link from a single web url prefix. Camera capture and ShareActivity's share
 * both get their content uris from the authority defined here.
 */
package com.mellarix.photo.edit.prev_utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.mellarix.photo.edit.BuildConfig;
import com.mellarix.photo.edit.R;
import com.mellarix.photo.edit.utils.ContextActivityExtentionsKt;

import java.io.File;

/**
 * Static helpers that hand the user over to other apps: camera, mail, web pages, social apps and
 * the store.
 */
public class Utility {

    /**
     * Built from the application id, so it has to match the authority the FileProvider is declared
     * with, or getUriForFile fails.
     */
    public static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    /**
     * Package names are appended directly after id=.
     */
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * The camera writes to outputFile through a FileProvider uri, since file uris are refused from
     * API 24.
     */
    public static void openCameraThroughIntent(Activity activity, File outputFile, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, outputFile));
        // Lets the camera app write into the uri it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The photo lands in outputFile, and the activity learns the outcome in onActivityResult
        // under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showNoInternetAlert(Context context) {
        // The button callback does nothing, so pressing it only closes the alert; returning null
        // satisfies the Kotlin function type from Java.
        ContextActivityExtentionsKt.createSimpleSingleButtonAlert(context, null,
                context.getString(R.string.no_internet_message), context.getString(android.R.string.ok), () -> null);
    }

    public static void contactCompanyThroughEmail(Context context) {
        // SENDTO with a mailto uri is handled only by mail apps; with none installed,
        // startActivity throws ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.company_email_address)));
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        // A null package means no app is preferred.
        openUrl(context, url, null);
    }

    /**
     * Opens the url in appPackage when that app is installed, otherwise in whatever handles it
     * (the browser).
     */
    public static void openUrl(Context context, String url, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If the app is missing, the intent stays implicit and the system picks a handler.
        if (appPackage != null && isAppInstalled(context, appPackage))
            intent.setPackage(appPackage);
        context.startActivity(intent);
    }

    /**
     * Page types: 0 = facebook, 1 = instagram, 2 = twitter, 3 = youtube.
     */
    public static String getAppPackageForPageType(int pageType) {
        switch (pageType) {
            case 0:
                return "com.facebook.katana";
            case 1:
                return "com.instagram.android";
            case 2:
                return "com.twitter.android";
            case 3:
                return "com.google.android.youtube";
            default:
                // Any other type has no app, so getValidPageUrl falls back to the web url.
                return null;
        }
    }

    /**
     * The page's deep link when its app is installed, else the web url.
     */
    public static String getValidPageUrl(Context context, String pageUrl, String pageId, int pageType) {
        String appPackage = getAppPackageForPageType(pageType);
        if (appPackage == null || !isAppInstalled(context, appPackage))
            return pageUrl;
        switch (pageType) {
            case 0:
                return "fb://page/" + pageId;
            case 1:
                return "instagram://user?username=" + pageId;
            case 2:
                return "twitter://user?screen_name=" + pageId;
            // Type 3 has a package but no deep link, so its web url is kept even when the app is
            // installed.
            default:
                return pageUrl;
        }
    }

    public static void shareThisAppThroughIntent(Context context) {
        // Shares a store link to this app's own package.
        shareStoreLink(context, context.getPackageName());
    }

    public static void shareVimoryThroughIntent(Context context) {
        // Shares a store link to the package held in a string resource.
        shareStoreLink(context, context.getString(R.string.vimory_package));
    }

    /**
     * Takes a package name or a store link holding "id=package"; a link without it is opened as
     * it is.
     */
    public static void openAppInStore(Context context, String packageOrLink) {
        Uri uri = Uri.parse(packageOrLink);
        // A bare package has no scheme and is used as it is; a link gives its id query parameter,
        // or null when it has none.
        String appPackage = uri.getScheme() == null ? packageOrLink : uri.getQueryParameter("id");
        if (appPackage == null) {
            openUrl(context, packageOrLink);
            return;
        }
        try {
            // The market scheme needs a store app to handle it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        } catch (ActivityNotFoundException e) {
            // With no store app, the same page opens on the web.
            openUrl(context, STORE_WEB_URL + appPackage);
        }
    }

    private static void shareStoreLink(Context context, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB_URL + appPackage);
        // Passing null gives the chooser no title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    private static boolean isAppInstalled(Context context, String appPackage) {
        try {
            // Flags 0 only checks that the package exists; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
