/*
 * Checks the purchase flow of this build. The restriction alert opened through ProVersionAlert
 * leads to the buy dialog, and every purchase button closes that dialog without a toast and
 * without marking anything as bought or subscribed. The second test writes full-version mode and a
 * monthly subscription into SettingsService. It shows that the reported state does not change and
 * that no trial can be activated.
 */
package com.briratra.pro.billing;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.pager.pages.ProVersionAlert;
import com.briratra.pro.view.pager.pages.accounting.trial.TrialActivator;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BuyingTest extends AppTestBase {

    @Test
    public void everyPurchaseFromTheBuyDialogEndsUnpaid() {
        ActivityRoot root = startApp();
        int[] buttons = {R.id.buttonSubscribeMonthly, R.id.buttonSubscribeYearly, R.id.buttonBuyFullVersion};
        // Each pass opens the restriction alert again, because the previous pass closed the buy
        // dialog.
        for (int button : buttons) {
            ProVersionAlert.showProVersionAlert(root.getSupportFragmentManager());
            idle();
            AlertDialog restriction = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialogText(restriction).contains(root.getString(R.string.only_in_pro_message)));
            restriction.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Dialog buy = ShadowDialog.getLatestDialog();
            // The positive button must open a new dialog rather than leave the restriction alert
            // as the latest one.
            assertNotSame(restriction, buy);
            assertTrue(dialogText(buy).contains(root.getString(R.string.buy_full_version_info)));
            buy.findViewById(button).performClick();
            idle();
            assertFalse(buy.isShowing());
        }
        assertNull(ShadowToast.getLatestToast());
        SettingsService settings = new SettingsService(root);
        assertFalse(settings.isBought());
        assertFalse(settings.wasSubscribed());
        // Nothing was bought or subscribed, yet the app still counts as the full version.
        assertTrue(settings.isFullVersion());
    }

    @Test
    public void theProBuildIsFullWhateverIsStored() {
        ActivityRoot root = startApp();
        SettingsService settings = new SettingsService(root);
        settings.setFullVersionMode();
        settings.setMonthlySubscription();
        assertFalse(settings.isFullVersionModeButNotPro());
        assertFalse(settings.isSubscribed());
        assertFalse(settings.isBought());
        assertFalse(settings.canActivateTrial());
        // This is the number of seconds since the epoch ten days from now. It is written in base
        // 20 on the next line and handed to the activator.
        long inTenDays = System.currentTimeMillis() / 1000 + 10 * 24 * 3600;
        // A code for a moment in the future is still refused.
        assertFalse(new TrialActivator().tryToActivate(root, Long.toString(inTenDays, 20)));
        assertTrue(settings.isFullVersion());
        assertFalse(ProVersionAlert.needToShowProVersionAlert(root));
    }
}
