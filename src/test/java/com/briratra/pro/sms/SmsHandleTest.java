/*
 * Opens the SMS handling screen from the SMS tab, ticks two inbox messages from a sender that has
 * a purchase template, and records them with the handle button. day() fixes SMS times to noon on
 * days of January 2024, so record dates can be compared; other SMS tests reuse it.
 */
package com.briratra.pro.sms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.view.sms.SmsHandleActivity;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

/** The SMS chosen in SmsHandleActivity are recorded with their own dates. */
public class SmsHandleTest extends SmsTestBase {

    /**
     * Month 0 is January in GregorianCalendar, and noon keeps the date unchanged under any
     * time-zone shift of less than twelve hours.
     */
    static long day(int day) {
        return new GregorianCalendar(2024, 0, day, 12, 0).getTimeInMillis();
    }

    @Test
    public void chosenSmsAreRecordedWithTheirDatesAndTheNewestBalance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        visaWith(template(FlowType.Expense, "900", SmsReceivedTest.PURCHASE, "Visa", null, null));
        inboxHolds(new Object[]{"900", "Purchase 100.00 USD at SHOP. Balance: 900.00 USD", day(10)},
                new Object[]{"900", "Purchase 50.00 USD at CAFE. Balance: 840.00 USD", day(12)},
                new Object[]{"900", "Code 1234", day(14)});
        Activity activity = openFromSmsTab(R.id.buttonHandleSms, SmsHandleActivity.class);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.smsExpandableList);
        list.expandGroup(0);
        layout(list);
        activity.findViewById(R.id.buttonHandleSelectedSms).performClick();
        // Pressing the button with nothing ticked only shows this toast.
        assertEquals("No SMS is selected.", ShadowToast.getTextOfLatestToast());

        // Rows 2 and 3 are the two purchases: row 0 is the 900 group header and row 1 is the newer
        // code message of day 14.
        list.getChildAt(2).findViewById(R.id.checkBox).performClick();
        list.getChildAt(3).findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.buttonHandleSelectedSms).performClick();

        List<AccountingRecord> expenses = records(FlowType.Expense);
        SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
        StringBuilder recorded = new StringBuilder();
        for (AccountingRecord record : expenses)
            recorded.append(record.getSum()).append(' ').append(record.getDescription()).append(' ')
                    .append(date.format(record.getDate().getTime())).append('\n');
        // The chosen SMS are recorded with their own dates, the day-12 one first. The third line
        // is dated today and has an empty description, so it does not come from the chosen SMS.
        assertEquals("50.00 CAFE 12.01.2024\n100.00 SHOP 10.01.2024\n10.00  " + date.format(new java.util.Date()) + "\n", recorded.toString());
        // 840 is the balance in the newer chosen SMS, the one from day 12, not the 900 of day 10.
        assertEquals(840.0, reloadDataFile(app).getAccountBal("Visa", true).doubleValue(), 0.001);
        layout(list);
        // After handling, the list is laid out again and the checkboxes come back unticked.
        assertEquals(false, ((CheckBox) list.getChildAt(2).findViewById(R.id.checkBox)).isChecked());
    }
}
