/*
 * Checks the gateway's update rules and the Cloud tab's settings rules. update() runs the
 * gateway's update directly and waits for its background work. changes() joins both sides'
 * modification times, so a repeated update can be shown to rewrite neither file. The tests cover
 * an upload, a no-op when both sides match, a download of a newer cloud copy, and a newer but
 * empty local file that must still take the cloud's records. They also cover a newer but empty
 * cloud file that must leave the device untouched, and the sync period range with the mutual
 * exclusion of auto, close and periodic sync.
 */
package com.briratra.pro.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.data.TmpFileManager;
import com.briratra.pro.model.settings.CloudSettings;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class CloudRulesTest extends CloudTestBase {

    private void update() {
        // Bypasses the Cloud tab button; settle waits for the AsyncTasks and looper work that the
        // update starts.
        activity.getActualCloudGateway().update(null);
        settle();
    }

    /** When the data file changed last on the device and in the cloud. */
    private static String changes(CloudType cloud) throws Exception {
        return dataFile().lastModified() + " " + cloudFile(cloud).lastModified();
    }

    @Test
    public void updateKeepsTheNewerSideTakesTheCloudIntoAnEmptyHistoryAndMovesNothingOnceBothMatch() throws Exception {
        // The data file as it stood before the first save; only the first cloud records it, so
        // every cloud reuses the same bytes.
        byte[] empty = null;
        for (CloudType cloud : CloudType.values()) {
            login(cloud);
            if (empty == null)
                empty = Files.readAllBytes(dataFile().toPath());
            saveExpense("1", R.id.menu_save);
            update();
            assertTrue(cloud.name(), inSync(cloud));
            String matched = changes(cloud);
            // The pause lets any rewrite get a new timestamp; the two updates that follow must
            // change neither time.
            Thread.sleep(20);
            update();
            update();
            assertEquals(cloud.name(), matched, changes(cloud));

            saveExpense("2", R.id.menu_save);
            // Taken before the update, so the later checks compare against the records as saved.
            List<Double> expected = expenses();
            update();
            assertTrue(cloud.name(), inSync(cloud));

            // Same bytes but an hour old: the cloud side is now newer, and after the download the
            // records must be unchanged.
            deviceFallsBehind(Files.readAllBytes(dataFile().toPath()));
            update();
            assertEquals(cloud.name(), expected, expenses());

            Thread.sleep(20); // file times move in clock ticks
            // The local file is now newer than the cloud's but holds the pre-save bytes; update
            // must still end with the cloud's records.
            Files.write(dataFile().toPath(), empty);
            reloadDataFile(activity);
            update();
            assertEquals(cloud.name(), expected, expenses());
        }
    }

    @Test
    public void failedUpdateDownloadLeavesTheDataFileAsItWas() throws Exception {
        for (CloudType cloud : new CloudType[]{CloudType.Dropbox, CloudType.GoogleDrive}) {
            login(cloud);
            saveExpense("1", R.id.menu_save);
            update();
            byte[] stale = Files.readAllBytes(dataFile().toPath());
            saveExpense("2", R.id.menu_save);
            byte[] saved = Files.readAllBytes(dataFile().toPath());
            // Leaves the older bytes in TmpFileManager's cloud temp file, so the check also
            // catches the data file being replaced by that file's content.
            Files.write(new TmpFileManager().getCloudTmpFile().toPath(), stale);
            // the cloud's copy is newer but empty
            File empty = cloudFile(cloud);
            // Dropbox keeps numbered revisions and cloudFile picks the highest, so the empty file
            // is added as the next number: newest 2 gives 3.
            if (cloud == CloudType.Dropbox)
                empty = new File(empty.getParentFile(), Long.toString(Long.parseLong(empty.getName()) + 1));
            Files.write(empty.toPath(), new byte[0]);
            // One hour in the future, so the empty cloud file counts as the newer side.
            empty.setLastModified(System.currentTimeMillis() + 3600_000);

            update();
            assertArrayEquals(cloud.name(), saved, Files.readAllBytes(dataFile().toPath()));
        }
    }

    @Test
    public void syncPeriodStaysWithin1To1000AutoAndPeriodicSyncExcludeEachOtherAndNeedALogin() {
        openCloud(CloudType.YandexDisk);
        click(R.id.cloud_checkbox_auto_synch);
        // Without a login, the auto-sync box does not stay checked, and Sync only shows the login
        // toast.
        assertFalse(((CheckBox) view(R.id.cloud_checkbox_auto_synch)).isChecked());
        click(R.id.cloud_button_synch);
        assertEquals(activity.getString(R.string.yandex_disk_login_msg), ShadowToast.getTextOfLatestToast());

        login(CloudType.YandexDisk);
        EditText period = view(R.id.editTextSyncPeriod);
        CloudSettings settings = new CloudSettings(activity);
        // Rows are typed, shown and stored values: 0 is raised to 1, 5000 is cut to 1000, and 250
        // is kept.
        for (String[] typedShownStored : new String[][]{{"0", "1", "1"}, {"5000", "1000", "1000"}, {"250", "250", "250"}}) {
            period.setText(typedShownStored[0]);
            assertEquals(typedShownStored[1], period.getText().toString());
            assertEquals(Integer.parseInt(typedShownStored[2]), settings.getSyncPeriod());
        }

        click(R.id.cloud_checkbox_auto_synch);
        click(R.id.cloud_checkbox_close_sync);
        click(R.id.cloud_checkbox_periodical_sync);
        runServiceCommands();
        waitFor(CloudTestBase::workerAlive);
        // Turning periodic sync on has cleared both auto-sync and sync-before-close.
        assertFalse(settings.needToAutoSync() || settings.needToSyncBeforeClose());
        assertFalse(((CheckBox) view(R.id.cloud_checkbox_auto_synch)).isChecked());

        click(R.id.cloud_checkbox_auto_synch);
        runServiceCommands();
        waitFor(() -> !workerAlive());
        // Auto-sync turned back on stops the worker and unchecks periodic sync.
        assertTrue(settings.needToAutoSync());
        assertFalse(settings.needToSyncPeriodically() || ((CheckBox) view(R.id.cloud_checkbox_periodical_sync)).isChecked());
    }
}
