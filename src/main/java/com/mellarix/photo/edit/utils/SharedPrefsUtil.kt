/*
 * Stores app-wide values in one preference file named app_preference: a rating version, a purchase
 * flag, a saved price and per-permission denial flags. Each method opens the file anew through
 * SharedPrefs and reads or writes its own keys, so calls need no setup and no set order.
 */
package com.mellarix.photo.edit.utils

import android.content.Context

import com.mellarix.photo.edit.R
import com.mellarix.photo.edit.prev_utils.SharedPrefs

private const val APP_PREFS_NAME = "app_preference"

private const val APP_RATING_VERSION_KEY = "app_rating_version"

private const val FILTER_NO_ADS_PURCHASED_KEY = "filter_noads_purchased"
private const val FILTER_NO_ADS_PRICE_KEY = "filter_noads_price"

private const val PERMISSION_DENIED_AT_LEAST_ONCE_KEY = "permission_denied_at_least_once_"

class SharedPrefsUtil {

    companion object {

        fun getSavedAppRatingVersion(context: Context): Int {
            val prefs = SharedPrefs(context, APP_PREFS_NAME)
            // -100 is returned when no version has been saved yet.
            return prefs.getInt(APP_RATING_VERSION_KEY, -100)
        }

        fun saveAppRatingVersion(context: Context) {
            val prefs = SharedPrefs(context, APP_PREFS_NAME)
            // Saves the current value of the app_rating_version integer resource, not a value from
            // the caller.
            prefs.putInt(APP_RATING_VERSION_KEY, context.resources.getInteger(R.integer.app_rating_version))
        }

        fun isPermissionDeniedAtLeastOnce(context: Context, permissions: Array<String>): Boolean {
            val prefs = SharedPrefs(context, APP_PREFS_NAME)
            // Each key is the prefix plus the permission name. The result is true if any one
            // permission is flagged, and false for an empty array.
            permissions.forEach {
                val permissionDeniedAtLeastOnce = prefs.getBoolean(PERMISSION_DENIED_AT_LEAST_ONCE_KEY + it, false)
                if (permissionDeniedAtLeastOnce) {
                    return true
                }
            }
            return false
        }

        fun setPermissionDeniedAtLeastOnce(context: Context, permissions: Array<String>) {
            val prefs = SharedPrefs(context, APP_PREFS_NAME)
            permissions.forEach {
                // Flags are only ever set to true; no method in this file clears them.
                prefs.putBoolean(PERMISSION_DENIED_AT_LEAST_ONCE_KEY + it, true)
            }
        }

        fun isAppPurchased(context: Context): Boolean {
            val prefs = SharedPrefs(context, APP_PREFS_NAME)
            return prefs.getBoolean(FILTER_NO_ADS_PURCHASED_KEY, false)
        }

        fun setAppPurchased(context: Context) {
            val prefs = SharedPrefs(context, APP_PREFS_NAME)
            prefs.putBoolean(FILTER_NO_ADS_PURCHASED_KEY, true)

            // Also records the purchase through the SharedPrefsUtil class in the photo_edit.Utils
            // package.
            com.mellarix.photo.photo_edit.Utils.SharedPrefsUtil.setAppPurchased(context)
        }

        fun getAppPrice(context: Context): String {
            val prefs = SharedPrefs(context, APP_PREFS_NAME)
            // Falls back to the default price string resource until saveAppPrice has stored a
            // price.
            return prefs.getString(FILTER_NO_ADS_PRICE_KEY, context.getString(R.string.purchase_premium_default_price))
        }

        fun saveAppPrice(context: Context, price: String) {
            val prefs = SharedPrefs(context, APP_PREFS_NAME)
            prefs.putString(FILTER_NO_ADS_PRICE_KEY, price)
        }
    }
}
