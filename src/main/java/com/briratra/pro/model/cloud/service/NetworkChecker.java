/*
 * Reports whether the active network is connected or connecting, and false when there is no active
 * network.
 */
package com.briratra.pro.model.cloud.service;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkChecker {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() == null) ? false : cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
