/*
 * Tests the data file through the app: the first run copies the template, an outside edit is
 * picked up on resume, and the dialog behind the Expense page's data-file link adds, renames,
 * chooses and opens files. startWithOneExpense saves one expense in galdatia.xlsx and finds the
 * link on ExpensePage. enterName drives the dialog's add (neutral) or rename (positive) button
 * through the name dialog. choose clicks a listed file, and expenses counts the records of
 * whichever file DataFile.getInstance serves now. A name dialog still showing after OK means the
 * name was refused.
 */
package com.briratra.pro.data;

import static com.briratra.pro.data.Workbooks.template;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.settings.DataFileSettings;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.pager.pages.accounting.flow.ExpensePage;
import com.briratra.pro.view.settings.SettingsActivity;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

/** The data file: created on first run, reloaded when changed outside, and the data-file dialog. */
public class DataFileJobTest extends AppTestBase {
    private ActivityRoot activity;
    private TextView link;

    private static File file(String name) {
        return new File(dataFileFolder(), name);
    }

    /** Starts the app with one expense saved in galdatia.xlsx; link is the expense page's data-file link. */
    private void startWithOneExpense() throws Exception {
        activity = startApp();
        DataFile data = DataFile.getInstance(activity);
        data.addExpense(Calendar.getInstance(), "5", data.getExpenseCats(AccountingPeriod.No).get(0), "tea", "",
                new ArrayList<AdditionalFieldValue>());
        // Saving here gives galdatia.xlsx one expense, which sets it apart from files made from
        // the template.
        data.save(activity);
        // The link is found by scanning the fragments for ExpensePage; it stays null if no such
        // page is attached.
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (page instanceof ExpensePage)
                link = page.getView().findViewById(R.id.textViewOpenDataFile);
    }

    private static int expenses() throws Exception {
        // Uses the application context, so it counts the current file's records whichever activity
        // is in front.
        return DataFile.getInstance(RuntimeEnvironment.getApplication()).getRecords(FlowType.Expense).size();
    }

    private AlertDialog openDataFileDialog() {
        link.performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, String fileName) {
        ListView list = dialog.getListView();
        // Clicks every row whose text equals the name; with no match nothing is clicked.
        for (int i = 0; i < list.getCount(); i++)
            if (fileName.equals(list.getItemAtPosition(i)))
                shadowOf(list).performItemClick(i);
        idle();
    }

    /** Presses one of the data-file dialog's buttons, types the name and presses OK; returns the name dialog. */
    private AlertDialog enterName(int button, String name) {
        AlertDialog dialog = openDataFileDialog();
        dialog.getButton(button).performClick();
        idle();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return nameDialog;
    }

    @Test
    public void firstRunCopiesTheTemplateAndAnOutsideChangeIsReloadedOnResume() throws Exception {
        activity = startApp();
        File dataFile = file("galdatia.xlsx");
        // A fresh install writes the template byte for byte and holds no expenses.
        assertArrayEquals(template(), Files.readAllBytes(dataFile.toPath()));
        assertEquals(0, expenses());

        // Adds a second row with a number in A, 7.25 in B, Food in C and outside in E, as an
        // outside editor would.
        Workbooks.rewrite(dataFile, "xl/worksheets/sheet1.xml", xml -> xml.replace("</row></sheetData>",
                "</row><row r=\"2\"><c r=\"A2\"><v>45351</v></c><c r=\"B2\"><v>7.25</v></c>"
                        + "<c r=\"C2\" t=\"str\"><v>Food</v></c><c r=\"E2\" t=\"str\"><v>outside</v></c></row></sheetData>"));
        // Pausing and resuming is what makes the app notice the changed file.
        rootController.pause().resume();
        idle();

        assertEquals(1, expenses());
        assertEquals("outside", DataFile.getInstance(activity).getRecords(FlowType.Expense).get(0).getDescription());
    }

    @Test
    public void dataFileDialogAddsRenamesAndChoosesFiles() throws Exception {
        startWithOneExpense();
        assertEquals("galdatia.xlsx", link.getText().toString());

        // Neutral adds a new file from the template and switches to it, so the count drops to 0.
        assertFalse(enterName(DialogInterface.BUTTON_NEUTRAL, "second.xlsx").isShowing());
        assertArrayEquals(template(), Files.readAllBytes(file("second.xlsx").toPath()));
        assertEquals("second.xlsx", link.getText().toString());
        assertEquals(0, expenses());

        // Positive renames the current file; the old name must disappear.
        assertFalse(enterName(DialogInterface.BUTTON_POSITIVE, "renamed.xlsx").isShowing());
        assertFalse(file("second.xlsx").exists());
        assertTrue(file("renamed.xlsx").exists());
        assertEquals("renamed.xlsx", link.getText().toString());

        // Switching back to galdatia.xlsx brings its one expense back.
        choose(openDataFileDialog(), "galdatia.xlsx");
        assertEquals("galdatia.xlsx", link.getText().toString());
        assertEquals(1, expenses());
    }

    @Test
    public void dataFileDialogRefusesWrongExtensionExistingNameAndTempOrBackupNames() throws Exception {
        startWithOneExpense();
        // Each pair is a typed name and the string resource expected in the toast: a wrong
        // extension, an existing name, and two names shaped like date and time stamps.
        String[][] refused = {{"notes.txt", "data_file_wrong_extension"}, {"galdatia.xlsx", "data_file_name_already_exists"},
                {"galdatia20240101_120000.xlsx", "data_file_dangerous_name"},
                {"Mon, 01 Jan 2024 10:00:00 +0000.xlsx", "data_file_dangerous_name"}};
        for (String[] nameAndMessage : refused) {
            assertTrue(enterName(DialogInterface.BUTTON_NEUTRAL, nameAndMessage[0]).isShowing());
            // Looked up by resource name, so the table can hold names instead of ids.
            int message = activity.getResources().getIdentifier(nameAndMessage[1], "string", activity.getPackageName());
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        }
        // Nothing was created: the folder still holds only the original file.
        assertArrayEquals(new String[]{"galdatia.xlsx"}, dataFileFolder().list());
        assertEquals("galdatia.xlsx", link.getText().toString());
    }

    @Test
    public void openOutsideStartsAViewerOrSaysThatNoneCan() throws Exception {
        startWithOneExpense();
        // Negative opens the file outside the app, with a file URI and the xlsx MIME type.
        openDataFileDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(file("galdatia.xlsx")), viewer.getData());
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", viewer.getType());

        // Robolectric now resolves started activities, and none handles the viewer intent, so the
        // app must show its failure dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openDataFileDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(activity.getString(R.string.xlsxOpen_fail_message)));
    }

    @Test
    public void macrosInfoLinkOpensTheDataFileDialogToChooseAFile() throws Exception {
        startWithOneExpense();
        // A template copy, so choosing it gives 0 expenses.
        Files.write(file("other.xlsx").toPath(), template());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference macros = settings.findPreference("show_macros_info");
        macros.getOnPreferenceClickListener().onPreferenceClick(macros);
        idle();

        // This link in the macros info dialog opens the data-file dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewMacros2).performClick();
        idle();
        choose((AlertDialog) ShadowDialog.getLatestDialog(), "other.xlsx");

        assertEquals(0, expenses());
        // The choice is stored as the file's full path.
        assertEquals(file("other.xlsx").getPath(), new DataFileSettings(settings).getDataFileFullPath());
    }
}
