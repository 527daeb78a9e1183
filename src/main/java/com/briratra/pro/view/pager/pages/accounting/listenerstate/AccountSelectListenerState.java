/*
 * Connects a fragment that wants an account choice to its host activity, and opens the dialog in
 * which the account is picked. The base class decides when registering happens. Here each register
 * or unregister call casts the activity and the fragment to the account-selection interfaces, then
 * forwards to the activity's matching method.
 */
package com.briratra.pro.view.pager.pages.accounting.listenerstate;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.briratra.pro.view.accounts.AccountSelectDialog;
import com.briratra.pro.view.accounts.IAccountSelectCommunicationActivity;
import com.briratra.pro.view.accounts.IAccountSelectListener;

import java.io.Serializable;

public class AccountSelectListenerState extends ListenerStateBase implements Serializable {
    @Override
    protected void registerListenerInternal(Activity activity, Fragment listener) {
        // The fragment cast runs first, as an argument, so a fragment that is not an
        // IAccountSelectListener fails with IllegalAccessError before the activity is checked.
        registerAccountSelectListener(activity, getListener(listener));
    }

    @Override
    protected void unregisterListenerInternal(Activity activity, Fragment listener) {
        unregisterAccountSelectListener(activity, getListener(listener));
    }

    public void unregisterAccountSelectListener(Activity activity, IAccountSelectListener listener) {
        getActivity(activity).unregisterAccountSelectListener(listener);
    }

    public void registerAccountSelectListener(Activity activity, IAccountSelectListener listener) {
        getActivity(activity).registerAccountSelectListener(listener);
    }

    /**
     * The activity argument is unused; the dialog is shown under the tag "change_account", the
     * same tag the history subclass uses.
     */
    public void showDialog(Activity activity, FragmentManager fragmentManager) {
        new AccountSelectDialog().show(fragmentManager, "change_account");
    }

    /**
     * A null activity also fails here, because instanceof is false for null, so callers get either
     * a usable interface or an error, never null.
     */
    private IAccountSelectCommunicationActivity getActivity(Activity activity) {
        if (!(activity instanceof IAccountSelectCommunicationActivity)) {
            throw new IllegalAccessError("This fragment must be created only in IAccountSelectCommunicationActivity");
        }
        return (IAccountSelectCommunicationActivity) activity;
    }

    private IAccountSelectListener getListener(Fragment listener) {
        if (!(listener instanceof IAccountSelectListener)) {
            throw new IllegalAccessError("Fragment doesn't implement IAccountSelectListener");
        }
        return (IAccountSelectListener) listener;
    }
}
