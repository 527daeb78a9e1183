/*
 * Decides which social dialogs to show over an activity: an install-from-store notice, a purchase
 * offer and the share request. Each check is asked separately, so one call can show more than one
 * of them. The settings service is built from the same activity that hosts the dialogs.
 */
package com.briratra.pro.view.social;

import android.support.v7.app.ActionBarActivity;

import com.galdatia.pro.R;
import com.briratra.pro.model.settings.social.SocialSettingsService;
import com.briratra.pro.view.MessageViewer;
import com.briratra.pro.view.billing.BuyDialog;

public class SocialDialogsManager {

    /**
     * Host whose support fragment manager shows every dialog here.
     */
    ActionBarActivity activity;
    SocialSettingsService settings;

    public SocialDialogsManager(ActionBarActivity activity) {
        this.activity = activity;
        settings = new SocialSettingsService(activity);
    }

    /**
     * The checks are independent, so several dialogs can appear. Showing a fragment after the
     * activity saved its state throws, so such failures skip the dialogs.
     */
    public void showNeededSocialDialog() {
        try {
            if (isProAndInstalledNotFromGooglePlay()) {
                offerInstallFromGooglePlay();
            }
            if (settings.needToOfferBuying()) {
                offerBuying();
            }
            if (settings.needToShowShareDialog()) {
                showShareDialog();
            }
        } catch (RuntimeException ex) {
            //if we can't show dialogs -> give up
        }
    }

    private boolean isProAndInstalledNotFromGooglePlay() {
        return false;
    }

    private void offerInstallFromGooglePlay() {
        MessageViewer messageViewer = new MessageViewer(activity.getSupportFragmentManager());
        messageViewer.showMessage(R.string.install_from_google_play_message);
    }

    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.show(activity.getSupportFragmentManager(), "share_dialog");
    }

    private void offerBuying() {
        // An anonymous BuyDialog supplies its own subscription info text for this offer.
        BuyDialog buyDialog = new BuyDialog() {
            @Override
            protected int getSubscriptionInfoStringId() {
                return R.string.subscription_info_after_4_days;
            }
        };
        buyDialog.show(activity.getSupportFragmentManager(), "buy_dialog");
        // The offer is recorded only after show returns, so a show that throws leaves it
        // unrecorded.
        settings.offerBuyingWasDone();
    }

}
