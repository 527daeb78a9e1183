/*
 * Tests the update offer and the trial dialog's support mail against appServer from AppTestBase. A
 * test sets latestVersion, updateUrl and updateText and starts the app. startAndWaitForOffer then
 * polls for the offer_update fragment, since the check finishes off the main thread.
 * daysSinceLastOffer moves the stored check date back to control when the next check is due.
 * forgetNewVersion resets the server after each test, so later tests see no newer version.
 */
package com.briratra.pro.version;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.version.VersionCheckerManager;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.pager.pages.accounting.trial.ActivateTrialDialog;
import com.galdatia.pro.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class VersionCheckTest extends AppTestBase {
    private static final String Url = "https://galdatia.example/update";

    @After
    public void forgetNewVersion() {
        appServer.latestVersion = 0;
        appServer.updateUrl = "";
        appServer.updateText = "";
    }

    /** The start with its version check run, if it makes one: the offer it made, or null. */
    private AlertDialog startAndWaitForOffer() throws InterruptedException {
        // Asked before startApp, so the answer is for the state this start finds. When false, the
        // loop looks once; when true, it tries up to 300 rounds of 10 ms, about 3 s.
        boolean checks = new VersionCheckerManager(RuntimeEnvironment.getApplication()).needToCheck();
        ActivityRoot root = startApp();
        for (int i = 0; i < (checks ? 300 : 1); i++) {
            DialogFragment offer = (DialogFragment) root.getSupportFragmentManager().findFragmentByTag("offer_update");
            if (offer != null) {
                return (AlertDialog) offer.getDialog();
            }
            Thread.sleep(10);
            idle();
        }
        // Null both when no check was due and when the check made no offer.
        return null;
    }

    private static void daysSinceLastOffer(int days) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("version_check_last_date", System.currentTimeMillis() - days * 24L * 3600 * 1000).commit();
    }

    @Test
    public void aNewerVersionIsOfferedAndCancelWaitsFiveDays() throws Exception {
        appServer.latestVersion = 2;
        appServer.updateUrl = Url;
        appServer.updateText = "Version 2 is out";

        AlertDialog offer = startAndWaitForOffer();
        assertTrue(dialogText(offer).contains("Version 2 is out"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent visit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals(Url, visit.getDataString());

        // Right after an offer, the next start makes no check and so shows no offer.
        assertNull(startAndWaitForOffer());
        // Two days later an offer comes again after the positive button, so that button holds off
        // at most two days.
        daysSinceLastOffer(2);
        offer = startAndWaitForOffer();
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // After cancel, four days give no offer and six days do, so cancel waits more than four
        // days and at most six.
        daysSinceLastOffer(4);
        assertNull(startAndWaitForOffer());
        daysSinceLastOffer(6);
        assertNotNull(startAndWaitForOffer());
    }

    @Test
    public void noOfferWithoutANewerVersionNorOfTheProVersionToFullVersionUsers() throws Exception {
        // latestVersion is 0 here, so the server reports nothing newer.
        assertNull(startAndWaitForOffer());
        appServer.latestVersion = 2;
        appServer.updateUrl = Url;
        appServer.updateText = "Get the new Galdatia PRO";
        assertNull(startAndWaitForOffer());
    }

    @Test
    public void supportMessageFromTheTrialDialogReachesTheServer() throws Exception {
        ActivityRoot root = startApp();
        new ActivateTrialDialog().show(root.getSupportFragmentManager(), "pro_for_free");
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) root.getSupportFragmentManager()
                .findFragmentByTag("pro_for_free")).getDialog();
        ((EditText) dialog.findViewById(R.id.editTextLinkToSend)).setText("https://example.org/my-post");
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText("wrong-address");
        dialog.findViewById(R.id.buttonSend).performClick();
        // A malformed address is refused by a toast at once, before anything is sent.
        assertEquals(root.getString(R.string.support_request_email_error), ShadowToast.getTextOfLatestToast());

        // Counts the mails first, so the new one is found at index before whatever earlier tests
        // left.
        int before = appServer.mails.size();
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText("user@example.org");
        dialog.findViewById(R.id.buttonSend).performClick();
        String sent = root.getString(R.string.support_message_was_send);
        // Polls up to 300 times at 10 ms for the success toast while the send runs off the main
        // thread.
        for (int i = 0; i < 300 && !sent.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        // Holds the list's lock so the size check and the read see the same contents.
        synchronized (appServer.mails) {
            assertEquals(before + 1, appServer.mails.size());
            Map<String, String> mail = appServer.mails.get(before);
            assertEquals("get free code user@example.org", mail.get("subject"));
            assertEquals("https://example.org/my-post", mail.get("message"));
        }
    }
}
