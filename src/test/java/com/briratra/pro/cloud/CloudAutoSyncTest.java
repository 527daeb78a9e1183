package com.briratra.pro.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.view.ActivityEdit;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CloudAutoSyncTest extends CloudTestBase {

    @Test
    public void savingOnAPageOrInActivityEditDownloadsFirstAndUploadsAfter() throws Exception {
        List<Double> expected = new ArrayList<>();
        for (CloudType cloud : CloudType.values()) {
            login(cloud);
            click(R.id.cloud_checkbox_auto_synch);
            byte[] before = Files.readAllBytes(dataFile().toPath());
            saveExpense(expected, 1, R.id.menu_save);
            deviceFallsBehind(before);
            saveExpense(expected, 2, R.id.menu_save);
            assertSynced(cloud, expected);

            before = Files.readAllBytes(dataFile().toPath());
            saveExpense(expected, 3, R.id.menu_save);
            deviceFallsBehind(before);
            List<AccountingRecord> records = reloadDataFile(activity).getRecords(FlowType.Expense);
            new HistoryService(activity).editRecord(records.get(records.size() - 1));
            Intent edit = shadowOf(activity).getNextStartedActivity();
            ActivityController<ActivityEdit> editor = Robolectric.buildActivity(ActivityEdit.class, edit).setup();
            ((EditText) editor.get().findViewById(R.id.edit_sum)).setText("20");
            shadowOf(editor.get()).clickMenuItem(R.id.menu_save);
            settle();
            assertTrue(editor.get().isFinishing());
            expected.set(expected.size() - 2, 20.0);
            assertSynced(cloud, expected);

            selectTab(activity, 5);
            click(R.id.cloud_checkbox_auto_synch);
            click(R.id.cloud_checkbox_close_sync);
            before = Files.readAllBytes(dataFile().toPath());
            saveExpense(expected, 4, R.id.menu_save);
            assertSynced(cloud, null);
            selectTab(activity, 5);
            click(R.id.cloud_button_synch);
            deviceFallsBehind(before);
            saveExpense(expected, 5, R.id.menu_save_and_exit);
            assertTrue(activity.isFinishing());
            assertSynced(cloud, expected);
            rootController.pause().stop().destroy();
            activity = null;
        }
    }

    private void saveExpense(List<Double> expected, int sum, int menuItem) {
        expected.add((double) sum);
        selectTab(activity, 0);
        ((EditText) view(R.id.edit_sum)).setText(Integer.toString(sum));
        shadowOf(activity).clickMenuItem(menuItem);
        settle();
    }

    /** The device's data file goes back to an older state, as if the cloud copy had come from elsewhere. */
    private void deviceFallsBehind(byte[] before) throws Exception {
        Files.write(dataFile().toPath(), before);
        dataFile().setLastModified(System.currentTimeMillis() - 3600_000);
        reloadDataFile(activity);
    }

    /** The device holds the expenses given (if any) and the cloud the same file (or another, given none). */
    private void assertSynced(CloudType cloud, List<Double> sums) throws Exception {
        List<Double> values = new ArrayList<>();
        for (AccountingRecord record : reloadDataFile(activity).getRecords(FlowType.Expense))
            values.add(record.getSumValue());
        if (sums != null)
            assertEquals(cloud.name(), sums, values);
        assertEquals(cloud.name(), sums != null, java.util.Arrays.equals(Files.readAllBytes(dataFile().toPath()), cloudCopy(cloud)));
    }
}
