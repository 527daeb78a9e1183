/*
 * Private preference store for the two times that describe the last sync: the remote file's update
 * time and the local data file's modification time captured with it. CloudAsyncOperation writes
 * them as a pair and compares both when checking whether anything has changed; each reads 0 until
 * it is first set.
 */
package com.briratra.pro.model.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.pro.model.settings.SettingsBase;

public class CloudState extends SettingsBase {
    private static final String LastRemoteUpdateDate = "remote_update_date";
    private static final String CorrespondingLocalUpdateDate ="corresponding_local_update_date";

    /**
     * Protected, so only this package and subclasses can create it.
     */
    protected CloudState(Context context) {
        super(context);
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getPrivatePreferences();
    }

    public Long getLastUpdateOfRemoteFile() {
        return getLong(LastRemoteUpdateDate, 0);
    }

    public void setLastUpdateOfRemoteFile(long lastUpdateOfRemoteFile) {
        putLong(LastRemoteUpdateDate, lastUpdateOfRemoteFile);
    }

    public Long getCorrespondingLocalUpdate() {
        return getLong(CorrespondingLocalUpdateDate, 0);
    }

    public void saveCorrespondingLocalUpdate(long correspondingLocalUpdate) {
        putLong(CorrespondingLocalUpdateDate, correspondingLocalUpdate);
    }
}
