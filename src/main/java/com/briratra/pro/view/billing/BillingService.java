/*
 * Wraps IabHelper to query and buy the full version and the yearly and monthly subscriptions,
 * keeping the results in SocialSettingsService. initBilling starts setup asynchronously; on
 * success it queries the inventory for all three SKUs. gotInventoryListener then stores the prices
 * and purchase states, notifies the IBuyingSubject, and warns once when a subscription has lapsed.
 * The buy and subscribe methods launch purchase flows whose listeners check the payload and SKU
 * before saving the purchase. Every method that uses iabHelper needs initBilling to have run
 * first.
 */
package com.briratra.pro.view.billing;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.galdatia.pro.R;
import com.briratra.pro.model.settings.social.SocialSettingsService;
import com.briratra.pro.view.MessageViewer;

import java.util.ArrayList;
import java.util.List;

public class BillingService
{
    // Subscriptions' PURCHASE_ID
    private static final String FullVersionPurchaseId = "galdatia_unlimited_subscription";
    private static final String YearSubscriptionPurchaseId = "galdatia_year_subscription";
    private static final String MonthSubscriptionPurchaseId = "galdatia_month_subscription";

    // request codes for the purchase flow
    private static final int BillingRequestCodeBase = 666;
    /**
     * Each flow gets a distinct request code, counted consecutively from one base, so the results
     * can be told apart.
     */
    private static final int BuyFullRequestCode = BillingRequestCodeBase;
    private static final int YearSubscriptionRequestCode = BillingRequestCodeBase + 1;
    private static final int MonthSubscriptionRequestCode = BillingRequestCodeBase + 2;

    /**
     * These payloads are sent with each purchase and compared on return; a purchase whose payload
     * differs is treated as not owned.
     */
    private static final String FullVersionPayload = "galdatia_unlimited_subscription_payload";
    private static final String YearSubscriptionPayload = "galdatia_year_subscription_payload";
    private static final String MonthSubscriptionPayload = "galdatia_month_subscription_payload";

    private Activity activity;
    private IBuyingSubject buyingSubject;
    private SocialSettingsService settings;
    private IabHelper iabHelper;
    /**
     * Set by tryInitBilling; checkFullVersion only updates the full-version mode while this is
     * true.
     */
    private boolean isInitialized = false;
    /**
     * Holds the SKUs queried together in one inventory request; it is filled in the constructor.
     */
    private List<String> allSkus;

    public BillingService(Activity activity, IBuyingSubject buyingSubject)
    {
        this.activity = activity;
        this.buyingSubject = buyingSubject;
        settings = new SocialSettingsService(activity);
        allSkus = new ArrayList<>();
        allSkus.add(FullVersionPurchaseId);
        allSkus.add(YearSubscriptionPurchaseId);
        allSkus.add(MonthSubscriptionPurchaseId);
    }

    public boolean isBillingSupported()
    {
        // Requires initBilling to have run, because iabHelper is only assigned there.
        return isBillingSupportedByDevice() && iabHelper.subscriptionsSupported();
    }

    public static boolean isBillingSupportedByDevice()
    {
        // A device counts as supported at API level FROYO or newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public boolean tryInitBilling()
    {
        boolean initialized;
        try {
            // initBilling only starts setup, so true means setup was launched, not that it
            // succeeded; success is reported later through gotInventoryListener.
            initBilling();
        } catch (NullPointerException ignored) {
            initialized = false;
            isInitialized = false;
            return initialized;
        }
        initialized = true;
        isInitialized = true;
        return initialized;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public void initBilling()
    {
        iabHelper = new IabHelper(activity, getBase64PublicKey());
        iabHelper.enableDebugLogging(false);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                if (result.isSuccess()) {
                    // The inventory query runs only after a successful setup; a failed setup
                    // leaves the settings unchanged and never calls onInitialized.
                    iabHelper.queryInventoryAsync(true, allSkus, gotInventoryListener);
                }
            }
        });
    }

    public void unInit()
    {
        iabHelper.dispose();
    }

    private String getBase64PublicKey()
    {
        return activity.getString(R.string.base64_public_key);
    }

    IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        private static final String TAG = "QueryInventoryFinishedListener";

        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d(TAG, "Query inventory finished.");

            // On failure the stored purchase states stay as they were and the subject is not
            // notified.
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
            } else {
                Log.d(TAG, "Query inventory was successful.");
                // The three checks write the settings before onInitialized, so the subject sees
                // the new state.
                checkFullVersion(inventory);
                checkYearSubscription(inventory);
                checkMonthSubscription(inventory);
                buyingSubject.onInitialized(result.isSuccess());
                // wasSubscribed with no active subscription after the checks means one has ended;
                // clearing the flag first makes the alert appear only once.
                if (settings.wasSubscribed() && !settings.isSubscribed()) {
                    settings.setWasNotSubscribed();
                    MessageViewer.showAlert(R.string.subscription_ended_message, activity);
                }
            }
        }
    };

    private boolean checkFullVersion(Inventory inventory)
    {
        SkuDetails details = inventory.getSkuDetails(FullVersionPurchaseId);
        boolean isFullVersionMode = false;

        // The price is cached whenever the store returns details, so BuyDialog can show it later.
        if (details != null) {
            settings.setFullVersionPrice(details.getPrice());
        }
        // Unlike the subscriptions, the full-version mode is left untouched until tryInitBilling
        // has marked the service initialized.
        if (isInitialized) {
            boolean succeeded = verifyPurchase(inventory, FullVersionPurchaseId, FullVersionPayload);
            if (succeeded) {
                settings.setFullVersionMode();
                isFullVersionMode = true;
            } else {
                settings.setNotFullVersionMode();
            }
        }
        return isFullVersionMode;
    }

    private boolean checkYearSubscription(Inventory inventory)
    {
        SkuDetails details = inventory.getSkuDetails(YearSubscriptionPurchaseId);
        if (details != null) {
            settings.setYearlySubscriptionPrice(details.getPrice());
        }
        boolean isSubscribed;
        // Subscriptions are rechecked on every query, and a missing or mismatched purchase deletes
        // the stored subscription.
        if (verifyPurchase(inventory, YearSubscriptionPurchaseId, YearSubscriptionPayload)) {
            settings.setYearlySubscription();
            isSubscribed = true;
        } else {
            settings.deleteYearlySubscription();
            isSubscribed = false;
        }
        return isSubscribed;
    }

    private boolean checkMonthSubscription(Inventory inventory)
    {
        SkuDetails details = inventory.getSkuDetails(MonthSubscriptionPurchaseId);
        if (details != null) {
            settings.setMonthlySubscriptionPrice(details.getPrice());
        }
        boolean isSubscribed;
        // Works like the yearly check, for the monthly SKU.
        if (verifyPurchase(inventory, MonthSubscriptionPurchaseId, MonthSubscriptionPayload)) {
            settings.setMonthlySubscription();
            isSubscribed = true;
        } else {
            settings.deleteMonthlySubscription();
            isSubscribed = false;
        }
        return isSubscribed;
    }

    private boolean verifyPurchase(Inventory inventory, String purchaseId, String payload)
    {
        Purchase transaction = inventory.getPurchase(purchaseId);
        // A SKU counts as owned only when a purchase exists for it and its payload matches
        // exactly.
        return transaction != null && verifyPayload(transaction, payload);
    }

    public void buyFullVersion()
    {
        try {
            // Skips the flow when the settings already report full-version mode without pro. An
            // IllegalStateException from the helper is swallowed, so the call then does nothing.
            if (!settings.isFullVersionModeButNotPro()) {
                iabHelper.launchPurchaseFlow(activity, FullVersionPurchaseId, BuyFullRequestCode,
                        fullVersionPurchaseFinishedListener, FullVersionPayload);
            }
        } catch (IllegalStateException ignored) {}
    }

    public void subscribeForYear()
    {
        subscribe(YearSubscriptionPurchaseId, YearSubscriptionRequestCode, YearSubscriptionPayload,
                yearSubscribeFinishedListener, settings.isYearlySubscribed());
    }

    public void subscribeForMonth()
    {
        subscribe(MonthSubscriptionPurchaseId, MonthSubscriptionRequestCode, MonthSubscriptionPayload,
                monthSubscribeFinishedListener, settings.isMonthlySubscribed());
    }

    private void subscribe(String purchaseId, int requestCode, String subscriptionPayload,
                           OnPurchaseFinishedListener listener, boolean subscribed)
    {
        // Launches only when subscriptions are supported and the stored state is not already
        // subscribed to this plan.
        if (iabHelper.subscriptionsSupported() && !subscribed) {
            try {
                iabHelper.launchSubscriptionPurchaseFlow(activity, purchaseId, requestCode, listener, subscriptionPayload);
            } catch (IllegalStateException ignored) {}
        }
    }

    /**
     * Holds the result handling shared by the three purchase flows; each subclass only defines how
     * its purchase is stored.
     */
    private abstract class OnPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener
    {

        private String purchasePayload;
        private String purchaseId;
        private int messageToDisplayId;

        protected OnPurchaseFinishedListener(String purchaseId, String purchasePayload, int messageToDisplayId)
        {
            this.purchaseId = purchaseId;
            this.purchasePayload = purchasePayload;
            this.messageToDisplayId = messageToDisplayId;
        }

        public void onIabPurchaseFinished(IabResult result, Purchase info)
        {
            // On failure the purchase info is never examined, because the check short-circuits; a
            // payload mismatch also ends the handling silently.
            if (result.isFailure() || !verifyPayload(info, purchasePayload)) {
                return;
            }
            // The SKU must match as well, so a result for another product never saves this one.
            if (info.getSku().equals(purchaseId)) {
                showMessage(messageToDisplayId);
                savePurchase();
            }
        }

        protected abstract void savePurchase();
    }

    private boolean verifyPayload(Purchase purchase, String payloadToVerify)
    {
        String payload = purchase.getDeveloperPayload();
        // Compares against the constant payload that was sent when the flow was launched.
        return payload.equals(payloadToVerify);
    }

    private void showMessage(int messageId)
    {
        Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Each listener pairs one SKU and payload with its success message and the setting it writes.
     */
    private OnPurchaseFinishedListener fullVersionPurchaseFinishedListener = new OnPurchaseFinishedListener(
            FullVersionPurchaseId, FullVersionPayload, R.string.full_version_purchase_done)
    {
        @Override
        protected void savePurchase()
        {
            settings.setFullVersionMode();
        }
    };
    private OnPurchaseFinishedListener yearSubscribeFinishedListener = new OnPurchaseFinishedListener(
            YearSubscriptionPurchaseId, YearSubscriptionPayload, R.string.year_subscription_done)
    {
        @Override
        protected void savePurchase()
        {
            settings.setYearlySubscription();
        }
    };
    private OnPurchaseFinishedListener monthSubscribeFinishedListener = new OnPurchaseFinishedListener(
            MonthSubscriptionPurchaseId, MonthSubscriptionPayload, R.string.month_subscription_done)
    {
        @Override
        protected void savePurchase()
        {
            settings.setMonthlySubscription();
        }
    };
}
