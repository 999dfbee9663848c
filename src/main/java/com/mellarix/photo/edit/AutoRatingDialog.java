/*
 * Decides when to offer the rating dialog from counts and times kept in the "AutoRatingPrefs"
 * preferences. saveAppClosingValues counts returns to the app and records the close time,
 * saveAppOpeningValues records the start time, and show compares these. The dialog is offered only
 * when the saved rating version differs from the app_rating_version resource and either the app
 * was left at least 5 times or the gap between the last close and this start is negative or over
 * one hour. Once it is offered, all three stored values are cleared.
 */
package com.mellarix.photo.edit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellarix.photo.edit.prev_utils.SharedPrefs;
import com.mellarix.photo.edit.utils.RatingDialog;
import com.mellarix.photo.edit.utils.SharedPrefsUtil;

public class AutoRatingDialog {
    private final int MAX_BACK_TO_APP_COUNT = 5;
    private final int ratingVersion;
    private final int MAX_APP_INTERVAL_MINUTE = 60;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour.
     */
    private final long max_app_interval = MAX_APP_INTERVAL_MINUTE * 60 * 1000;
    private RatingDialog ratingAlertDialog;
    private int backToAppCount;
    private String BACK_TO_APP_COUNT_SP_KEY = "back_to_app_count";
    private String PREVIOUS_APP_CLOSING_TIME_SP_KEY = "previous_app_closing_time";
    private String APP_STARTING_TIME_SP_KEY = "app_starting_time";
    private SharedPrefs sharedPrefs;
    private long interVal;
    private Context context;

    public AutoRatingDialog(Context context) {
        this.context = context;
        sharedPrefs = new SharedPrefs(context, "AutoRatingPrefs");
        ratingAlertDialog = new RatingDialog(context);
        ratingVersion = context.getResources().getInteger(R.integer.app_rating_version);
    }

    public void saveAppOpeningValues() {
        sharedPrefs.putLong(APP_STARTING_TIME_SP_KEY, System.currentTimeMillis());
    }

    public void saveAppClosingValues() {
        int count = sharedPrefs.getInt(BACK_TO_APP_COUNT_SP_KEY, 0);
        count++;
        int resultCount = count;
        // The count wraps past 7: a stored 7 becomes 8, which exceeds 5 + 2, so 0 is saved
        // instead.
        if (count > MAX_BACK_TO_APP_COUNT + 2) {
            resultCount = 0;
        }
        sharedPrefs.putInt(BACK_TO_APP_COUNT_SP_KEY, resultCount);
        sharedPrefs.putLong(PREVIOUS_APP_CLOSING_TIME_SP_KEY, System.currentTimeMillis());
    }

    public void show() {
        backToAppCount = sharedPrefs.getInt(BACK_TO_APP_COUNT_SP_KEY, 0);
        long appStartingTime = sharedPrefs.getLong(APP_STARTING_TIME_SP_KEY, System.currentTimeMillis());
        // When no close time is stored, the gap falls back to 0. For example, a close stored 90
        // minutes before the start gives 5,400,000 ms, which is above the one-hour limit.
        long previousAppClosingTime = sharedPrefs.getLong(PREVIOUS_APP_CLOSING_TIME_SP_KEY, appStartingTime);
        interVal = appStartingTime - previousAppClosingTime;

        int savedAppRatingVersion = SharedPrefsUtil.Companion.getSavedAppRatingVersion(context);

        if (savedAppRatingVersion != ratingVersion && ((backToAppCount >= MAX_BACK_TO_APP_COUNT) || (interVal < 0 || interVal > max_app_interval))) {
            // Runs 400 ms later on the main looper. The stored values are removed even when the
            // dialog was already showing.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ratingAlertDialog.isShowing()) {
                        ratingAlertDialog.show();
                    }

                    sharedPrefs.remove(BACK_TO_APP_COUNT_SP_KEY);
                    sharedPrefs.remove(APP_STARTING_TIME_SP_KEY);
                    sharedPrefs.remove(PREVIOUS_APP_CLOSING_TIME_SP_KEY);
                }
            }, 400);
        }
    }

    public boolean isShowing() {
        return ratingAlertDialog.isShowing();
    }

    public void dismiss() {
        ratingAlertDialog.dismiss();
    }
}
