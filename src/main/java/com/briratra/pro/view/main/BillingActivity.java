/*
 * Adds in-app billing to the events tab activity. During creation it builds a BillingService only
 * on devices that support billing and starts its initialization, and the purchase and subscription
 * methods forward to that service.
 */
package com.briratra.pro.view.main;

import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.view.billing.BillingService;
import com.briratra.pro.view.billing.IBuyingSubject;

public abstract class BillingActivity extends EventsTabActivity implements IBuyingSubject {
    private BillingService billingService;

    @Override
    public boolean isBillingSupported() {
        // No service is created when the device does not support billing
        return billingService != null && billingService.isBillingSupported();
    }

    @Override
    protected void initOnCreating() {
        FileLogger.logMessage("init billing");
        billingInit();
    }

    @Override
    public void subscribeForMonth() {
        // The purchase methods dereference billingService, which exists only on supporting devices
        // after initOnCreating, so they depend on isBillingSupported being true.
        billingService.subscribeForMonth();
    }

    @Override
    public void subscribeForYear() {
        billingService.subscribeForYear();
    }

    @Override
    public void onInitialized(boolean isSuccess) {

    }

    @Override
    public void buyFullVersion() {
        billingService.buyFullVersion();
    }

    private void billingInit() {
        if (BillingService.isBillingSupportedByDevice()) {
            billingService = new BillingService(this, this);
            billingService.tryInitBilling();
        }
    }
}
