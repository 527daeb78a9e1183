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
        File stored;
        if (cloud == CloudType.YandexDisk)
            stored = yandexServer.file("disk:/galdatia.xlsx");
        else if (cloud == CloudType.Dropbox)
            stored = new File(System.getProperty("dropbox.stub.root"), "%2Fgaldatia.xlsx");
        else
            stored = new File(System.getProperty("drive.stub.root"));
        long cloudChange = 0;
        for (File file : stored.isDirectory() ? stored.listFiles() : new File[]{stored})
            cloudChange = Math.max(cloudChange, file.lastModified());
        return dataFile().lastModified() + " " + cloudChange;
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
}
