/*
 * Seeds the inbox with bank and non-bank SMS and adds templates without accounts to the data file
 * after startup. It then resets the first-run preferences and runs the first-run step directly
 * through StateEventsHandler. The positive answer to the question dialog must import every
 * matching SMS, create one account per sender with its balance, record each SMS with its own date,
 * and fill in the template's account.
 */
package com.briratra.pro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.view.StateEventsHandler;
import com.briratra.pro.view.main.ActivityRoot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * On the first run with bank SMS in the inbox, SmsCheckDialog imports them all. The English
 * template workbook carries no bank templates, so the first start itself shows the first-run message;
 * the data file then gets sender templates without accounts (as built-in ones have) and the first-run
 * step that ActivityRoot.onCreate takes is run again on a fresh first-run state.
 */
public class SmsCheckTest extends SmsTestBase {

    @Test
    public void firstRunImportsAllBankSmsIntoAnAccountPerSender() throws Exception {
        // Senders 900 and 7000 get templates below, while the 8000 code message matches none and
        // must not appear; the times are days of January from SmsHandleTest.day.
        inboxHolds(new Object[]{"900", "Purchase 100.00 USD at SHOP. Balance: 900.00 USD", SmsHandleTest.day(10)},
                new Object[]{"900", "Purchase 50.00 USD at CAFE. Balance: 840.00 USD", SmsHandleTest.day(12)},
                new Object[]{"7000", "Salary 5000.00 USD", SmsHandleTest.day(11)},
                new Object[]{"8000", "Code 1234", SmsHandleTest.day(13)});
        ActivityRoot root = startApp();
        DataFile file = DataFile.getInstance(root);
        // No account is given here (the null where other tests pass Visa), so the import has to
        // create the accounts itself.
        file.addTemplate(template(FlowType.Expense, "900", SmsReceivedTest.PURCHASE, null, null, null));
        file.addTemplate(template(FlowType.Profit, "7000", fix("Salary ") + "<-- sum -->" + fix(" USD"), null, null, null));
        // Saved before the first-run step so that the step reads these templates.
        file.save(root);
        // Removing runned and setting need_to_show_first_run_dialog puts the preferences back into
        // a first-run state after startApp has already passed it.
        root.getSharedPreferences("galdatia_private", Context.MODE_PRIVATE).edit().remove("runned")
                .putBoolean("need_to_show_first_run_dialog", true).commit();

        // A new State is built so that it reads the preferences just reset.
        new StateEventsHandler(new State(root), root.getSupportFragmentManager(), root).doNeededOnFirstRun();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText(ask).contains("Check all SMS messages on the phone against your templates"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Card 900 shows 840.00 and Card 7000 shows 0.00 in this dialog, though the data file
        // later reports 5000 for Card 7000.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("These accounts were created from SMS messages:\n"
                + "Card 900, Current balance: 840.00\nCard 7000, Current balance: 0.00\n"));

        DataFile data = reloadDataFile(root);
        assertEquals(Arrays.asList("Card 900", "Card 7000"), data.getAccountNames());
        // 840 is the balance text of the day-12 SMS from 900, the newest one.
        assertEquals(840.0, data.getAccountBal("Card 900", true).doubleValue(), 0.001);
        assertEquals(5000.0, data.getAccountBal("Card 7000", true).doubleValue(), 0.001);
        StringBuilder recorded = new StringBuilder();
        SimpleDateFormat date = new SimpleDateFormat("dd.MM");
        for (FlowType type : new FlowType[]{FlowType.Expense, FlowType.Profit})
            for (AccountingRecord record : data.getRecords(type))
                recorded.append(record.getSum()).append(' ').append(record.getAccount()).append(' ')
                        .append(date.format(record.getDate().getTime())).append('\n');
        // Expense records come before profit ones, and the day-10 purchase precedes the day-12
        // one; the 8000 code message is absent.
        assertEquals("100.00 Card 900 10.01\n50.00 Card 900 12.01\n5000.00 Card 7000 11.01\n", recorded.toString());
        // The first template now carries the account created for its sender.
        assertEquals("Card 900", data.getTemplates().get(0).getAccount());
    }
}
