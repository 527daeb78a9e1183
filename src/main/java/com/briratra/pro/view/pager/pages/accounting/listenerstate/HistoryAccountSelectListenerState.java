/*
 * Registers for account selection the same way as its parent, but shows a HistoryAccountDialog
 * instead, under the same "change_account" tag.
 */
package com.briratra.pro.view.pager.pages.accounting.listenerstate;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.briratra.pro.view.pager.pages.accounting.history.HistoryAccountDialog;

public class HistoryAccountSelectListenerState extends AccountSelectListenerState {
    @Override
    public void showDialog(Activity activity, FragmentManager fragmentManager) {
        new HistoryAccountDialog().show(fragmentManager, "change_account");
    }
}
