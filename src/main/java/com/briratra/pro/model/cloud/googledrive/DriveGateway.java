/*
 * Connects to Google Drive through a GoogleApiClient with the file scope and builds the Drive
 * upload, download and update operations around that client. Construction starts a silent connect,
 * and a failure there only clears the silent flag. Failures after an explicit connect() start the
 * Play services resolution or show its error dialog. A resolved sign-in returns through
 * onActivityResult, which reconnects, and onConnected notifies listeners and runs the next queued
 * operation. Revision history is not offered for Drive.
 */
package com.briratra.pro.model.cloud.googledrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.briratra.pro.model.cloud.CloudAsyncOperation;
import com.briratra.pro.model.cloud.CloudGateway;
import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.cloud.ICloudConnectionListener;
import com.briratra.pro.model.cloud.revisions.IRevisionDownloadListener;
import com.briratra.pro.model.cloud.revisions.IRevisionsListRetrievedListener;

import java.util.Date;

public class DriveGateway extends CloudGateway implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final Context context;
    private final Activity activity;
    /**
     * Request code for the resolution activity; onActivityResult only reconnects for results
     * carrying this code.
     */
    private static final int ResolveConnectionRequestCode = 1911;
    private GoogleApiClient googleApiClient;

    public DriveGateway(Context context, Activity activity, ICloudConnectionListener cloudListener) {
        super(cloudListener);
        Log.d("Galdatia Google Drive", "create new instance");
        this.context = context;
        this.activity = activity;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        tryToConnectSilently();
    }

    private void tryToConnectSilently() {
        setSilentStatus(true);
        connectInternal();
    }

    @Override
    public void connect() {
        // Clearing the silent flag first means a failure from this connect shows resolution UI
        // instead of being ignored.
        setSilentStatus(false);
        super.connect();
    }

    @Override
    protected CloudAsyncOperation createUploader(Completer completer, boolean isSilent) {
        return new DriveUploader(this.context, googleApiClient, completer, isSilent);
    }

    @Override
    protected CloudAsyncOperation createDownloader(Completer completer, boolean isSilent) {
        return new DriveDownloader(this.context, googleApiClient, completer, isSilent);
    }

    @Override
    protected CloudAsyncOperation createUpdater(Completer completer) {
        return new DriveUpdater(this.context, googleApiClient, completer);
    }

    @Override
    protected void connectInternal() {
        googleApiClient.connect();
    }

    @Override
    protected void disconnectInternal() {
        // Clearing the default account makes the next connect ask for an account again rather than
        // reuse the previous one.
        googleApiClient.clearDefaultAccountAndReconnect();
        googleApiClient.disconnect();
        Log.d("Galdatia Google Drive", "disconnected");
    }

    @Override
    public boolean isConnected() {
        return googleApiClient.isConnected();
    }

    @Override
    public CloudType getType() {
        return CloudType.GoogleDrive;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Queued operations are started only once the client reports it is connected, after
        // listeners are told.
        notifyAboutConnection();
        executeNextOperationFromFromQueue();
        Log.d("Galdatia Google Drive", "onCloudConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // With no activity to show UI from, or during the silent start-up attempt, the failure is
        // dropped and the flag reset so later failures are handled interactively.
        if (activity == null || isConnectingSilently()) {
            setSilentStatus(false);
            return;
        }
        if (connectionResult.hasResolution()) {
            try {
                // The user's choice arrives in onActivityResult with ResolveConnectionRequestCode.
                connectionResult.startResolutionForResult(activity, ResolveConnectionRequestCode);
            } catch (IntentSender.SendIntentException e) {
                return;
            }
        } else {
            // Show the localized error dialog.
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activity, 0).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == ResolveConnectionRequestCode) {
            // A cancelled or failed resolution leaves the client disconnected; the base class
            // still gets every result.
            if (resultCode == Activity.RESULT_OK) {
                googleApiClient.connect();
            }
        }
        super.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void updateOnNewIntent(Intent intent) {

    }

    /**
     * Written from the connect paths and read in the connection-failure callback, hence the
     * synchronized accessors.
     */
    private boolean isConnectingSilently;

    private synchronized void setSilentStatus(boolean connectSilently) {
        isConnectingSilently = connectSilently;
    }

    private synchronized boolean isConnectingSilently() {
        return isConnectingSilently;
    }

    @Override
    public void getAvailableRevisions(IRevisionsListRetrievedListener revisionsListener) {
        // Callers should check areRevisionsAvailable, which is false here, since every revision
        // call throws.
        throw new RuntimeException("Revisions control not implemented in Google Drive");
    }

    @Override
    public void restoreRevision(Date revision, Completer completer) {
        throw new RuntimeException("Revisions control not implemented in Google Drive");
    }

    @Override
    public void showRevision(Date revision, IRevisionDownloadListener downloadListener) {
        throw new RuntimeException("Revisions control not implemented in Google Drive");
    }

    @Override
    public boolean areRevisionsAvailable() {
        return false;
    }
}
