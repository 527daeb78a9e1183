package com.briratra.pro.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.data.TmpFileManager;
import com.galdatia.pro.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class CloudRulesTest extends CloudTestBase {

    private void update() {
        activity.getActualCloudGateway().update(null);
        settle();
    }

    /** When the data file changed last on the device and in the cloud. */
    private static String changes(CloudType cloud) throws Exception {
        return dataFile().lastModified() + " " + cloudFile(cloud).lastModified();
    }

    @Test
    public void updateKeepsTheNewerSideTakesTheCloudIntoAnEmptyHistoryAndMovesNothingOnceBothMatch() throws Exception {
        byte[] empty = null;
        for (CloudType cloud : CloudType.values()) {
            login(cloud);
            if (empty == null)
                empty = Files.readAllBytes(dataFile().toPath());
            saveExpense("1", R.id.menu_save);
            update();
            assertTrue(cloud.name(), inSync(cloud));
            String matched = changes(cloud);
            Thread.sleep(20);
            update();
            update();
            assertEquals(cloud.name(), matched, changes(cloud));

            saveExpense("2", R.id.menu_save);
            List<Double> expected = expenses();
            update();
            assertTrue(cloud.name(), inSync(cloud));

            deviceFallsBehind(Files.readAllBytes(dataFile().toPath()));
            update();
            assertEquals(cloud.name(), expected, expenses());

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
            Files.write(new TmpFileManager().getCloudTmpFile().toPath(), stale);
            // the cloud's copy is newer but empty
            File empty = cloudFile(cloud);
            if (cloud == CloudType.Dropbox)
                empty = new File(empty.getParentFile(), Long.toString(Long.parseLong(empty.getName()) + 1));
            Files.write(empty.toPath(), new byte[0]);
            empty.setLastModified(System.currentTimeMillis() + 3600_000);

            update();
            assertArrayEquals(cloud.name(), saved, Files.readAllBytes(dataFile().toPath()));
        }
    }
}
