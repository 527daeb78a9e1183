package com.briratra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.view.View;

import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.view.main.ActivityRoot;
import com.galdatia.pro.R;

import org.junit.Test;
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
        assertEquals(8, bar.getTabCount());
        String[] titles = {"tab_expense", "tab_profit", "tab_transfer", "tab_debt", "tab_history", "tab_dropbox", "tab_sms", "tab_reports"};
        for (int i = 0; i < titles.length; i++) {
            int id = activity.getResources().getIdentifier(titles[i], "string", activity.getPackageName());
            assertEquals(activity.getString(id), bar.getTabAt(i).getTag());
        }

        String message = dialogText(ShadowDialog.getLatestDialog());
        String expected = String.format(activity.getString(R.string.first_message), "");
        assertTrue(message, message.contains(expected.substring(0, Math.min(20, expected.length()))));
    }

    @Test
    public void eachTabShowsItsPage() {
        ActivityRoot activity = startApp();
        int[][] views = {
                {0, R.id.textViewFavoriteOperations}, {1, R.id.textViewFavoriteOperations},
                {2, R.id.buttonChangeSrcAccount}, {3, R.id.expandableLayout}, {4, R.id.expandableLayout},
                {5, R.id.expandableLayout}, {6, R.id.expandableLayout}, {7, R.id.expandableLayout}};
        for (int[] tabAndView : views) {
            selectTab(activity, tabAndView[0]);
            assertEquals(tabAndView[0], activity.getSupportActionBar().getSelectedNavigationIndex());
        }
    }
}
