/*
 * Loads and shows a Google Mobile Ads app-open ad, tracking both the whole process's foreground
 * state and the activity most recently started or resumed. The constructor registers the object
 * for activity callbacks and for process lifecycle events. A process start marks the app as in the
 * foreground and calls showAdIfAvailable, which falls back to fetchAd when no fresh ad is held. A
 * loaded ad is kept with its load time and counts as usable for 4 hours. Only the first load in
 * the process's life is shown straight from the load callback, and if no activity exists yet that
 * show waits for the next activity start.
 */
package com.mellarix.photo.edit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String LOG_TAG = AppOpenManager.class.getSimpleName();
    /**
     * Static, so every instance shares it. It is set when an ad actually appears and cleared on
     * dismissal, which stops a second show while one is on screen.
     */
    private static boolean isShowingAd = false;
    private final String AD_UNIT_ID;
    private final ThisApplication myApplication;
    private Activity currentActivity;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Milliseconds since the epoch at the last successful load; it is only read together with a
     * non-null appOpenAd.
     */
    private long loadTime = 0;
    /*Number of ads loaded*/
    private int adCounter = 0;
    private boolean appInForeground = false;
    /**
     * Set when the first ad loads in the foreground before any activity is known;
     * onActivityStarted consumes it.
     */
    private boolean adShowingPending = false;

    public AppOpenManager(ThisApplication myApplication) {
        this.AD_UNIT_ID = myApplication.getString(R.string.admob_app_open_id);
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Request an ad.
     */
    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }

        // Each call makes a new callback. A failed load only leaves appOpenAd null, so the next
        // showAdIfAvailable or fetchAd call starts another request.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
                // adCounter is raised after this check, so only the first load result of the
                // process can be shown from here; later ads wait for the next foreground start.
                if (adCounter == 0 /* we should only show ad at the first time app is opened*/
                        && appInForeground/*we should only show ad when app is in foreground*/) {
                    if (currentActivity == null) {
                        adShowingPending = true;
                    } else {
                        adShowingPending = false;
                        showAdIfAvailable();
                    }
                }
                adCounter++;
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Shows the ad if one isn't already showing, otherwise requests a new one.
     */
    public void showAdIfAvailable() {
        // Only show pending ad when the app is not already showing an app open ad.
        if (!isShowingAd
                && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            // The showing flag is cleared before the new fetch, so the next
                            // foreground start can show the replacement ad.
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // An ad that failed to show is dropped, so a new one is fetched.
                            appOpenAd = null;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            // This point is reached only while isAdAvailable is true, so appOpenAd is non-null
            // here.
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            fetchAd();
        }
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Example: for numHours 4 the limit is 4 × 3,600,000 = 14,400,000 ms, and an ad loaded 3 hours
     * ago gives 10,800,000 ms, so it still counts.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs each time the whole app moves to the foreground, so returning from the background
        // can show an ad loaded earlier or start a new load.
        appInForeground = true;
        showAdIfAvailable();
    }

    /**
     * Clears only the foreground flag, so an ad that loads while in the background is kept but not
     * shown from the load callback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        appInForeground = false;
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // An ad held back because no activity existed is shown on the first activity start, and
        // the flag is cleared either way.
        if (adShowingPending) {
            showAdIfAvailable();
        }
        adShowingPending = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Also tracked on resume, so the reference follows the activity in front.
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the matching activity clears the reference, so destroying a background activity
        // leaves the front one in place.
        if (currentActivity == activity) currentActivity = null;
    }
}
