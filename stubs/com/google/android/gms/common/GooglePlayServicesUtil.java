/* Stand-in for the Google Play services class GooglePlayServicesUtil: the services always count as available. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** A plain alert naming the error code. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // Built even for SUCCESS; the library returns null when the code is no error.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
