/*
 * Sets up process-wide services when the app starts: the Mobile Ads SDK, analytics and crash
 * reporting, emoji support through a downloadable font, and the app-open ad manager.
 */
package com.mellarix.photo.edit;

import android.app.Application;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.lifecycle.LifecycleObserver;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ThisApplication extends Application implements LifecycleObserver {

    /**
     * Held statically for the life of the process and created once in onCreate.
     */
    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised before AppOpenManager is built, so the SDK is set up before the manager can
        // request ads.
        MobileAds.initialize(this);
        initCrashlytics();
        initEmojiCompat();
        appOpenManager = new AppOpenManager(this);
    }

    private void initCrashlytics() {
        //init crash reporting and analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Analytics collection is on only in non-debug builds, while crash collection is on in
        // every build.
        firebaseAnalytics.setAnalyticsCollectionEnabled(!BuildConfig.DEBUG);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    private void initEmojiCompat() {
        //for supporting emojis
        FontRequest fontRequest = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs);

        // The font is requested from the Google Play services font provider and checked against
        // the certificate array resource.
        EmojiCompat.Config config = new FontRequestEmojiCompatConfig(getApplicationContext(), fontRequest);
        // Makes EmojiCompat draw every emoji with the downloaded font, not only the ones the
        // system font lacks.
        config.setReplaceAll(true);

        EmojiCompat.init(config);
    }

}
