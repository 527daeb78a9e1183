/*
 * Drives the debt page (page index 3) of the running app through its widgets and checks the
 * results in the debt sheet, the account balance, the summary line, the reminder alarm and its
 * notification. Most tests start the app and add a Cash account, then create debts with addDebt
 * through the borrow and lend toggles. The debts helper flattens the whole debt sheet into one
 * string, so a single assertion covers the type, subject, sum and account of every record. Widget
 * helpers such as click, type, select, menu and idle come from AccountingTestBase.
 */
package com.briratra.pro.accounting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.galdatia.pro.R;

import com.briratra.pro.view.main.ActivityRoot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

public class DebtTest extends AccountingTestBase {

    /**
     * Each record becomes "type subject sum account;" in the order the sheet returns them. The
     * expected strings below list the most recently added debt first.
     */
    private String debts() throws Exception {
        StringBuilder text = new StringBuilder();
        for (Debt debt : data().getDebtSheet().getAllRecords())
            text.append(debt.getDebtType()).append(' ').append(debt.getSubject()).append(' ')
                    .append(debt.getSum()).append(' ').append(debt.getAccount()).append(';');
        return text.toString();
    }

    @Test
    public void addBorrowedFromAContactAndLentToATypedSubject() throws Exception {
        activity = startApp();
        addAccount("Cash");
        View page = page(3).getView();
        click(page.findViewById(R.id.toggleButtonBorrow));
        type(page.findViewById(R.id.edit_sum), "100");
        select(page.findViewById(R.id.buttonChangeAccount), "Cash");
        menu(R.id.menu_save);
        // The sum and account are set but no subject, so saving is refused with a toast and
        // nothing is stored.
        assertEquals(activity.getString(R.string.debt_subject_not_set_error), ShadowToast.getTextOfLatestToast());

        // This is contact row 7 under the contacts URI. The cursor registered for it has only a
        // display-name column, which is the one the page reads after the pick.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(ContactsContract.Contacts.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"Ann Lee"}});
        shadowOf(activity.getContentResolver()).setCursor(contact, cursor);
        click(page.findViewById(R.id.buttonEditSubject));
        // Tapping the subject button must start a pick activity for a result. Its intent is taken
        // back so that the same intent can be answered.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning RESULT_OK with the contact URI as data, followed by idle, lets the page query
        // the fake cursor and write the display name into the subject field.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        idle();
        assertEquals("Ann Lee", text(page, R.id.editTextDebtSubject));
        menu(R.id.menu_save);

        addDebt(page, R.id.toggleButtonLend, "Bob", "30");
        // Borrowing 100 into Cash and lending 30 from it leaves 100 - 30 = 70 on the account,
        // which the next line checks.
        assertEquals("ILent Bob 30.00 Cash;IBorrowed Ann Lee 100.00 Cash;", debts());
        assertEquals("70.00", data().getAccountBal("Cash", true).toPlainString());
    }

    /** Adds a debt through the form the toggle opens, then goes back to the list. */
    private void addDebt(View page, int toggle, String subject, String sum) {
        click(page.findViewById(toggle));
        type(page.findViewById(R.id.editTextDebtSubject), subject);
        type(page.findViewById(R.id.edit_sum), sum);
        menu(R.id.menu_save);
        click(page.findViewById(toggle));
    }

    @Test
    public void listsWithSummaryRepayInPartAndInFullPostponeAndDelete() throws Exception {
        activity = startApp();
        addAccount("Cash");
        View page = page(3).getView();
        addDebt(page, R.id.toggleButtonBorrow, "Ann", "100");
        addDebt(page, R.id.toggleButtonLend, "Bob", "40");
        // The summary adds up the open debts of each kind: 100.00 borrowed against 40.00 lent.
        assertEquals("I borrowed: 100.00, I lent: 40.00", text(page, R.id.textViewDebtSummary));
        ListView borrowed = page.findViewById(R.id.listViewIBorrowed);

        // Choosing a borrowed row opens the repayment dialog. Repaying 30 of 100 keeps the same
        // record with 70 left.
        choose(borrowed, "Ann");
        ((EditText) dialog().findViewById(R.id.editTextSum)).setText("30");
        click(dialog().findViewById(R.id.buttonOk));
        assertEquals("ILent Bob 40.00 Cash;IBorrowed Ann 70.00 Cash;", debts());
        // This time the sum field is left as it is. The record turns into Paid with its remaining
        // 70, so the borrowed total drops to 0.00.
        choose(borrowed, "Ann");
        click(dialog().findViewById(R.id.buttonOk));
        assertEquals("ILent Bob 40.00 Cash;Paid Ann 70.00 Cash;", debts());
        assertEquals("I borrowed: 0.00, I lent: 40.00", text(page, R.id.textViewDebtSummary));

        ListView lent = page.findViewById(R.id.listViewILent);
        choose(lent, "Bob");
        // Calendar months are zero-based, so (2040, 1, 3) is 3 February 2040. The check reads the
        // same three fields back from the due date.
        pickDate(dialog().findViewById(R.id.buttonPostpone), 2040, 1, 3);
        // Record 0 is the lent debt, because the newest debt comes first.
        Calendar due = data().getDebtSheet().getAllRecords().get(0).getPaymentDate();
        assertEquals("2040 1 3", due.get(Calendar.YEAR) + " " + due.get(Calendar.MONTH) + " " + due.get(Calendar.DAY_OF_MONTH));
        choose(lent, "Bob");
        click(dialog().findViewById(R.id.buttonDelete));
        assertEquals("Paid Ann 70.00 Cash;", debts());
        assertEquals(0, lent.getCount());
        // Cash got 100 from the loan, then lost the 40 lent and 30 + 70 repaid: 100 - 40 - 100 =
        // -40. Deleting the lent debt leaves that -40 unchanged.
        assertEquals("-40.00", data().getAccountBal("Cash", true).toPlainString());
    }

    @Test
    public void dailyReminderNotifiesAndOpensTheRepayDialog() throws Exception {
        activity = startApp();
        // No account is added in this test, so the debt is saved without one.
        addDebt(page(3).getView(), R.id.toggleButtonLend, "Ann", "25");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Firing the first scheduled alarm's PendingIntent by hand runs the reminder without
        // waiting for its time. idle lets it post the notification.
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Debt 25.00 Ann", shadowOf(notification).getContentText());

        // The notification's content intent is replayed in a fresh ActivityRoot after the old one
        // is torn down, as a tap on the notification would do.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        rootController.pause().stop().destroy();
        activity = Robolectric.buildActivity(ActivityRoot.class, open).setup().get();
        idle();
        // Navigation index 3 is the debt page, and the repayment dialog is already open for the
        // debt that was reminded.
        assertEquals(3, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("Ann", ((TextView) dialog().findViewById(R.id.textViewSubject)).getText().toString());
    }

    @Test
    public void aSecondDebtsReminderNamesTheSecondDebt() throws Exception {
        activity = startApp();
        addDebt(page(3).getView(), R.id.toggleButtonBorrow, "Ann", "200");
        addDebt(page(3).getView(), R.id.toggleButtonLend, "Bob", "45.50");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // A borrowed debt and a lent debt are both saved. The first notification must name the
        // lent 45.50 debt, which was added second.
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Debt 45.50 Bob", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void aRepaymentWithADecimalCommaIsKept() throws Exception {
        activity = startApp();
        addAccount("Cash");
        View page = page(3).getView();
        addDebt(page, R.id.toggleButtonBorrow, "Ann", "100");
        choose(page.findViewById(R.id.listViewIBorrowed), "Ann");
        ((EditText) dialog().findViewById(R.id.editTextSum)).setText("12,5");
        // The comma is read as the decimal separator: 100 - 12.5 leaves 87.50 on the debt.
        click(dialog().findViewById(R.id.buttonOk));
        assertEquals("IBorrowed Ann 87.50 Cash;", debts());
    }
}
