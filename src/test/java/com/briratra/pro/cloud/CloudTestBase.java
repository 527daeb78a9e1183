/*
 * Gives the cloud tests one shared activity field and the helpers that drive it. setUpCloud sends
 * every AsyncTask to a thread pool and counts the tasks running, so settle can wait until none
 * runs and the main looper is idle; click, saveExpense and signIn all settle after acting.
 * openCloud and login start the app once and reuse it until a test sets activity to null.
 * dataFile, cloudFile, inSync and expenses read both sides so tests can compare them.
 * runServiceCommands replays started service intents into one SyncService controller.
 */
package com.briratra.pro.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.service.SyncService;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.view.main.ActivityRoot;
import com.galdatia.pro.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Cloud tab helpers: choosing and signing in to a cloud, waiting for cloud work, reading the cloud copy. */
public abstract class CloudTestBase extends AppTestBase {
    /**
     * A cached pool adds threads as needed, so tasks run side by side rather than queueing behind
     * each other.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Tasks handed over but not yet finished; static so the static settle can read it.
     */
    private static final AtomicInteger running = new AtomicInteger();
    protected ActivityRoot activity;

    @Before
    public void setUpCloud() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted before the task is queued, so settle never sees zero between handing it over
            // and its start.
            running.incrementAndGet();
            POOL.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still lowers the count instead of leaving
                    // settle to time out.
                    running.decrementAndGet();
                }
            });
        });
        // Each test starts with no data file on Yandex Disk.
        yandexServer.file("disk:/galdatia.xlsx").delete();
    }

    /** Runs the main looper until it and every AsyncTask are done. */
    protected static void settle() {
        // Both conditions are needed because tasks post to the looper and looper work can start
        // new tasks.
        waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is counted from the first poll; idle() runs before every check so
        // posted main-thread work can move the condition.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Interruption becomes an assertion failure, because BooleanSupplier callers
                // declare no checked exceptions.
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Unchecked cast: a wrong view type fails where the result is assigned or used.
        return (T) activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        settle();
    }

    protected String loginText() {
        return ((Button) view(R.id.cloud_button_login_logout)).getText().toString();
    }

    /** Starts the app and shows the cloud on the Cloud tab. */
    protected void openCloud(CloudType cloud) {
        // Reuses the running activity, so consecutive calls share one app instance.
        if (activity == null)
            activity = startApp();
        selectTab(activity, 5);
        click(cloud == CloudType.Dropbox ? R.id.dropboxToggleButton
                : cloud == CloudType.GoogleDrive ? R.id.gdriveToggleButton : R.id.yandexToggleButton);
    }

    /** Presses Login and completes the cloud's sign-in as the user would. */
    protected void signIn(CloudType cloud) {
        click(R.id.cloud_button_login_logout);
        // Dropbox finishes signing in when the activity resumes. Yandex opens a browser on its
        // authorize page and receives the token in a redirect intent. Google Drive needs nothing
        // after the click.
        if (cloud == CloudType.Dropbox) {
            rootController.pause().resume();
        } else if (cloud == CloudType.YandexDisk) {
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://oauth.yandex.ru/authorize"));
            rootController.newIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("galdatia://yandex#access_token=token-1&token_type=bearer&expires_in=3600")));
        }
        settle();
    }

    protected void login(CloudType cloud) {
        openCloud(cloud);
        if (!isConnected(cloud))
            signIn(cloud);
    }

    protected boolean isConnected(CloudType cloud) {
        // Both checks are needed because the activity may be connected to a different cloud than
        // the one asked about.
        return activity.getActualCloudGateway().getType() == cloud && activity.isConnected();
    }

    /** Enters the sum on the Expense page and chooses the menu item (save, or save and exit). */
    protected void saveExpense(String sum, int menuItem) {
        selectTab(activity, 0);
        ((EditText) view(R.id.edit_sum)).setText(sum);
        shadowOf(activity).clickMenuItem(menuItem);
        settle();
    }

    /** The device's data file goes back to an older state, as if the cloud copy had come from elsewhere. */
    protected void deviceFallsBehind(byte[] before) throws Exception {
        Files.write(dataFile().toPath(), before);
        // An hour old, so any cloud copy counts as newer; the reload makes the app read the
        // rolled-back content.
        dataFile().setLastModified(System.currentTimeMillis() - 3600_000);
        reloadDataFile(activity);
    }

    protected List<Double> expenses() throws Exception {
        List<Double> values = new ArrayList<>();
        // Reloads each time, so the list reflects the file on disk, not data cached in memory.
        for (AccountingRecord record : reloadDataFile(activity).getRecords(FlowType.Expense))
            values.add(record.getSumValue());
        return values;
    }

    protected boolean inSync(CloudType cloud) {
        try {
            // A cloud with no file gives null, which never equals the local bytes, so the result
            // is false rather than an error.
            return Arrays.equals(Files.readAllBytes(dataFile().toPath()), cloudCopy(cloud));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ServiceController<SyncService> service;

    /** Hands the service intents the app started to SyncService, as the system would. */
    protected void runServiceCommands() {
        Intent intent;
        // Robolectric removes each intent as it is returned, so the loop drains every pending
        // start.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(SyncService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    protected static boolean workerAlive() {
        // Finds the worker by scanning every thread's stack for a frame of a class named ending in
        // PeriodicalSyncWorker, so no reference to the worker is needed.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().endsWith("PeriodicalSyncWorker"))
                    return true;
        return false;
    }

    protected static File dataFile() {
        return new File(dataFileFolder(), "galdatia.xlsx");
    }

    /** The file in which the cloud's stand-in keeps the data file now, or null. */
    protected static File cloudFile(CloudType cloud) throws Exception {
        if (cloud == CloudType.YandexDisk) {
            File file = yandexServer.file("disk:/galdatia.xlsx");
            return file.isFile() ? file : null;
        }
        if (cloud == CloudType.Dropbox) {
            File newest = null;
            // Each Dropbox revision is a file named by a number under the folder given by
            // dropbox.stub.root.
            File[] revisions = new File(System.getProperty("dropbox.stub.root"), "%2Fgaldatia.xlsx").listFiles((d, n) -> n.matches("\\d+"));
            for (File revision : revisions == null ? new File[0] : revisions)
                if (newest == null || Long.parseLong(revision.getName()) > Long.parseLong(newest.getName()))
                    newest = revision;
            return newest;
        }
        // Google Drive files each have a .properties file beside them; the first whose title
        // matches, is not trashed and has its .data file is returned, in listing order.
        File[] sidecars = new File(System.getProperty("drive.stub.root")).listFiles((d, n) -> n.endsWith(".properties"));
        for (File sidecar : sidecars == null ? new File[0] : sidecars) {
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(sidecar)) {
                properties.load(in);
            }
            File data = new File(sidecar.getPath().replace(".properties", ".data"));
            if ("galdatia.xlsx".equals(properties.getProperty("title")) && !"true".equals(properties.getProperty("trashed")) && data.isFile())
                return data;
        }
        return null;
    }

    /** The data file as the cloud keeps it, or null. */
    protected static byte[] cloudCopy(CloudType cloud) throws Exception {
        File file = cloudFile(cloud);
        return file == null ? null : Files.readAllBytes(file.toPath());
    }
}
