/*
 * For each cloud, saves 12.34, syncs from the Cloud tab and checks that the cloud holds identical
 * bytes. It then rolls the device back and syncs again, expecting the completion toast, matching
 * bytes, one expense per cloud so far, and the total on tab 4.
 */
package com.briratra.pro.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

public class CloudSyncTest extends CloudTestBase {

    @Test
    public void syncDownloadsTheNewerCloudCopyThenUploadsAndPagesShowIt() throws Exception {
        CloudType[] clouds = CloudType.values();
        for (int i = 0; i < clouds.length; i++) {
            CloudType cloud = clouds[i];
            login(cloud);
            byte[] before = Files.readAllBytes(dataFile().toPath());
            saveExpense("12.34", R.id.menu_save);
            selectTab(activity, 5);
            click(R.id.cloud_button_synch);
            assertArrayEquals(cloud.name(), Files.readAllBytes(dataFile().toPath()), cloudCopy(cloud));

            deviceFallsBehind(before);
            click(R.id.cloud_button_synch);
            assertEquals(activity.getString(R.string.cloud_sync_completed_u), ShadowToast.getTextOfLatestToast());
            assertArrayEquals(cloud.name(), Files.readAllBytes(dataFile().toPath()), cloudCopy(cloud));
            // Records pile up across clouds: the third cloud expects 3.
            assertEquals(i + 1, reloadDataFile(activity).getRecords(FlowType.Expense).size());
            selectTab(activity, 4);
            settle();
            String total = texts(view(R.id.textViewTotalInfo));
            // The expected total grows the same way, for instance 24.68 on the second cloud,
            // formatted with the default locale.
            assertTrue(total, total.contains(String.format("%.2f", 12.34 * (i + 1))));
        }
    }
}
