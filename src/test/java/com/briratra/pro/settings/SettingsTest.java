/*
 * Tests the settings screen opened from the main activity's menu. They cover a password prompt on
 * every resume until the password is cleared, and the accounting-period and budget options
 * changing the category button on the Expense page. Also covered are backup restore, the auto-fill
 * count, the info dialogs, purchase entries hidden under a yearly subscription, the dark theme's
 * colour and the calendar date dialog. Entries are found by key in the list adapter and clicked
 * through the list view, and text goes into the latest alert dialog.
 */
package com.briratra.pro.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.settings.SettingsActivity;
import com.briratra.pro.view.share.ShareActivity;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

public class SettingsTest extends AppTestBase {

    private SettingsActivity openSettings(ActivityRoot root) {
        shadowOf(root).clickMenuItem(R.id.menu_settings);
        // Checks that the menu started SettingsActivity and builds the activity from that same
        // intent.
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Where the entry is in the settings list, or -1. */
    private static int position(PreferenceActivity activity, String key) {
        // Scans the list adapter rather than the preference tree, so only entries actually listed
        // count. Items that are not Preference objects are skipped.
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /** Touches the entry in the settings list, as the user does. */
    private static void click(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        int i = position(activity, key);
        // getView builds the row so that performItemClick has a view to pass, as a real touch
        // would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    private static View expensePage(ActivityRoot root) {
        // FragmentPagerAdapter tags follow android:switcher:<pager id>:<position>. Position 0 is
        // the Expense page.
        return root.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
    }

    private static void enter(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void passwordIsDemandedOnResumeUntilRemoved() {
        ActivityRoot root = startApp();
        click(openSettings(root), "password");
        // Sets the password to secret.
        enter("secret", AlertDialog.BUTTON_POSITIVE);
        rootController.pause().resume();
        idle();
        // A wrong entry gives a toast and leaves the prompt showing.
        enter("wrong", AlertDialog.BUTTON_POSITIVE);
        assertEquals(root.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        enter("secret", AlertDialog.BUTTON_POSITIVE);
        assertFalse(root.isFinishing());

        rootController.pause().resume();
        idle();
        // Cancelling the prompt finishes the activity.
        enter("", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(root.isFinishing());

        ActivityRoot second = startApp();
        // The password still applies to a new start, so the prompt is answered first.
        enter("secret", AlertDialog.BUTTON_POSITIVE);
        click(openSettings(second), "password");
        // An empty password removes it. The later resume opens no new dialog, so the latest one
        // stays the same.
        enter("", AlertDialog.BUTTON_POSITIVE);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        rootController.pause().resume();
        idle();
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void periodAndBudgetSettingsChangeTheCategoryShown() throws Exception {
        ActivityRoot root = startApp();
        DataFile data = DataFile.getInstance(root);
        Category food = data.getExpenseCats().get(0);
        // Budget 50 and one expense of 10 give the numbers in the button texts below.
        data.changeExpenseCatBudget(50, food);
        data.addExpense(Calendar.getInstance(), "10", food, "bread", "", new ArrayList<>());
        data.save(root);
        // Selects Food on the Expense page so its button shows this category.
        new State(root).setExpenseSelectedCategory(food);

        SettingsActivity settings = openSettings(root);
        click(settings, "accounting_period");
        // Period item 1 makes the button show the budget in brackets followed by the 10.00 spent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // The resume applies the changed setting to the Expense page.
        rootController.pause().resume();
        idle();
        Button category = (Button) expensePage(root).findViewById(R.id.buttonChangeCategory);
        assertEquals(food.getName() + ": (50.00) 10.00", category.getText().toString());

        // Turning the budget display off leaves only the amount spent.
        click(settings, "show_expense_categories_budget");
        rootController.pause().resume();
        idle();
        assertEquals(food.getName() + ": 10.00", category.getText().toString());

        click(settings, "accounting_period");
        // Period item 0 leaves only the category name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        rootController.pause().resume();
        idle();
        assertEquals(food.getName(), category.getText().toString());
    }

    @Test
    public void backupAutoFillInfoAndPurchaseEntries() throws Exception {
        ActivityRoot root = startApp();
        // The yearly subscription hides both purchase entries.
        new SettingsService(root).setYearlySubscription();
        File dataFile = new File(dataFileFolder(), "galdatia.xlsx");
        // A backup-named copy taken before the expense exists. The save below also backs up the
        // pre-expense file, so item 0 restores a file with no expenses.
        Files.copy(dataFile.toPath(), new File(dataFileFolder(), "galdatia20200101_101010.xlsx").toPath());
        DataFile data = DataFile.getInstance(root);
        data.addExpense(Calendar.getInstance(), "10", data.getExpenseCats().get(0), "bread", "", new ArrayList<>());
        data.save(root);

        SettingsActivity settings = openSettings(root);
        assertEquals(-1, position(settings, "buy_galdatia_pro"));
        assertEquals(-1, position(settings, "cancel_subscription"));

        click(settings, "restore_from_backup");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(root.getString(R.string.imported_from_backup), ShadowToast.getTextOfLatestToast());
        assertEquals(0, reloadDataFile(root).getRecords(FlowType.Expense).size());

        click(settings, "auto_fill_count");
        enter("5", AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, new SettingsService(root).getAutoFillCount());
        // The entry's title shows the stored count in brackets.
        assertEquals(root.getString(R.string.settings_auto_fill_count) + " (5)", settings.findPreference("auto_fill_count").getTitle());

        click(settings, "show_widget_info");
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(root.getString(R.string.settings_widget_info)));
        click(settings, "show_macros_info");
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(root.getString(R.string.macros)));
    }

    @Test
    public void darkThemeAndCalendarDialog() {
        ActivityRoot root = startApp();
        SettingsActivity settings = openSettings(root);
        // The red colour attribute under the default theme. Turning on the dark theme gives
        // activities built afterwards another value.
        assertEquals(0xFFC62828, redColor(settings));
        click(settings, "dark_theme");
        assertEquals(0xFFFF5252, redColor(Robolectric.buildActivity(ShareActivity.class).setup().get()));
        assertEquals(0xFFFF5252, redColor(startApp()));

        click(settings, "show_date_dialog_as_calendar");
        // Checks the stored setting, separately from how the dialog is shown.
        assertTrue(new SettingsService(root).showDateDialogAsCalendar());
        expensePage(root).findViewById(R.id.button_date).performClick();
        idle();
        // Android 15 shows the date dialog as a calendar already; the setting keeps it so.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(DatePicker.MODE_CALENDAR, dialog.getDatePicker().getMode());
    }

    @Test
    public void noBackupOrNoNumberChangesNothing() {
        ActivityRoot root = startApp();
        SettingsActivity settings = openSettings(root);
        click(settings, "restore_from_backup");
        // With no backup files, a toast naming the data folder is shown.
        assertEquals(String.format(root.getString(R.string.cannot_find_backup_files), dataFileFolder().getPath()),
                ShadowToast.getTextOfLatestToast());
        click(settings, "auto_fill_count");
        enter("", AlertDialog.BUTTON_POSITIVE);
        // An empty entry leaves the count at its default of 3.
        assertEquals(3, new SettingsService(root).getAutoFillCount());
    }

    private static int redColor(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true makes resolveAttribute follow references, so data holds the final colour
        // value.
        activity.getTheme().resolveAttribute(R.attr.red_color, value, true);
        return value.data;
    }
}
