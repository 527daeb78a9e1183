/*
 * Background loop that keeps the cloud copy of the data file in step while the network is up. Each
 * round it replaces the gateway only when the settings say it no longer matches the selected
 * cloud, runs a silent update on a connected gateway, and then sleeps for the configured period.
 * The constructor loads the data file singleton first. demandStop from another thread ends the
 * loop at its next check, while interrupting the thread ends it during the sleep.
 */
package com.briratra.pro.model.cloud.service.workers;

import android.content.Context;

import com.briratra.pro.model.cloud.ICloudGateway;
import com.briratra.pro.model.cloud.service.NetworkChecker;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.settings.CloudSettings;

import java.io.IOException;

/**
 * SyncService's periodical sync: until stopped or interrupted, runs the silent two-way update of
 * the connected cloud whenever the network is there, then sleeps the sync period.
 */
public class PeriodicalSyncWorker implements Runnable {
    private final Context context;
    private final CloudSettings cloudSettings;
    private volatile boolean stopDemanded = false;
    /**
     * Kept between rounds so a gateway that connects asynchronously can be connected by the next
     * one. Replaced when the selected cloud changes.
     */
    private ICloudGateway gateway;

    /**
     * The data file is loaded here, so an unreadable file fails the construction and SyncService
     * retries after a period.
     */
    public PeriodicalSyncWorker(Context context) throws IOException, XlsxException {
        this.context = context;
        cloudSettings = new CloudSettings(context);
        DataFile.getInstance(context);
    }

    public void demandStop() {
        stopDemanded = true;
    }

    @Override
    public void run() {
        // stopDemanded is volatile, so a stop set by another thread is seen here; a stop that
        // arrives during the sleep takes effect only after the sleep ends.
        while (!stopDemanded && !Thread.currentThread().isInterrupted()) {
            if (NetworkChecker.isNetworkAvailable(context)) {
                if (!cloudSettings.isCloudGatewayIsActual(gateway))
                    gateway = cloudSettings.getCloudGateway(null, context, null);
                // Never starts a sign-in: an update on a disconnected gateway would.
                if (gateway != null && gateway.isConnected())
                    gateway.update(null);
            }
            try {
                // The period is in minutes: for example, a period of 15 gives 15 * 60 * 1000 =
                // 900000 ms. The 60L makes the product a long, so a large period does not overflow
                // int.
                Thread.sleep(cloudSettings.getSyncPeriod() * 60L * 1000L);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the worker at once, without another round.
                return;
            }
        }
    }
}
