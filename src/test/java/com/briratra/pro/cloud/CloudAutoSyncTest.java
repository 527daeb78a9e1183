/*
 * Checks, for every cloud in turn, that a save with syncing on first downloads the cloud's newer
 * copy and then uploads the merged file. Each cloud goes through three rounds: plain saves from
 * the Expense page, an edit of a record in ActivityEdit, and a save-and-exit after switching from
 * auto-sync to sync-before-close. Before each checked save, deviceFallsBehind rolls the local file
 * back, so only a download can bring the missing record back. The expected list follows every sum
 * saved, and assertDownloadedAndUploaded compares it with both the device and the cloud.
 */
package com.briratra.pro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.view.ActivityEdit;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CloudAutoSyncTest extends CloudTestBase {
    /**
     * Sums of all expenses saved, in file order; it is never cleared between clouds, so the checks
     * expect the data file to keep earlier clouds' records too.
     */
    private final List<Double> expected = new ArrayList<>();

    @Test
    public void savingOnAPageOrInActivityEditDownloadsFirstAndUploadsAfter() throws Exception {
        for (CloudType cloud : CloudType.values()) {
            login(cloud);
            click(R.id.cloud_checkbox_auto_synch);
            byte[] before = Files.readAllBytes(dataFile().toPath());
            save(1, R.id.menu_save);
            // Auto-sync has already uploaded save 1, so the device now lacks it; save 2 passes
            // only if it downloads first, else the file would hold 2 without 1.
            deviceFallsBehind(before);
            save(2, R.id.menu_save);
            assertDownloadedAndUploaded(cloud);

            before = Files.readAllBytes(dataFile().toPath());
            save(3, R.id.menu_save);
            deviceFallsBehind(before);
            // Read after the rollback, so the device lacks save 3 and its last expense is save 2.
            List<AccountingRecord> records = reloadDataFile(activity).getRecords(FlowType.Expense);
            new HistoryService(activity).editRecord(records.get(records.size() - 1));
            ActivityEdit editor = Robolectric.buildActivity(ActivityEdit.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            ((EditText) editor.findViewById(R.id.edit_sum)).setText("20");
            shadowOf(editor).clickMenuItem(R.id.menu_save);
            settle();
            // A finishing editor shows that the menu save went through.
            assertTrue(editor.isFinishing());
            // The edited record is therefore the second-last entry: for the first cloud [1, 2, 3]
            // becomes [1, 20, 3], and save 3 must come back by download.
            expected.set(expected.size() - 2, 20.0);
            assertDownloadedAndUploaded(cloud);

            selectTab(activity, 5);
            click(R.id.cloud_checkbox_auto_synch);
            // Turns auto-sync off and sync-before-close on, so save 4 stays local until a manual
            // sync or exit.
            click(R.id.cloud_checkbox_close_sync);
            before = Files.readAllBytes(dataFile().toPath());
            save(4, R.id.menu_save);
            assertFalse(inSync(cloud));
            selectTab(activity, 5);
            click(R.id.cloud_button_synch);
            // The manual sync has put save 4 in the cloud; the rollback removes it locally, so
            // save-and-exit must download it before adding 5.
            deviceFallsBehind(before);
            save(5, R.id.menu_save_and_exit);
            assertTrue(activity.isFinishing());
            assertDownloadedAndUploaded(cloud);
            // Nulling the field makes the next cloud's login start a fresh activity.
            rootController.pause().stop().destroy();
            activity = null;
        }
    }

    private void save(int sum, int menuItem) {
        // Appended before saving, keeping the list in step with the records.
        expected.add((double) sum);
        saveExpense(Integer.toString(sum), menuItem);
    }

    /** The device has the records it lacked before saving, and the cloud has the file as saved. */
    private void assertDownloadedAndUploaded(CloudType cloud) throws Exception {
        // The cloud name is the message, so a failure shows which cloud broke.
        assertEquals(cloud.name(), expected, expenses());
        assertTrue(cloud.name(), inSync(cloud));
    }
}
