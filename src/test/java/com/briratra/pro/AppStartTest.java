/*
 * Robolectric tests of a first start of ActivityRoot on a device with no data. The data file is
 * created in external storage with expense categories, and the action bar carries eight tabs in a
 * fixed order. A first-run dialog is shown, a Russian locale gives a Russian data file, and each
 * tab's page holds a filled view. Storage, servers and cleared static state come from AppTestBase.
 */
package com.briratra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.view.main.ActivityRoot;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartCreatesDataFileShowsTabsAndFirstRunMessage() throws Exception {
        ActivityRoot activity = startApp();

        File dataFile = new File(dataFileFolder(), "galdatia.xlsx");
        assertTrue(dataFile.isFile());
        DataFile data = DataFile.getInstance(activity);
        assertTrue(data.getExpenseCats().size() > 0);

        ActionBar bar = activity.getSupportActionBar();
        // Tab tags are the localized tab titles, checked in order against the string resources
        // named in titles.
        assertEquals(8, bar.getTabCount());
        String[] titles = {"tab_expense", "tab_profit", "tab_transfer", "tab_debt", "tab_history", "tab_dropbox", "tab_sms", "tab_reports"};
        for (int i = 0; i < titles.length; i++) {
            // getIdentifier finds the string by its resource name. It returns 0 for a missing
            // name, which makes getString throw.
            int id = activity.getResources().getIdentifier(titles[i], "string", activity.getPackageName());
            assertEquals(activity.getString(id), bar.getTabAt(i).getTag());
        }

        String message = dialogText(ShadowDialog.getLatestDialog());
        String expected = String.format(activity.getString(R.string.first_message), "");
        // Only the first 20 characters of the formatted message (fewer if it is shorter) must
        // appear in the dialog's text. The text around the empty format argument may therefore
        // differ.
        assertTrue(message, message.contains(expected.substring(0, Math.min(20, expected.length()))));
    }

    @Test
    @Config(qualifiers = "ru")
    public void firstStartInRussianMakesARussianDataFile() {
        ActivityRoot activity = startApp();
        assertTrue(new File(dataFileFolder(), "galdatia.xlsx").isFile());
        assertFalse(activity.isFinishing());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.buttonChangeCategory).isShown());
        assertEquals("ru", DataFile.getLanguage(activity));
    }

    @Test
    public void eachTabShowsItsPage() {
        ActivityRoot activity = startApp();
        // Each pair is a tab index and a view id that must be on that tab's page, either a list
        // with an adapter or a TextView with text.
        int[][] views = {
                {0, R.id.buttonChangeCategory}, {1, R.id.buttonChangeCategory}, {2, R.id.button_date},
                {3, R.id.textViewDebtSummary}, {4, R.id.history_button_date}, {5, R.id.cloud_hint},
                {6, R.id.smsList}, {7, R.id.detailedReportDateButton}};
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int[] tabAndView : views) {
            selectTab(activity, tabAndView[0]);
            assertEquals(tabAndView[0], pager.getCurrentItem());
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
            // is how the selected tab's page is found.
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tabAndView[0]);
            View view = page.getView().findViewById(tabAndView[1]);
            assertTrue("tab " + tabAndView[0], view != null);
            // A view that is not an AdapterView is cast to TextView, so every id here that is not
            // a list must name a TextView or the cast fails.
            assertTrue("tab " + tabAndView[0], view instanceof AdapterView ? ((AdapterView<?>) view).getAdapter() != null
                    : ((TextView) view).getText().length() > 0);
        }
    }
}
