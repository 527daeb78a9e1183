/*
 * Chooses and builds the gateway for a CloudType and answers whether a cloud can be used on this
 * device. Dropbox and Yandex Disk need only a context; Google Drive also needs the activity and is
 * built only when Google Play services reports SUCCESS.
 */
package com.briratra.pro.model.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.briratra.pro.model.cloud.dropbox.DropboxGateway;
import com.briratra.pro.model.cloud.googledrive.DriveGateway;
import com.briratra.pro.model.cloud.yandex.YandexDiskGateway;

public class CloudGatewayFactory {

    /**
     * Returns null for any type the switch doesn't cover; the activity argument is used only for
     * Google Drive.
     */
    public static ICloudGateway getCloudGateway(CloudType cloudType, Activity activity, Context context,
                                         ICloudConnectionListener connectionListener) {
        ICloudGateway result = null;
        switch (cloudType) {
            case Dropbox:
                result = new DropboxGateway(context, connectionListener);
                break;

            case GoogleDrive:
                result = getDriveGateway(context, activity, connectionListener);
                break;

            case YandexDisk:
                result = new YandexDiskGateway(context, connectionListener);
        }
        return result;
    }

    private static ICloudGateway getDriveGateway(Context context, Activity activity,
                                                 ICloudConnectionListener connectionListener) {
        // Throws an unchecked exception rather than returning null, so callers check
        // isCloudSupported first.
        if (!isGoogleDriveSupported(context))
            throw new RuntimeException("Google drive not supported");
        return new DriveGateway(context, activity, connectionListener);
    }

    /**
     * Dropbox and Yandex Disk are always supported; any other type, here Google Drive, depends on
     * Play services availability.
     */
    public static boolean isCloudSupported(Context context, CloudType cloudType) {
        return cloudType == CloudType.Dropbox || cloudType == CloudType.YandexDisk ||
                isGoogleDriveSupported(context);
    }

    public static boolean isGoogleDriveSupported(Context context) {
        boolean result = false;
        // A RuntimeException from the availability check is treated as unsupported.
        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
                result = true;
        }
        catch (RuntimeException e) {

        }
        return result;
    }

    /**
     * Shows the Play services error dialog only when the check is not SUCCESS; -1 is passed as the
     * request code.
     */
    public static void showGooglePlayServiceError(Activity activity) {
        int state = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (state != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(state,
                    activity, -1);
            dialog.show();
        }
    }
}
