/*
 * Shows the purchase dialog with monthly, yearly and full-version buttons, each labelled with a
 * description and the price cached in SocialSettingsService. All three buttons share one
 * OnBuyDialogClickListener, which forwards the choice to the IBuyingSubject and then dismisses the
 * dialog. The fragment form takes the subject from its activity. The static createBuyDialog builds
 * the same dialog for any context and subject.
 */
package com.briratra.pro.view.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.settings.social.SocialSettingsService;

public class BuyDialog extends DialogFragment
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The activity doubles as the purchase handler, so any other host is rejected when the
        // dialog is created.
        if (!(getActivity() instanceof IBuyingSubject)) {
            throw new RuntimeException("BuyDialog may be created only in Activity that implements IBuyingSubject");
        }
        IBuyingSubject buyingSubject = (IBuyingSubject)getActivity();
        return createBuyDialog(getActivity(), buyingSubject, getSubscriptionInfoStringId());
    }

    /**
     * Subclasses can override this to show a different info text in the dialog.
     */
    protected int getSubscriptionInfoStringId()
    {
        return R.string.subscription_info;
    }

    public static AlertDialog createBuyDialog(final Context context,
                                              final IBuyingSubject buyingSubject)
    {
        // Uses the default info text, which is what the fragment shows unless a subclass overrides
        // it.
        return createBuyDialog(context, buyingSubject, R.string.subscription_info);
    }

    private static AlertDialog createBuyDialog(final Context context,
                                               final IBuyingSubject buyingSubject,
                                               final int infoStringId)
    {
        final SocialSettingsService settings = new SocialSettingsService(context);

        AlertDialog.Builder adb = new AlertDialog.Builder(context)
                .setTitle(R.string.get_subscription)
                .setNegativeButton(android.R.string.cancel, null);
        // The dialog is created before the listener so that closeDialog can capture it; the view
        // is set afterwards.
        final AlertDialog dialog = adb.create();

        OnBuyDialogClickListener clickListener = new OnBuyDialogClickListener(buyingSubject)
        {
            public void closeDialog()
            {
                dialog.dismiss();
            }
        };
        dialog.setView(createView(infoStringId, context, settings, clickListener));

        return dialog;
    }

    private static View createView(int infoStringId, Context context, SocialSettingsService settings,
                                   OnBuyDialogClickListener clickListener)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the AlertDialog hosts the view.
        View dialogLayout = inflater.inflate(R.layout.buy_dialog, null);
        ((TextView) dialogLayout.findViewById(R.id.textViewSubscriptionInfo)).setText(infoStringId);

        initSubscribeForMonth(context, dialogLayout, clickListener, settings);
        initSubscribeForYear(context, dialogLayout, clickListener, settings);
        initBuyFullVersion(context, dialogLayout, clickListener, settings);

        return dialogLayout;
    }

    private static void initSubscribeForMonth(Context context, View rootView, OnBuyDialogClickListener clickListener, SocialSettingsService settings)
    {
        Button subscribeForMonth = initButton(rootView, R.id.buttonSubscribeMonthly, clickListener);
        // The label is the description, a space, then the monthly price stored in settings, which
        // BillingService updates from the store details.
        String description = context.getString(R.string.monthly_subscription_info) + " "
                + settings.getMonthlySubscriptionPrice();
        subscribeForMonth.setText(description);
    }

    private static void initSubscribeForYear(Context context, View rootView, OnBuyDialogClickListener clickListener, SocialSettingsService settings)
    {
        Button subscribeForYear = initButton(rootView, R.id.buttonSubscribeYearly, clickListener);
        // Built the same way as the monthly label, using the yearly price.
        String description = context.getString(R.string.yearly_subscription_info) + " "
                + settings.getYearlySubscriptionPrice();
        subscribeForYear.setText(description);
    }

    private static void initBuyFullVersion(Context context, View rootView, OnBuyDialogClickListener clickListener, SocialSettingsService settings)
    {
        Button buyFullVersion = initButton(rootView, R.id.buttonBuyFullVersion, clickListener);
        // Built the same way, using the full-version price.
        String description = context.getString(R.string.buy_full_version_info) + " "
                + settings.getFullVersionPrice();
        buyFullVersion.setText(description);
    }

    private static Button initButton(View rootView, int id, OnBuyDialogClickListener clickListener)
    {
        // Every button gets the same listener, and processClick tells them apart by view id.
        Button buyForMonth = (Button)rootView.findViewById(id);
        buyForMonth.setOnClickListener(clickListener);

        return buyForMonth;
    }

    /**
     * Abstract so that createBuyDialog can supply a closeDialog bound to the dialog it has just
     * built.
     */
    private static abstract class OnBuyDialogClickListener implements View.OnClickListener, DialogFinish
    {

        private IBuyingSubject buyingSubject;

        public OnBuyDialogClickListener(IBuyingSubject buyingSubject)
        {
            this.buyingSubject = buyingSubject;
        }

        public void onClick(View v)
        {
            // A NullPointerException during processing is printed and swallowed; because it stops
            // processClick before closeDialog, the dialog then stays open.
            try {
                processClick(v);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        private void processClick(View v)
        {
            if (v.getId() == R.id.buttonSubscribeMonthly) {
                subscribeForMonth();
            }
            else if (v.getId() == R.id.buttonSubscribeYearly) {
                subscribeForYear();
            }
            else if (v.getId() == R.id.buttonBuyFullVersion) {
                buyFullVersion();
            }
            // Runs after every click, including one with an unknown id, so the dialog closes once
            // a purchase flow has been requested.
            closeDialog();
        }

        private void buyFullVersion()
        {
            buyingSubject.buyFullVersion();
        }

        private void subscribeForYear()
        {
            buyingSubject.subscribeForYear();
        }

        private void subscribeForMonth()
        {
            buyingSubject.subscribeForMonth();
        }
    }

    /**
     * Implemented by the anonymous listener in createBuyDialog, which closes the dialog it
     * captured.
     */
    private interface DialogFinish
    {
        void closeDialog();
    }
}
