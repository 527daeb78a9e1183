/*
 * Checks, for each cloud with auto-sync on, that a received SMS goes through SyncService: download
 * the newer cloud copy, add the parsed expense, then upload. It makes sure the data file has an
 * account and an SMS template, saves one expense, and rolls the device back so the cloud holds a
 * record the device lacks. It then handles a matching message and waits until both sides agree and
 * the expenses are the saved ones plus 15.5.
 */
package com.briratra.pro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.sms.ReceivedSmsHandler;
import com.galdatia.pro.R;

import org.junit.Test;

import java.nio.file.Files;
import java.util.List;

public class CloudSmsTest extends CloudTestBase {

    @Test
    public void backgroundSmsWithSyncOnDownloadsAddsAndUploadsThroughSyncService() throws Exception {
        for (CloudType cloud : CloudType.values()) {
            login(cloud);
            click(R.id.cloud_checkbox_auto_synch);
            DataFile data = reloadDataFile(activity);
            // Added only when no template exists, so later clouds reuse the one already saved.
            if (data.getTemplates().isEmpty()) {
                data.addAccount("Card", 0);
                // The pattern's fixed text and sum marker must fit the message handled below,
                // which is how 15.5 becomes the sum.
                data.addTemplate(new DataSmsTemplate(FlowType.Expense, "BANK", "card",
                        "<-- fix begin -->Purchase <-- fix end --><-- sum -->", "Card",
                        null, data.getExpenseCats().get(0), -1));
                data.save(activity);
            }
            byte[] before = Files.readAllBytes(dataFile().toPath());
            saveExpense("1", R.id.menu_save);
            // Taken before the rollback, so it still holds the expense the device is about to
            // lose.
            List<Double> expected = expenses();
            deviceFallsBehind(before);

            new ReceivedSmsHandler(activity.getApplicationContext()).handleSms("Purchase 15.5");
            // The handler only starts service intents; runServiceCommands lets SyncService do the
            // download, add and upload.
            runServiceCommands();
            expected.add(15.5);
            waitFor(() -> inSync(cloud));
            settle();
            assertEquals(cloud.name(), expected, expenses());
            assertTrue(cloud.name(), inSync(cloud));
        }
    }
}
