/*
 * Shows the SMS tab, at tab index 6, with two templates in the data file and checks the rows it
 * lists. It then deletes the second template through that row's context menu and checks both the
 * list and the saved data file.
 */
package com.briratra.pro.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.view.main.ActivityRoot;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The SMS tab lists the templates; one is deleted from its context menu. */
public class SmsPageTest extends SmsTestBase {

    @Test
    public void templateListAndDeleteFromContextMenu() throws Exception {
        dataFileWith(template(FlowType.Expense, "900", fix("Paid ") + "<-- sum -->" + fix(" USD"), "Cash", null, null),
                template(FlowType.Profit, "7000", fix("Salary ") + "<-- sum -->", "Cash", null, null));
        ActivityRoot activity = startApp();
        selectTab(activity, 6);
        ListView list = pageView(activity, 6).findViewById(R.id.smsList);
        // The list is given a size so that it creates the row views texts reads.
        list.layout(0, 0, 480, 800);
        // Each template shows as its type, its sender and the word bank.
        assertEquals("Expense\n900\nbank\nProfit\n7000\nbank\n", texts(list));

        // Child 1 is the second row, the profit template from sender 7000.
        list.showContextMenuForChild(list.getChildAt(1));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        idle();

        // The list is laid out again so that its rows reflect the adapter after the delete.
        list.layout(0, 0, 480, 800);
        assertEquals("Expense\n900\nbank\n", texts(list));
        List<DataSmsTemplate> templates = reloadDataFile(activity).getTemplates();
        assertEquals(1, templates.size());
        assertEquals("900", templates.get(0).getSender());
    }
}
