/*
 * Tests the SMS template request. requestDialog starts the app, opens ActivityNewTemplate on an
 * Sms extra, clicks the request button and fills the dialog. The tests then press OK and check the
 * toast and the mail appServer recorded. Sending runs off the main thread, so both success and
 * failure are awaited with waitForToast.
 */
package com.briratra.pro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.view.sms.template.ActivityNewTemplate;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/** A template request from the new-template screen reaches the app server. */
public class TemplateRequestTest extends SmsTestBase {

    /** The request dialog of the new-template screen opened on an SMS, type Expense chosen, email typed. */
    private AlertDialog requestDialog(String email) {
        Intent intent = new Intent(startApp(), ActivityNewTemplate.class)
                .putExtra(ActivityNewTemplate.SmsKey, new Sms("900", "Purchase 120.50 USD at SHOP", Calendar.getInstance()));
        Robolectric.buildActivity(ActivityNewTemplate.class, intent).setup().get()
                .findViewById(R.id.buttonSendRequestForSmsTemplate).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerOperationType)).setSelection(1);
        // Lets work posted by the selection run before the email is typed.
        idle();
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText(email);
        return dialog;
    }

    @Test
    public void requestWithSmsTextEmailAndTypeReachesTheServerAndAWrongEmailIsRefused() throws Exception {
        // The address has no @, so the check refuses it synchronously and the dialog stays open.
        AlertDialog dialog = requestDialog("user.example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Clears the refusal toast, or waitForToast would return on it at once.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText("user@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast();
        assertEquals("The message was sent.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The last recorded mail is this request's.
        Map<String, String> mail = appServer.mails.get(appServer.mails.size() - 1);
        assertEquals("SMS from user@example.com", mail.get("subject"));
        assertEquals("SMS sender: 900\nSMS text: \"Purchase 120.50 USD at SHOP\"\nOperation: Expense", mail.get("message"));
    }

    @Test
    public void unreachableServerReportsTheErrorAndOpensTheRequestAgain() throws Exception {
        AlertDialog dialog = requestDialog("user@example.com");
        // Port 1 on the local host is expected to refuse the connection, so the send fails. The
        // property is set after the dialog is built but before the send.
        System.setProperty("app.server", "http://127.0.0.1:1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        // A new dialog instance is shown; the old one is not reopened.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
