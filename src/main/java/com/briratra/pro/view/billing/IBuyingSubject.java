/*
 * Purchase handler on the activity side: BillingService reports initialization through it, and
 * BuyDialog forwards button choices to it.
 */
package com.briratra.pro.view.billing;

public interface IBuyingSubject
{
    void onInitialized(boolean success);

    boolean isBillingSupported();

    void buyFullVersion();

    void subscribeForYear();

    void subscribeForMonth();
}
