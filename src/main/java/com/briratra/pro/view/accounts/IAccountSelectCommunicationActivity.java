/*
 * Lets an activity take an account selection itself and relay it to the listeners registered
 * through it.
 */
package com.briratra.pro.view.accounts;

public interface IAccountSelectCommunicationActivity extends IAccountSelectListener
{
    void registerAccountSelectListener(IAccountSelectListener listener);

    void unregisterAccountSelectListener(IAccountSelectListener listener);
}
