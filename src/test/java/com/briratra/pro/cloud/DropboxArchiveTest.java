/*
 * Builds two Dropbox revisions by saving and syncing sums 1 and 2, ages them so they have distinct
 * times, then opens the archive. It restores an older entry with the neutral button and expects
 * the first saved bytes, opens the newest with the positive button and expects a viewer intent for
 * a copy in the data folder. It also reaches the archive from Settings' restore preference and
 * expects the same list.
 */
package com.briratra.pro.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.view.settings.SettingsActivity;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DropboxArchiveTest extends CloudTestBase {

    @Test
    public void archiveListsRestoresAndOpensRevisionsAlsoFromSettings() throws Exception {
        login(CloudType.Dropbox);
        List<byte[]> revisions = new ArrayList<>();
        for (String sum : new String[]{"1", "2"}) {
            selectTab(activity, 0);
            ((EditText) view(R.id.edit_sum)).setText(sum);
            shadowOf(activity).clickMenuItem(R.id.menu_save);
            selectTab(activity, 5);
            click(R.id.cloud_button_synch);
            // Inserted at the front, so index 0 ends up as the newest state and index 1 as the
            // first.
            revisions.add(0, Files.readAllBytes(dataFile().toPath()));
        }
        File folder = new File(System.getProperty("dropbox.stub.root"), "%2Fgaldatia.xlsx");
        // Revision 1 is made two hours old and revision 2 one hour old.
        new File(folder, "1").setLastModified(System.currentTimeMillis() - 7200_000);
        new File(folder, "2").setLastModified(System.currentTimeMillis() - 3600_000);

        click(R.id.buttonShowArchive);
        List<String> shown = items();
        assertEquals(2, shown.size());
        // Chooses the second entry, which the following check expects to restore the older
        // revision.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertArrayEquals(revisions.get(1), Files.readAllBytes(dataFile().toPath()));
        assertEquals(1, reloadDataFile(activity).getRecords(FlowType.Expense).size());

        click(R.id.buttonShowArchive);
        // No entry is chosen here; the check expects the newest revision to be opened.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        File copy = new File(open.getData().getPath());
        assertEquals(dataFileFolder(), copy.getParentFile());
        assertArrayEquals(revisions.get(0), Files.readAllBytes(copy.toPath()));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference restore = settings.findPreference("restore_from_backup");
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        settle();
        press(DialogInterface.BUTTON_NEUTRAL);
        // The list reached from Settings must match the one shown from the Cloud tab.
        assertEquals(shown, items());
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Settles because the button's work may run in AsyncTasks.
        settle();
    }

    private static List<String> items() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        // Reads the entries through the adapter, as strings.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add(list.getAdapter().getItem(i).toString());
        return items;
    }
}
