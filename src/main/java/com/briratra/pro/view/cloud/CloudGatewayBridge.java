/*
 * Mediates between an activity and one current cloud gateway chosen by CloudSettings. The
 * constructor loads the settings and builds the gateway. Connect, disconnect and setCloudGateway
 * first change the settings and then rebuild the gateway through initCloudGateway, which replaces
 * it only when the settings report it outdated. Most operations forward to the current gateway,
 * and upload, download and revision calls do nothing while it is disconnected. The bridge
 * registers itself as the gateway's connection listener and passes each connect or disconnect
 * event on to its own registered listeners.
 */
package com.briratra.pro.view.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.cloud.CloudGatewayFactory;
import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.cloud.ICloudConnectionListener;
import com.briratra.pro.model.cloud.ICloudGateway;
import com.briratra.pro.model.cloud.revisions.IRevisionDownloadListener;
import com.briratra.pro.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.pro.model.settings.CloudSettings;
import com.briratra.pro.view.pager.dialog.MessageDialog;
import com.briratra.pro.view.utils.DataFileRefresher;
import com.briratra.pro.view.utils.FileViewer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudGatewayBridge implements ICloudGatewayActivity, ICloudConnectionListener {
    private final Activity activity;
    private final CloudSettings cloudSettings;

    /**
     * This is the current gateway, and most methods dereference it without a null check, so they
     * rely on the constructor's initCloudGateway call having set it.
     */
    private ICloudGateway cloudGateway;
    /**
     * The list is created lazily on the first registration; while it is null, the notify methods
     * treat that as having no listeners.
     */
    private List<ICloudConnectionListener> connectionListeners;

    public CloudGatewayBridge(final Activity activity) {
        this.activity = activity;
        cloudSettings = new CloudSettings(activity);
        initCloudGateway();
    }

    @Override
    public ICloudGateway getActualCloudGateway() {
        return cloudGateway;
    }

    @Override
    public ICloudGateway getCloudGateway(final CloudType cloudType) {
        // The current gateway is reused only when its type matches. Otherwise a fresh gateway is
        // built with this bridge as listener, but it is not stored, so the current gateway stays
        // unchanged.
        return cloudGateway != null && cloudGateway.getType() == cloudType ? cloudGateway :
                CloudGatewayFactory.getCloudGateway(cloudType, activity, activity, this);
    }

    @Override
    public boolean needToAutoSync() {
        return cloudSettings.needToAutoSync();
    }

    @Override
    public boolean needToSyncBeforeClose() {
        return cloudSettings.needToSyncBeforeClose();
    }

    @Override
    public void setCloudGateway(final CloudType cloudType) {
        // Passing the same type does nothing. Otherwise the old gateway is disconnected before the
        // new type is saved, because disconnect works on the gateway's current type;
        // initCloudGateway then builds the new gateway from the saved setting.
        if (cloudType != cloudGateway.getType()) {
            disconnect();
            cloudSettings.setSyncType(cloudType);
            initCloudGateway();
        }
    }

    @Override
    public void connect() {
        // Before connecting, the counterpart of the current sync type among Dropbox and Google
        // Drive is disconnected. Periodical sync is then switched off and the gateway is refreshed
        // from settings before connect is called on it.
        disconnectOthers(cloudSettings.getCurrentSyncCloudType());
        cloudSettings.setPeriodicalSyncSetting(false);
        initCloudGateway();
        cloudGateway.connect();
    }

    private void disconnectOthers(final CloudType cloudType) {
        // Only these two types have a counterpart, so any other type disconnects nothing.
        if (cloudType == CloudType.Dropbox) {
            disconnectCloud(CloudType.GoogleDrive);
        } else if (cloudType == CloudType.GoogleDrive) {
            disconnectCloud(CloudType.Dropbox);
        }
    }

    @Override
    public void disconnect() {
        disconnectCloud(cloudGateway.getType());
        cloudSettings.setPeriodicalSyncSetting(false);
    }

    @Override
    public boolean isConnected() {
        return cloudGateway.isConnected();
    }

    private void disconnectCloud(final CloudType cloudType) {
        // When the device does not support Google Drive, that type is skipped entirely, including
        // its settings. Every other type goes ahead.
        if (cloudType != CloudType.GoogleDrive || CloudGatewayFactory.isGoogleDriveSupported(activity)) {
            ICloudGateway cloudToDisconnect;
            if (cloudGateway.getType() == cloudType) {
                cloudToDisconnect = cloudGateway;
            } else {
                // For a type that is not current, a temporary gateway is built. Its listener
                // disconnects it once it connects and rebuilds the current gateway from settings
                // after it disconnects. This gateway is not kept.
                cloudToDisconnect = CloudGatewayFactory.getCloudGateway(cloudType,
                        activity,
                        activity,
                        new ICloudConnectionListener() {
                            @Override
                            public void onCloudConnected(final ICloudGateway cloudGateway) {
                                cloudGateway.disconnect();
                            }

                            @Override
                            public void onCloudDisconnected(final ICloudGateway cloudGateway) {
                                initCloudGateway();
                            }
                        });
            }
            // The factory result is null-checked before use, but the auto-sync and
            // sync-before-close flags for the type are cleared either way.
            if (cloudToDisconnect != null) {
                cloudToDisconnect.disconnect();
            }
            cloudSettings.setAutoSyncSetting(cloudType, false);
            cloudSettings.setSyncBeforeCloseSetting(cloudType, false);
        }
    }

    @Override
    public void upload(final Completer completer) {
        if (cloudGateway.isConnected()) {
            // The false argument is passed to the gateway unchanged. When the gateway is
            // disconnected, the call returns without ever invoking the completer.
            cloudGateway.upload(completer, false);
        }
    }

    @Override
    public void download(final Completer completer) {
        if (cloudGateway.isConnected()) {
            cloudGateway.download(completer, false);
        }
    }

    @Override
    public void onFileUpdated() {

    }

    @Override
    public void getRevisions(final IRevisionsListRetrievedListener listener) {
        // Nothing happens while disconnected. When the gateway is connected but has no revision
        // support, a toast is shown and the listener is never called.
        if (cloudGateway.isConnected()) {
            if (cloudGateway.areRevisionsAvailable()) {
                cloudGateway.getAvailableRevisions(listener);
            } else {
                Toast.makeText(activity, "Not supported", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void restoreRevision(final Date revision) {
        if (cloudGateway.isConnected()) {
            if (!cloudGateway.areRevisionsAvailable()) {
                Toast.makeText(activity, "Not supported", Toast.LENGTH_LONG).show();
            } else {
                cloudGateway.restoreRevision(revision, getRefreshCompleter());
            }
        }
    }

    private Completer getRefreshCompleter() {
        return new Completer() {
            @Override
            public void didFinish(Status result) {
                // The data file is refreshed whatever the status, and the completion event is
                // logged only when the refresh returns true.
                if (DataFileRefresher.refresh(activity)) {
                    FlurryManager.logEvent("DropBox complete");
                }
            }
        };
    }

    @Override
    public void showRevision(final Date revision) {
        if (cloudGateway.isConnected()) {
            if (!cloudGateway.areRevisionsAvailable()) {
                Toast.makeText(activity, "Not supported", Toast.LENGTH_LONG).show();
            } else {
                // The downloaded revision's local path is handed to an external viewer instead of
                // being loaded into the app.
                final IRevisionDownloadListener listener = new IRevisionDownloadListener() {
                    @Override
                    public void onRevisionDownloaded(String path) {
                        openDataFileWithExternalProgram(path);
                    }
                };
                cloudGateway.showRevision(revision, listener);
            }
        }
    }

    @Override
    public boolean areRevisionsAvailable() {
        return cloudGateway.areRevisionsAvailable();
    }

    protected void openDataFileWithExternalProgram(final String filePath) {
        try {
            FileViewer.openDataFileWithExternalProgram(filePath, activity);
        } catch (ActivityNotFoundException e) {
            final AlertDialog dialog = MessageDialog.createMessageDialog(activity,
                    activity.getString(R.string.xlsxOpen_fail_message));
            dialog.show();
        }
    }

    @Override
    public void registerConnectionListener(final ICloudConnectionListener connectionListener) {
        // The same listener can be added twice and will then be notified twice; each unregister
        // call removes only one occurrence.
        if (connectionListeners == null) {
            connectionListeners = new ArrayList<>();
        }

        connectionListeners.add(connectionListener);
    }

    @Override
    public void unregisterConnectionListener(final ICloudConnectionListener connectionListener) {
        if (connectionListeners != null) {
            connectionListeners.remove(connectionListener);
        }
    }

    protected void initCloudGateway() {
        // The existing gateway is kept while the settings say it is still actual, so repeated
        // calls do not rebuild it.
        if (!cloudSettings.isCloudGatewayIsActual(cloudGateway)) {
            cloudGateway = cloudSettings.getCloudGateway(activity, activity, this);
        }
    }

    @Override
    public void onCloudConnected(final ICloudGateway cloudGateway) {
        // The event is forwarded with the gateway that raised it. That gateway can be one built by
        // getCloudGateway for another type rather than the current one.
        if (connectionListeners != null) {
            for (final ICloudConnectionListener listener : connectionListeners) {
                listener.onCloudConnected(cloudGateway);
            }
        }
    }

    @Override
    public void onCloudDisconnected(final ICloudGateway cloudGateway) {
        if (connectionListeners != null) {
            for (ICloudConnectionListener listener : connectionListeners) {
                listener.onCloudDisconnected(cloudGateway);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode) {
        cloudGateway.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void updateOnNewIntent(Intent intent) {
        cloudGateway.updateOnNewIntent(intent);
    }

    @Override
    public void updateOnResume() {
        try {
            // A GaldatiaException from the gateway is printed and shown as a toast instead of
            // escaping the resume path.
            cloudGateway.updateOnResume();
        } catch (GaldatiaException e) {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
