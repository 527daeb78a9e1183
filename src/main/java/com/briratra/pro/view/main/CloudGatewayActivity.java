/*
 * Activity base that routes every cloud-gateway operation (connect, upload, download, revisions,
 * listeners) through one CloudGatewayBridge and keeps the latest created activity in a static
 * field for outside access. The bridge is built in onCreate, but each delegating method first
 * calls initBridgeIfNeeded, so a call never reaches a null bridge. onResume and onNewIntent push
 * lifecycle events to the bridge, and activity results are forwarded without their data Intent.
 * The theme is applied at the end of onCreate from stored settings.
 */
package com.briratra.pro.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.cloud.ICloudConnectionListener;
import com.briratra.pro.model.cloud.ICloudGateway;
import com.briratra.pro.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.pro.model.data.backup.BackupDialogFactory;
import com.briratra.pro.model.data.backup.IBackupCancelListener;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.view.cloud.CloudGatewayBridge;
import com.briratra.pro.view.cloud.ICloudGatewayActivity;

import java.util.Date;

public abstract class CloudGatewayActivity extends ActionBarActivity
        implements ICloudGatewayActivity, IBackupCancelListener {

    /**
     * Set by onCreate and cleared by onDestroy of any instance, so getInstance can return null and
     * callers must check.
     */
    private static CloudGatewayActivity instance;

    /**
     * Owned by this activity; created in onCreate or lazily by initBridgeIfNeeded, whichever runs
     * first.
     */
    private CloudGatewayBridge cloudGatewayBridge;

    @Override
    public void onBackupCanceled() {
        // A cancelled backup closes this activity outright.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLogger.logMessage("creating view");

        super.onCreate(savedInstanceState);
        // Called before the bridge is created and before this instance is published.
        BackupDialogFactory.onDialogWasDestroyed();
        // Publishing here makes the newest created activity the one getInstance returns.
        instance = this;
        cloudGatewayBridge = new CloudGatewayBridge(this);

        FileLogger.logMessage("setting theme");
        setTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so getInstance stops returning this activity once it is
        // destroyed.
        instance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        updateOnNewIntent(intent);
    }

    @Override
    public void updateOnNewIntent(Intent intent) {
        cloudGatewayBridge.updateOnNewIntent(intent);
    }

    private void setTheme(){
        StyledSettings settingsService = new StyledSettings(this);
        settingsService.setTheme(this);
    }



    public static CloudGatewayActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the bridge if it is missing before asking it to refresh.
        initBridgeIfNeeded();
        cloudGatewayBridge.updateOnResume();
    }


    //<editor-fold desc="Bridge">

    @Override
    public ICloudGateway getActualCloudGateway() {
        initBridgeIfNeeded();
        return cloudGatewayBridge.getActualCloudGateway();
    }

    @Override
    public ICloudGateway getCloudGateway(CloudType cloudType) {
        initBridgeIfNeeded();
        return cloudGatewayBridge.getCloudGateway(cloudType);
    }

    @Override
    public boolean needToAutoSync() {
        initBridgeIfNeeded();
        return cloudGatewayBridge.needToAutoSync();
    }

    @Override
    public boolean needToSyncBeforeClose() {
        initBridgeIfNeeded();
        return cloudGatewayBridge.needToSyncBeforeClose();
    }


    @Override
    public void setCloudGateway(CloudType cloudType) {
        initBridgeIfNeeded();
        cloudGatewayBridge.setCloudGateway(cloudType);
    }


    @Override
    public void connect() {
        initBridgeIfNeeded();
        cloudGatewayBridge.connect();
    }

    @Override
    public void disconnect() {
        initBridgeIfNeeded();
        cloudGatewayBridge.disconnect();
    }

    @Override
    public void upload(Completer cloudCompleter) {
        initBridgeIfNeeded();
        cloudGatewayBridge.upload(cloudCompleter);
    }

    @Override
    public void download(Completer cloudCompleter) {
        initBridgeIfNeeded();
        cloudGatewayBridge.download(cloudCompleter);
    }

    @Override
    public void getRevisions(IRevisionsListRetrievedListener revisionsListRetrievedListener) {
        initBridgeIfNeeded();
        cloudGatewayBridge.getRevisions(revisionsListRetrievedListener);
    }

    @Override
    public void restoreRevision(Date revision) {
        initBridgeIfNeeded();
        cloudGatewayBridge.restoreRevision(revision);
    }

    @Override
    public void showRevision(Date revision) {
        initBridgeIfNeeded();
        cloudGatewayBridge.showRevision(revision);
    }

    @Override
    public void registerConnectionListener(
            ICloudConnectionListener connectionListener) {
        initBridgeIfNeeded();
        cloudGatewayBridge.registerConnectionListener(connectionListener);
    }

    @Override
    public void unregisterConnectionListener(
            ICloudConnectionListener connectionListener) {
        initBridgeIfNeeded();
        cloudGatewayBridge.unregisterConnectionListener(connectionListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data Intent is dropped here; the bridge only learns the request and result codes.
        onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        initBridgeIfNeeded();
        cloudGatewayBridge.onActivityResult(requestCode, resultCode);
    }

    @Override
    public boolean isConnected() {
        initBridgeIfNeeded();
        return cloudGatewayBridge.isConnected();
    }

    @Override
    public void updateOnResume() throws GaldatiaException {
        initBridgeIfNeeded();
        cloudGatewayBridge.updateOnResume();
    }

    @Override
    public boolean areRevisionsAvailable() {
        initBridgeIfNeeded();
        return cloudGatewayBridge.areRevisionsAvailable();
    }


    /**
     * Lazy guard shared by every bridge call; a second call finds the field set and builds nothing
     * new.
     */
    private void initBridgeIfNeeded() {
        if (cloudGatewayBridge == null) {
            cloudGatewayBridge = new CloudGatewayBridge(this);
        }
    }

    //</editor-fold>
}
