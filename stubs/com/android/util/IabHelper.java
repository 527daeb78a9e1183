/*
 * Stand-in for the in-app billing helper class IabHelper: answers UNPAID. Setup succeeds, queried
 * inventories hold no purchase, and every purchase flow ends unpaid (failure result, null purchase).
 * Listeners are called at once on the calling thread.
 */
package com.android.util;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        setupDone = true;
        if (listener != null)
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Always true; the real IabHelper reports the billing service's answer.
     */
    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return true;
    }

    /**
     * Answers at once on the calling thread with an empty Inventory, whereas the real helper
     * queries the billing service on a background thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        if (listener != null)
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        endUnpaid("launchPurchaseFlow", sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        endUnpaid("launchSubscriptionPurchaseFlow", sku, listener);
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    /**
     * Ends at once with response 1 and a null Purchase, whereas the real helper launches the
     * billing purchase screen.
     */
    private void endUnpaid(String operation, String sku, OnIabPurchaseFinishedListener listener) {
        checkSetupDone(operation);
        if (listener != null)
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "Purchase of " + sku + " not completed (billing stand-in: unpaid)."), null);
    }

    private void checkNotDisposed() {
        if (disposed)
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
