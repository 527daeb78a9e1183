/*
 * For each cloud, checks the periodic sync box and hands the started service intents to
 * SyncService. It waits until the cloud copy matches the device and a PeriodicalSyncWorker thread
 * runs, then unchecks the box and waits for that thread to end.
 */
package com.briratra.pro.cloud;

import static org.junit.Assert.assertTrue;

import com.briratra.pro.model.cloud.CloudType;
import com.galdatia.pro.R;

import org.junit.Test;

public class CloudPeriodicSyncTest extends CloudTestBase {

    @Test
    public void periodicSyncBoxRunsTheUpdateInSyncServiceUntilUnchecked() throws Exception {
        for (CloudType cloud : CloudType.values()) {
            login(cloud);
            saveExpense("7", R.id.menu_save);
            selectTab(activity, 5);
            click(R.id.cloud_checkbox_periodical_sync);
            // Started service intents do nothing until runServiceCommands passes them on.
            runServiceCommands();
            waitFor(() -> inSync(cloud));
            settle();
            assertTrue(cloud.name(), workerAlive());

            click(R.id.cloud_checkbox_periodical_sync);
            runServiceCommands();
            waitFor(() -> !workerAlive());
        }
    }
}
