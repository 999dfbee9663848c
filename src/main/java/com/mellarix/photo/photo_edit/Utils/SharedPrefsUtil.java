/*
 * Reads and writes a single purchase flag in the named preference store through SharedPrefs. The
 * flag reads false until setAppPurchased stores true, and nothing here sets it back to false.
 */
package com.mellarix.photo.photo_edit.Utils;

import android.content.Context;

import com.mellarix.photo.edit.prev_utils.SharedPrefs;

public class SharedPrefsUtil {

    private static final String APP_PREFS_NAME = "photo_edit_app_prefs";
    private static final String FILTER_NO_ADS_PURCHASED_KEY = "filter_noads_purchased";

    public static boolean isAppPurchased(Context context){
        boolean isPurchased = false;

        SharedPrefs sp = new SharedPrefs(context, APP_PREFS_NAME);
        isPurchased = sp.getBoolean(FILTER_NO_ADS_PURCHASED_KEY, false);
        return isPurchased;
    }

   /**
    * Always writes true, because this class has no call that clears the flag.
    */
   public static void setAppPurchased(Context context){

       SharedPrefs sp = new SharedPrefs(context, APP_PREFS_NAME);
       sp.putBoolean(FILTER_NO_ADS_PURCHASED_KEY, true);
    }

}
