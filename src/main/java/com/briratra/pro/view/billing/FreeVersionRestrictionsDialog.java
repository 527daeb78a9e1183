/*
 * Tells the user that a feature needs the paid version and offers to buy it. Subclasses supply the
 * message through getMessageId. The buy button opens BuyDialog when the activity reports billing
 * as supported, and otherwise sends the user to the store through UrlVisitor.
 */
package com.briratra.pro.view.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galdatia.pro.R;
import com.briratra.pro.model.utils.UrlVisitor;

public abstract class FreeVersionRestrictionsDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setMessage(getMessageId())
                .setPositiveButton(R.string.buy, this)
                .setNegativeButton(android.R.string.cancel, this);
        return adb.create();
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Both buttons use this listener, but only the positive one acts; cancel just closes the
        // dialog.
        if (which == Dialog.BUTTON_POSITIVE) {
            // Casts without checking, so the hosting activity must implement IBuyingSubject.
            if (((IBuyingSubject)getActivity()).isBillingSupported()) {
                BuyDialog buyDialog = new BuyDialog();
                buyDialog.show(getFragmentManager(), "buy_dialog");
            } else {
                UrlVisitor urlVisitor = new UrlVisitor();
                urlVisitor.gotToPlayMarket(getActivity());
            }
        }
    }

    protected abstract int getMessageId();
}
