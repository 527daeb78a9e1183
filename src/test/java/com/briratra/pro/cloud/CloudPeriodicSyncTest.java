package com.briratra.pro.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.service.SyncService;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.util.Arrays;

public class CloudPeriodicSyncTest extends CloudTestBase {
    private ServiceController<SyncService> service;

    @Test
    public void periodicSyncBoxRunsTheUpdateInSyncServiceUntilUnchecked() throws Exception {
        for (CloudType cloud : CloudType.values()) {
            login(cloud);
            selectTab(activity, 0);
            ((EditText) view(R.id.edit_sum)).setText("7");
            shadowOf(activity).clickMenuItem(R.id.menu_save);
            selectTab(activity, 5);
            click(R.id.cloud_checkbox_periodical_sync);
            runServiceCommands();
            waitFor(() -> {
                try {
                    return Arrays.equals(Files.readAllBytes(dataFile().toPath()), cloudCopy(cloud));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            settle();
            assertTrue(cloud.name(), workerAlive());

            click(R.id.cloud_checkbox_periodical_sync);
            runServiceCommands();
            waitFor(() -> !workerAlive());
        }
    }

    /** Hands the service intents the app started to SyncService, as the system would. */
    private void runServiceCommands() {
        Intent intent;
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(SyncService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private static boolean workerAlive() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().endsWith("PeriodicalSyncWorker"))
                    return true;
        return false;
    }
}
