/*
 * Robolectric tests that drive the app through its UI and then check the data folder on disk: an
 * expense is saved through the menu, restore is started from the settings preference, and a backup
 * is picked from the list dialog. Backups are found by file-name pattern and sorted by name, which
 * for these timestamped names is oldest first. Each test calls startApp first, so the activity
 * field is set before the helpers that read it run.
 */
package com.briratra.pro.data.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.pager.pages.accounting.flow.ExpensePage;
import com.briratra.pro.view.settings.SettingsActivity;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** A backup before each save, and restoring one from settings or when the data file can't be opened. */
public class BackupJobTest extends AppTestBase {
    private ActivityRoot activity;
    private final File dataFile = new File(dataFileFolder(), "galdatia.xlsx");

    /**
     * Puts the sum into every ExpensePage among the activity's fragments, clicks save, then calls
     * idle() so the caller sees the state after the save.
     */
    private void saveExpense(String sum) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (page instanceof ExpensePage)
                ((EditText) page.getView().findViewById(R.id.edit_sum)).setText(sum);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
    }

    private static File[] backups() {
        // The pattern keeps only "galdatia" plus 8 digits, an underscore and 6 digits, so the data
        // file itself and files like other20200101_000000.xlsx are left out.
        File[] files = dataFileFolder().listFiles((folder, name) -> name.matches("galdatia\\d{8}_\\d{6}\\.xlsx"));
        // All names share a prefix and fixed-width timestamp, so name order is time order:
        // 20200101 sorts before 20200104.
        Arrays.sort(files);
        return files;
    }

    /** One-byte backups dated January 1st, 2nd and so on, each a day newer than the one before. */
    private static void writeOldBackups(int days) throws Exception {
        for (int day = 1; day <= days; day++) {
            File old = new File(dataFileFolder(), String.format("galdatia202001%02d_000000.xlsx", day));
            Files.write(old.toPath(), new byte[1]);
            // Each file is set 86_400_000 ms (one day) newer than the one before, so name order
            // and modification-time order agree.
            old.setLastModified(1_577_836_800_000L + day * 86_400_000L);
        }
    }

    private int expenses() throws Exception {
        return DataFile.getInstance(activity).getRecords(FlowType.Expense).size();
    }

    private static String[] items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        String[] items = new String[list.getCount()];
        for (int i = 0; i < items.length; i++)
            items[i] = list.getItemAtPosition(i).toString();
        return items;
    }

    private static void restoreFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference restore = settings.findPreference("restore_from_backup");
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        idle();
    }

    @Test
    public void eachSaveMakesABackupAndSettingsOffersThemNewestFirstAndRestoresTheChosenOne() throws Exception {
        activity = startApp();
        restoreFromSettings();
        assertEquals(activity.getString(R.string.cannot_find_backup_files, dataFileFolder().getPath()),
                ShadowToast.getTextOfLatestToast());

        // Snapshot taken before the first save; the backup must equal it, so the backup holds the
        // file as it was before the save wrote to it.
        byte[] noExpenses = Files.readAllBytes(dataFile.toPath());
        saveExpense("12.5");
        assertEquals(1, backups().length);
        assertArrayEquals(noExpenses, Files.readAllBytes(backups()[0].toPath()));
        // The first backup is renamed to an early timestamp and made an hour older, so the next
        // save's backup is newer by both name and time.
        File older = new File(dataFileFolder(), "galdatia20200101_000000.xlsx");
        backups()[0].renameTo(older);
        older.setLastModified(older.lastModified() - 3_600_000);
        saveExpense("7");
        assertEquals(2, expenses());
        // After the sort the renamed file is first, so index 1 is the backup of the second save.
        File newer = backups()[1];

        restoreFromSettings();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists newest first, the reverse of backups().
        assertArrayEquals(new String[]{newer.getName(), older.getName()}, items(dialog));
        // Position 1 is the older backup, the snapshot with no expenses, so the restored file
        // equals noExpenses and a reload finds 0 records.
        shadowOf(dialog.getListView()).performItemClick(1);
        idle();

        assertEquals(activity.getString(R.string.imported_from_backup), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(noExpenses, Files.readAllBytes(dataFile.toPath()));
        assertEquals(0, reloadDataFile(activity).getRecords(FlowType.Expense).size());
    }

    @Test
    public void aDataFileThatCannotBeOpenedOffersTheBackupsAndRestoresTheChosenOne() throws Exception {
        activity = startApp();
        saveExpense("12.5");
        File backup = backups()[0];
        // The file is overwritten with bytes that are not a workbook and given a later
        // modification time, so the pause and resume lead to the backup-choice dialog.
        Files.write(dataFile.toPath(), "not a workbook".getBytes());
        dataFile.setLastModified(dataFile.lastModified() + 120_000);
        rootController.pause().resume();
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains(activity.getString(R.string.choose_backup)));
        assertArrayEquals(new String[]{backup.getName()}, items(dialog));
        shadowOf(dialog.getListView()).performItemClick(0);
        idle();

        assertEquals(activity.getString(R.string.imported_from_backup), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(dataFile.toPath()));
        // The only backup predates the first save, so restoring it leaves no expenses.
        assertEquals(0, expenses());
    }

    @Test
    public void aBackupThatCannotBeReadIsReportedAsNotRestored() throws Exception {
        activity = startApp();
        saveExpense("12.5");
        byte[] saved = Files.readAllBytes(dataFile.toPath());
        restoreFromSettings();
        // The backup is deleted after the dialog lists it but before the click, so the chosen
        // entry cannot be read and the data file must stay as saved.
        backups()[0].delete();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle();

        assertEquals(activity.getString(R.string.cannot_import_from_backup), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(saved, Files.readAllBytes(dataFile.toPath()));
    }

    @Test
    public void onlyTheTenNewestBackupsOfTheDataFileAreKept() throws Exception {
        activity = startApp();
        // A file with another prefix must survive pruning.
        File other = new File(dataFileFolder(), "other20200101_000000.xlsx");
        Files.write(other.toPath(), new byte[1]);
        writeOldBackups(12);
        saveExpense("1");

        File[] kept = backups();
        // There are 12 old backups plus 1 new, 13 in all; keeping 10 drops days 1 to 3, so day 4
        // is the oldest left.
        assertEquals(10, kept.length);
        assertEquals("galdatia20200104_000000.xlsx", kept[0].getName());
        assertTrue(other.exists());
    }

    @Test
    public void aBackupThatCannotBeCopiedIsDroppedAndKeepsTheOlderOnes() throws Exception {
        activity = startApp();
        writeOldBackups(10);
        // With the data file gone the copy fails; all ten old backups stay, day 1 included, so
        // none was pruned for a backup that was never made.
        dataFile.delete();
        saveExpense("1");

        File[] kept = backups();
        assertEquals(10, kept.length);
        assertEquals("galdatia20200101_000000.xlsx", kept[0].getName());
    }
}
