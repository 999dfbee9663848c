/*
 * Answers whether the device has a connected active network at the moment of the call, by asking
 * the connectivity service.
 */
package com.mellarix.photo.edit.prev_utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {

    /**
     * True when the active network is connected; needs ACCESS_NETWORK_STATE.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which is read as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
