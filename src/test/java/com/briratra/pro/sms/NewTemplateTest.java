/*
 * Builds SMS templates in the template editor the way a user does: a stretch of the SMS text is
 * selected, a block button is pressed for it, the template is saved, and a new SMS from the same
 * sender is fed through receiveSms to see the record it makes. The first test starts from the SMS
 * list and checks the save refusal before any sum is marked. It also picks a category in a dialog
 * and checks the saved template's fields and body. The second test hands the editor an Sms
 * directly, switches the type spinner, and checks the profit record and the account balance.
 */
package com.briratra.pro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.view.sms.ActivitySmsList;
import com.briratra.pro.view.sms.template.ActivityNewTemplate;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** A new template made from an inbox SMS, then matching that sender's next SMS. */
public class NewTemplateTest extends SmsTestBase {
    /**
     * Bank-style SMS shared by the inbox and the editor; its sum, place and balance are the parts
     * marked below.
     */
    static final String SMS = "Card *1234: Purchase 120.50 USD at SHOP. Balance: 850.00 USD";

    @Test
    public void newTemplateFromAnInboxSmsMatchesTheSendersNextSms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        visaWith();
        // Each array is a sender, a body and a time in milliseconds; two messages come from sender
        // 900 and one from 7000.
        inboxHolds(new Object[]{"900", SMS, 1000L}, new Object[]{"7000", "Salary 5000", 2000L}, new Object[]{"900", "Code 1234", 3000L});
        Activity smsList = openFromSmsTab(R.id.sms_button_new_template, ActivitySmsList.class);
        ExpandableListView list = (ExpandableListView) smsList.findViewById(R.id.smsExpandableList);
        list.expandGroup(0);
        list.expandGroup(1);
        layout(list);
        // Groups follow senders, and within sender 900 the newer message comes first: the code at
        // time 3000 precedes the purchase at 1000.
        assertEquals("900\nCode 1234\n" + SMS + "\n7000\nSalary 5000\n", texts(list));
        // Flat position 2 is the purchase SMS, because 0 is the 900 header and 1 the code message.
        // Choosing it must finish the list and start the editor.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(smsList.isFinishing());

        // The editor is built from the intent the list started, so it receives the chosen SMS.
        Activity editor = Robolectric.buildActivity(ActivityNewTemplate.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(SMS, ((EditText) editor.findViewById(R.id.text_sms)).getText().toString());
        mark(editor, "Purchase ", R.id.button_fix);
        // Saving with only fixed text marked is refused with the toast for a missing sum, and the
        // editor stays open for more marking.
        editor.findViewById(R.id.button_save).performClick();
        assertEquals("Mark the sum in the template.", ShadowToast.getTextOfLatestToast());
        mark(editor, "120.50", R.id.button_summ);
        mark(editor, " USD at ", R.id.button_fix);
        mark(editor, "SHOP", R.id.button_place);
        mark(editor, ". Balance: ", R.id.button_fix);
        mark(editor, "850.00", R.id.buttonBalance);
        mark(editor, " USD", R.id.button_fix);
        // The source account spinner must already show Visa without the user touching it.
        assertEquals("Visa", ((Spinner) editor.findViewById(R.id.spinner_account_src)).getSelectedItem());
        editor.findViewById(R.id.buttonChangeCategory).performClick();
        // idle runs before the latest dialog is read, so the category dialog opened by the click
        // is the one found.
        idle();
        Dialog categories = ShadowDialog.getLatestDialog();
        // The dialog's custom view holds the category list as its first child.
        ExpandableListView categoryList = (ExpandableListView) ((ViewGroup) categories.findViewById(android.R.id.custom)).getChildAt(0);
        layout(categoryList);
        // Row 0 is the category the saved template must carry, Food in the assertion below.
        categoryList.performItemClick(categoryList.getChildAt(0), 0, 0);
        ((EditText) editor.findViewById(R.id.edit_name)).setText("Shop");
        editor.findViewById(R.id.button_save).performClick();
        assertTrue(editor.isFinishing());

        // Reloading reads back what save wrote, so the checks see the stored template rather than
        // the editor's state.
        DataSmsTemplate saved = reloadDataFile(app).getTemplates().get(0);
        assertEquals("900 Shop Expense Visa Food", saved.getSender() + " " + saved.getName() + " " + saved.getType() + " "
                + saved.getAccount() + " " + saved.getCategory().getName());
        // Marking SHOP as the place stores its text between place begin and place end markers,
        // while the sum and the balance become bare markers.
        assertEquals(fix("Purchase ") + "<-- sum -->" + fix(" USD at ") + "<-- place begin -->SHOP<-- place end -->"
                + fix(". Balance: ") + "<-- balance -->" + fix(" USD"), saved.getTemplateBody());
        // The new SMS differs only in sum and balance. It must match the template and yield a
        // 20.00 expense on Visa with SHOP as its description and Food as its category.
        receiveSms("900", "Card *1234: Purchase 20.00 USD at SHOP. Balance: 830.00 USD");
        FlowRecord record = (FlowRecord) records(FlowType.Expense).get(0);
        assertEquals("20.00 Visa SHOP Food", record.getSum() + " " + record.getAccount() + " " + record.getDescription()
                + " " + record.getCategory().getName());
    }

    @Test
    public void profitTemplateWithNoCategoryReadsPlaceAndBalance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        visaWith();
        startApp();
        // The Sms is built directly and passed under ActivityNewTemplate.SmsKey, skipping the SMS
        // list.
        Sms salary = new Sms("900", "Salary 5000.00 from ACME. Balance: 6100.00 USD", Calendar.getInstance());
        Activity editor = Robolectric.buildActivity(ActivityNewTemplate.class,
                new Intent(app, ActivityNewTemplate.class).putExtra(ActivityNewTemplate.SmsKey, salary)).setup().get();
        ((Spinner) editor.findViewById(R.id.spinner_type)).setSelection(1);
        // Lets the change of the type spinner to position 1 take effect before any part is marked;
        // that position is the one whose template records Profit below.
        idle();
        mark(editor, "Salary ", R.id.button_fix);
        mark(editor, "5000.00", R.id.button_summ);
        mark(editor, " from ", R.id.button_fix);
        mark(editor, "ACME", R.id.button_place);
        mark(editor, ". Balance: ", R.id.button_fix);
        mark(editor, "6100.00", R.id.buttonBalance);
        mark(editor, " USD", R.id.button_fix);
        ((EditText) editor.findViewById(R.id.edit_name)).setText("Salary");
        editor.findViewById(R.id.button_save).performClick();
        // If the editor refused to save and stayed open, the latest toast carries the refusal
        // message into the failure report.
        assertTrue(ShadowToast.getTextOfLatestToast(), editor.isFinishing());

        // The record's description must be ACME LTD, the whole text between the fixed parts around
        // the place, even though the marked place was ACME.
        receiveSms("900", "Salary 200.00 from ACME LTD. Balance: 1250.00 USD");
        FlowRecord record = (FlowRecord) records(FlowType.Profit).get(0);
        assertEquals("200.00 ACME LTD", record.getSum() + " " + record.getDescription());
        // The balance read from the SMS, 1250.00, becomes Visa's balance.
        assertEquals(1250.0, reloadDataFile(app).getAccountBal("Visa", true).doubleValue(), 0.001);
    }

    /** Selects the last occurrence of part in the SMS text and presses the block's button. */
    private static void mark(Activity editor, String part, int button) {
        EditText text = (EditText) editor.findViewById(R.id.text_sms);
        // lastIndexOf picks the last occurrence, so a part such as " USD" selects the closing USD
        // rather than the one after the sum.
        int start = text.getText().toString().lastIndexOf(part);
        text.setSelection(start, start + part.length());
        // The block button acts on the current selection, so the selection must be set first.
        editor.findViewById(button).performClick();
    }
}
