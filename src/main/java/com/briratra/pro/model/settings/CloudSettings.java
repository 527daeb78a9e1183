/*
 * Stores the cloud service used for sync and three sync modes that exclude one another: periodical
 * sync, auto sync for each cloud, and sync before close for each cloud. Turning periodical sync on
 * clears both per-cloud flags of the current cloud and starts the periodic service through
 * CloudServiceController. Turning either per-cloud flag on turns periodical sync off, which stops
 * that service. The sync cloud and the last selected tab are stored by enum name and default to
 * Dropbox. getCloudGateway replaces an unsupported stored cloud with Dropbox and saves that change
 * before building the gateway.
 */
package com.briratra.pro.model.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.pro.model.cloud.CloudGatewayFactory;
import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.ICloudConnectionListener;
import com.briratra.pro.model.cloud.ICloudGateway;
import com.briratra.pro.model.cloud.service.CloudServiceController;

public class CloudSettings extends SettingsBase {
    /**
     * This key is kept apart from CloudTypeKey, so the tab last viewed in the UI does not change
     * which cloud is synced.
     */
    private static final String LastSelectedCloudTab = "last_selected_cloud_tab";
    private static final String CloudTypeKey = "cloud_type";
    private static final String PeriodicalSync = "cloud_periodical_sync";
    private static final String GoogleDriveAutoSync = "google_drive_auto_sync";
    private static final String GoogleDriveSyncBeforeClose = "google_drive_sync_before_close";

    private static final String DropboxAutoSync = "dropbox_auto";
    private static final String DropboxSyncBeforeClose = "dropbox_close_sync";

    private static final String YandexDiskAutoSync = "yandex_disk_auto_sync";
    private static final String YandexDiskSyncBeforeClose = "yandex_disk_sync_before_close";

    /**
     * These bounds limit setSyncPeriod; the value is in minutes, as the setter's parameter name
     * shows.
     */
    public static final int MinimumSyncPeriod = 1;
    public static final int MaximumSyncPeriod = 1000;
    private static final String SyncPeriod = "cloud_sync_period";

    public CloudSettings(Context context) {
        super(context);
    }

    /**
     * If the stored cloud is unsupported on this device, Dropbox is saved as the sync type. The
     * no-argument getters then agree with the gateway that is returned.
     */
    public ICloudGateway getCloudGateway(Activity activity, Context context,
                                         ICloudConnectionListener listener) {
        CloudType cloudType = getCurrentSyncCloudType();
        if (!CloudGatewayFactory.isCloudSupported(context, cloudType)) {
            cloudType = CloudType.Dropbox;
            setSyncType(cloudType);
        }
        return CloudGatewayFactory.getCloudGateway(cloudType, activity, context, listener);
    }

    /**
     * Returns false for a null gateway or for one built before the sync type changed, which tells
     * the caller it must get a new gateway.
     */
    public boolean isCloudGatewayIsActual(ICloudGateway synchronizer) {
        CloudType currentSyncCloudType = getCurrentSyncCloudType();
        return (synchronizer != null && synchronizer.getType() == currentSyncCloudType);
    }

    public boolean needToSyncPeriodically() {
        return getBoolean(PeriodicalSync, false);
    }

    /**
     * The calls between this method and the per-cloud setters always stop after one step. This
     * method passes false to them, and they call back here only when they are given true.
     */
    public void setPeriodicalSyncSetting(boolean needToSyncPeriodically) {
        putBoolean(PeriodicalSync, needToSyncPeriodically);
        // Only the current cloud's flags are cleared, so other clouds keep their stored auto and
        // before-close choices.
        if (needToSyncPeriodically) {
            //switch off other sync settings
            setAutoSyncSetting(getCurrentSyncCloudType(), false);
            setSyncBeforeCloseSetting(getCurrentSyncCloudType(), false);
            //enable periodical sync
            CloudServiceController.startPeriodicalSync(context);
        } else {
            //disable periodical sync
            CloudServiceController.stopPeriodicalSync(context);
        }
    }

    /**
     * If no period has been saved, the minimum of 1 is returned.
     */
    public int getSyncPeriod() {
        return getInt(SyncPeriod, MinimumSyncPeriod);
    }

    /**
     * The value is clamped to the allowed range: 0 is stored as 1, 1500 as 1000, and 30 is kept.
     */
    public void setSyncPeriod(int syncPeriodMinutes) {
        if (syncPeriodMinutes < MinimumSyncPeriod)
            syncPeriodMinutes = MinimumSyncPeriod;
        else if (syncPeriodMinutes > MaximumSyncPeriod)
            syncPeriodMinutes = MaximumSyncPeriod;
        putInt(SyncPeriod, syncPeriodMinutes);
    }

    public boolean needToAutoSync() {
        return needToAutoSync(getCurrentSyncCloudType());
    }

    public boolean needToAutoSync(CloudType cloudType) {
        String AutoSyncKey = getSyncKeyForCloud(cloudType);
        return getBoolean(AutoSyncKey, false);
    }

    public void setAutoSyncSetting(CloudType cloudType, boolean needToAutoSync) {
        String AutoSyncKey = getSyncKeyForCloud(cloudType);
        putBoolean(AutoSyncKey, needToAutoSync);
        if (needToAutoSync) {
            //switch off other sync settings
            setPeriodicalSyncSetting(false);
        }
    }

    /**
     * Each of the three services has its own auto-sync key, so each cloud keeps its own setting;
     * the before-close keys below follow the same pattern.
     */
    private String getSyncKeyForCloud(CloudType cloudType) {
        String AutoSyncKey = null;
        switch (cloudType) {
            case Dropbox:
                AutoSyncKey = DropboxAutoSync;
                break;
            case GoogleDrive:
                AutoSyncKey = GoogleDriveAutoSync;
                break;
            case YandexDisk:
                AutoSyncKey = YandexDiskAutoSync;
                break;
        }
        return AutoSyncKey;
    }

    public boolean needToSyncBeforeClose() {
        return needToSyncBeforeClose(getCurrentSyncCloudType());
    }

    public boolean needToSyncBeforeClose(CloudType cloudType) {
        String syncBeforeCloseKey = getCloseSyncKeyForCloud(cloudType);
        return getBoolean(syncBeforeCloseKey, false);
    }

    /**
     * Turning this on also turns periodical sync off and stops its service, just as
     * setAutoSyncSetting does.
     */
    public void setSyncBeforeCloseSetting(CloudType cloudType, boolean needToSync) {
        String closeKey = getCloseSyncKeyForCloud(cloudType);
        putBoolean(closeKey, needToSync);
        if (needToSync) {
            //switch off other sync settings
            setPeriodicalSyncSetting(false);
        }
    }

    private String getCloseSyncKeyForCloud(CloudType cloudType) {
        String closeKey = null;
        switch (cloudType) {
            case Dropbox:
                closeKey = DropboxSyncBeforeClose;
                break;
            case GoogleDrive:
                closeKey = GoogleDriveSyncBeforeClose;
                break;
            case YandexDisk:
                closeKey = YandexDiskSyncBeforeClose;
                break;
        }
        return closeKey;
    }

    public CloudType getLastSelectedCloudTab() {
        return getCloudType(LastSelectedCloudTab);
    }

    public void setLastSelectedCloudTab(CloudType cloudType) {
        setCloudType(LastSelectedCloudTab, cloudType);
    }

    /**
     * The no-argument needToAutoSync and needToSyncBeforeClose, and setPeriodicalSyncSetting, read
     * their cloud from here.
     */
    public CloudType getCurrentSyncCloudType() {
        return getCloudType(CloudTypeKey);
    }

    public void setSyncType(CloudType cloudType) {
        setCloudType(CloudTypeKey, cloudType);
    }

    /**
     * When nothing is stored, the Dropbox name is the default; Enum.valueOf throws for a stored
     * string that is not a constant name.
     */
    private CloudType getCloudType(String prefKey) {
        String cloudTypeName = getString(prefKey, CloudType.Dropbox.name());
        return CloudType.valueOf(cloudTypeName);
    }

    private void setCloudType(String prefKey, CloudType cloudType) {
        putString(prefKey, cloudType.name());
    }

    /**
     * The private store from SettingsBase is used here, while DataFileSettings uses the default
     * shared preferences.
     */
    @Override
    protected SharedPreferences getPreferences() {
        return getPrivatePreferences();
    }
}
