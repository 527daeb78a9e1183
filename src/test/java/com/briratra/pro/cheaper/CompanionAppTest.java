/*
 * Covers the extra Cheaper page and the two ways a companion package adds expenses: an activity
 * started with an action intent, and a content provider insert. The page appears only when the
 * data file is the shipped Russian template and the companion package is installed; otherwise the
 * app shows 8 tabs. Records added through either way are checked after the data file is reloaded.
 * The default locale in effect when each test begins is restored after it, because loading the
 * Russian file changes it.
 */
package com.briratra.pro.cheaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.cheaper.CheaperInterconnectionActivity;
import com.briratra.pro.model.cheaper.GaldatiaContentProvider;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.pro.view.main.ActivityRoot;
import com.galdatia.pro.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

public class CompanionAppTest extends AppTestBase {

    /** A Russian data file switches the default locale; the next tests get theirs back. */
    private final Locale locale = Locale.getDefault();

    /**
     * JUnit makes a new instance for each test, so the field holds the locale from the start of
     * this test.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The shipped Russian template as the data file. */
    private static void putRussianDataFile() throws Exception {
        // The file must be in place before startApp so that the app finds it at launch.
        dataFileFolder().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ru/galdatia.xlsx")) {
            Files.copy(in, new File(dataFileFolder(), "galdatia.xlsx").toPath());
        }
    }

    private static void installCompanion() {
        PackageInfo cheaper = new PackageInfo();
        cheaper.packageName = "com.cheaperapp";
        cheaper.applicationInfo = new android.content.pm.ApplicationInfo();
        cheaper.applicationInfo.packageName = "com.cheaperapp";
        // Registering the package with the shadow package manager makes it appear installed to the
        // app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cheaper);
    }

    private static void chooseInLatestDialog(int position) {
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The item view comes from the adapter, and the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void expensesFromTheCompanionGoToTheCheaperPageChoice() throws Exception {
        putRussianDataFile();
        installCompanion();
        ActivityRoot root = startApp();
        DataFile data = DataFile.getInstance(root);
        data.addAccount("Cash", 100);
        data.addAccount("Card", 50);
        data.save(root);
        // With both conditions met there is a ninth tab, at index 8, tagged with the Cheaper tab
        // title.
        assertEquals(9, root.getSupportActionBar().getTabCount());
        assertEquals(root.getString(R.string.tab_cheaper), root.getSupportActionBar().getTabAt(8).getTag());
        selectTab(root, 8);
        // The pager tags its fragments "android:switcher:" plus the pager id plus the position, so
        // this finds the page at position 8.
        View page = root.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":8").getView();
        page.findViewById(R.id.buttonChangeAccount).performClick();
        idle();
        // Position 1 is Card, the second account added, as the expense below confirms. Position 2
        // picks the third expense category.
        chooseInLatestDialog(1);
        page.findViewById(R.id.buttonChangeCategory).performClick();
        idle();
        chooseInLatestDialog(2);
        String category = data.getExpenseCats().get(2).getName();
        assertTrue(((Button) page.findViewById(R.id.buttonChangeCategory)).getText().toString().startsWith(category));

        // Only create is run. The expense is stored at that point with the account and category
        // chosen on the page.
        Robolectric.buildActivity(CheaperInterconnectionActivity.class, new Intent("com.briratra.ADD_EXPENSE")
                .putExtra("value", "12.5").putExtra("description", "milk")).create();
        List<AccountingRecord> expenses = reloadDataFile(root).getRecords(FlowType.Expense);
        assertEquals(1, expenses.size());
        assertEquals("12.50 Card " + category + " milk", describe(expenses.get(0)));

        ContentValues values = new ContentValues();
        values.put("value", "7");
        values.put("description", "tea");
        Robolectric.setupContentProvider(GaldatiaContentProvider.class, "com.briratra.DATA_PROVIDER");
        root.getContentResolver().insert(GaldatiaContentProvider.GaldatiaContentUri, values);
        expenses = reloadDataFile(root).getRecords(FlowType.Expense);
        assertEquals(2, expenses.size());
        // The provider's record does not take Card or the chosen category. It is stored on Cash
        // with the category shown here.
        assertEquals("7.00 Cash еда tea", describe(expenses.get(1)));

        page.findViewById(R.id.buttonDeletePage).performClick();
        idle();
        // Deleting the page removes its tab. A new start still shows 8 tabs, so the removal is
        // kept in storage.
        assertEquals(8, root.getSupportActionBar().getTabCount());
        assertEquals(8, startApp().getSupportActionBar().getTabCount());
    }

    @Test
    public void noCheaperPageWithoutTheCompanion() throws Exception {
        putRussianDataFile();
        // The Russian file alone is not enough, because no companion package is installed.
        assertEquals(8, startApp().getSupportActionBar().getTabCount());
    }

    @Test
    public void noCheaperPageForAnEnglishFile() {
        installCompanion();
        // The companion is installed, but the default data file is used rather than the Russian
        // one, so the page stays away.
        assertEquals(8, startApp().getSupportActionBar().getTabCount());
    }

    @Test
    public void otherCallsFromTheCompanionAddNothing() throws Exception {
        ActivityRoot root = startApp();
        Robolectric.buildActivity(CheaperInterconnectionActivity.class, new Intent("com.briratra.OTHER")
                .putExtra("value", "12.5")).create();
        ContentValues values = new ContentValues();
        values.put("value", "7");
        Robolectric.setupContentProvider(GaldatiaContentProvider.class, "com.briratra.DATA_PROVIDER");
        // An unknown intent action and a profit URI are both ignored, so no expense is saved.
        root.getContentResolver().insert(Uri.parse("content://com.briratra.DATA_PROVIDER/profit"), values);
        assertEquals(0, reloadDataFile(root).getRecords(FlowType.Expense).size());
    }

    private static String describe(AccountingRecord record) {
        // The cast to FlowRecord holds for the expense records passed in here, and the category's
        // display name is used.
        return record.getSum() + " " + record.getAccount() + " " + ((FlowRecord) record).getCategory().getDisplayName()
                + " " + record.getDescription();
    }
}
