/*
 * Tests the start-up prompts by editing their stored preferences and starting ActivityRoot again.
 * The rate prompt is driven by savedDate in the galdatia_private file, which nextDay decrements.
 * The share prompt is driven by share_date and first_run_data in the default preferences.
 * rateDialog and shareDialog return null unless the prompt is showing, so a null means no prompt
 * at that start.
 */
package com.briratra.pro.startup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.view.main.ActivityRoot;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartupPromptsTest extends AppTestBase {
    private static final long Day = 24L * 3600 * 1000;

    private static SharedPreferences privatePreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("galdatia_private", Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The day counter of the rate prompt as if the last counted start was the day before. */
    private static void nextDay() {
        SharedPreferences prefs = privatePreferences();
        // Defaults to 0 when unset. Each call moves the value back by one, which the counter reads
        // as one day.
        prefs.edit().putLong("savedDate", prefs.getLong("savedDate", 0) - 1).commit();
    }

    private static AlertDialog rateDialog(ActivityRoot root) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest alert dialog is checked, and it counts only if it is still showing and
        // holds the rate message.
        return dialog != null && dialog.isShowing() && dialogText(dialog).contains(root.getString(R.string.rate_message)) ? dialog : null;
    }

    private static AlertDialog shareDialog(ActivityRoot root) {
        DialogFragment share = (DialogFragment) root.getSupportFragmentManager().findFragmentByTag("share_dialog");
        return share == null ? null : (AlertDialog) share.getDialog();
    }

    @Test
    public void ratePromptOnTheSecondCountedDay() {
        ActivityRoot root = startApp();
        // The first counted day never prompts.
        assertNull(rateDialog(root));
        nextDay();
        root = startApp();
        AlertDialog rate = rateDialog(root);
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.galdatia.pro",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Days 3 to 7 stay silent after accepting, although needRate alone would prompt again on
        // day 7.
        for (int day = 3; day <= 7; day++) {
            nextDay();
            assertNull(rateDialog(startApp()));
        }
    }

    @Test
    public void needRateCountsDaysNotStarts() {
        State state = new State(RuntimeEnvironment.getApplication());
        StringBuilder days = new StringBuilder();
        for (int day = 1; day <= 12; day++) {
            nextDay();
            // The first call of each day decides. The second call on the same day must be false,
            // so needRate counts each day once however often it is asked.
            days.append(state.needRate() ? "R" : ".");
            assertFalse(state.needRate());
        }
        // Prompts on day 2, then every fifth day: 2, 7, 12.
        assertEquals(".R....R....R", days.toString());
        state.setCheckRate(false);
        nextDay();
        assertFalse(state.needRate());
    }

    @Test
    public void sharePromptAfterFiveDaysAndNoBuyOfferInTheProBuild() {
        ActivityRoot root = startApp();
        assertNull(shareDialog(root));
        // Six days back is past the five-day threshold for both the share date and the first run.
        preferences().edit().putLong("share_date", System.currentTimeMillis() - 6 * Day)
                .putLong("first_run_data", System.currentTimeMillis() - 6 * Day).commit();
        root = startApp();
        assertNull(root.getSupportFragmentManager().findFragmentByTag("buy_dialog"));
        AlertDialog share = shareDialog(root);
        assertTrue(dialogText(share).contains(root.getString(R.string.share_page_message)));
        // Neutral dismisses the prompt for good: the next start shows none, though share_date is
        // still six days old.
        share.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(shareDialog(startApp()));

        // Six days old again, so the next start prompts once more and the positive button can be
        // tested.
        preferences().edit().putLong("share_date", System.currentTimeMillis() - 6 * Day).commit();
        root = startApp();
        shareDialog(root).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing also stops the prompt at the following start.
        assertNull(shareDialog(startApp()));
    }
}
