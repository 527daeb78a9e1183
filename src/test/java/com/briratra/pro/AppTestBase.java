/*
 * Each test runs setUpHost before anything else, and it must come before startApp. setUpHost
 * starts the servers and sets the system properties naming them and the stub folders. It then
 * mounts storage and clears static state by reflection. startApp builds ActivityRoot on that
 * state, and the other helpers switch tabs, reload the data file and gather the text shown in
 * views and dialogs.
 */
package com.briratra.pro;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratra.pro.model.data.backup.BackupDialogFactory;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.main.CloudGatewayActivity;
import com.briratra.pro.view.pager.TabActionBarActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;

import localserver.AppServer;
import localserver.YandexDiskServer;

/**
 * The host's part for every app test: external storage mounted, the replacement servers up and
 * the app pointed at them, the cloud stand-ins on fresh folders, and the app's static state
 * cleared, since Robolectric keeps one class loader across tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * These fields are static, so the servers made by the first test are reused by every later
     * test in the run.
     */
    protected static AppServer appServer;
    protected static YandexDiskServer yandexServer;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUpHost() throws Exception {
        startServers();
        // Each test gets new empty stub folders under its TemporaryFolder, which are removed when
        // the test ends.
        System.setProperty("dropbox.stub.root", temp.newFolder("dropbox").getPath());
        System.setProperty("drive.stub.root", temp.newFolder("drive").getPath());
        // External storage reports mounted, and dataFileFolder lies under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Class<?> type : new Class<?>[]{DataFile.class, StringHelper.class, TabActionBarActivity.class,
                CloudGatewayActivity.class, BackupDialogFactory.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static, non-final fields are reset: long to 0L, boolean to false and
                // everything else to null. A static field of another primitive type, such as int,
                // would make set throw, so the listed classes must hold none.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    // setAccessible lets private static fields be written.
                    field.setAccessible(true);
                    field.set(null, field.getType() == long.class ? (Object) 0L : field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    /** Starts the replacement servers once for the whole run and points the app at them. */
    public static void startServers() throws Exception {
        // The servers are made only on the first call. The properties are set on every call, so
        // they hold for each test whatever ran before it.
        if (appServer == null) {
            appServer = new AppServer();
            // The Yandex Disk server keeps its files in a temp folder made once per run, not per
            // test like the stub folders.
            yandexServer = new YandexDiskServer(Files.createTempDirectory("yandex-disk").toFile());
        }
        System.setProperty("app.server", appServer.getAddress());
        System.setProperty("yandex.disk.server", yandexServer.getAddress());
    }

    /**
     * startApp sets this, so it is null in a test that has not called startApp.
     */
    protected ActivityController<ActivityRoot> rootController;

    /** ActivityRoot created, started and resumed, with the main looper run to idle. */
    protected ActivityRoot startApp() {
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // idle that follows runs what those steps posted to the main looper.
        rootController = Robolectric.buildActivity(ActivityRoot.class).setup();
        idle();
        return rootController.get();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static void selectTab(ActivityRoot activity, int tab) {
        ActionBar bar = activity.getSupportActionBar();
        bar.selectTab(bar.getTabAt(tab));
        idle();
    }

    protected static File dataFileFolder() {
        return new File(Environment.getExternalStorageDirectory(), "galdatia");
    }

    /** The data file as it is on the device now, read anew. */
    protected static DataFile reloadDataFile(Context context) throws Exception {
        DataFile.reloadDataFile(context);
        return DataFile.getInstance(context);
    }

    /** The text of every TextView under the view, joined by new lines. */
    protected static String texts(View view) {
        // A TextView, including subclasses such as Button and EditText, ends the recursion with
        // its text and a new line. A ViewGroup adds its children's text in child order, and any
        // other view adds nothing. For example, a layout of a label "A" and a button "B" gives
        // "A\nB\n".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder result = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                result.append(texts(group.getChildAt(i)));
            }
        }
        return result.toString();
    }

    protected static String dialogText(Dialog dialog) {
        // The window's decor view holds the dialog's title, message, list and buttons, so all
        // their text is read.
        return texts(dialog.getWindow().getDecorView());
    }
}
