/*
 * Builds widget-related intents and list-row views. Tab intents get a widget marker, and account
 * rows get the name plus a colored balance in the item layout. It extends IntentHelper and reuses
 * its tab intent and flag check.
 */
package com.briratra.pro.view.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.account.Account;
import com.briratra.pro.model.utils.NumberPresenter;
import com.briratra.pro.view.EventsHandler;
import com.briratra.pro.view.IntentHelper;
import com.briratra.pro.view.accounts.AccountDisplay;
import com.briratra.pro.view.main.ActivityRoot;

public class WidgetIntentHelper extends IntentHelper {

    /**
     * Extra key set to true on tab intents created here; isWidgetIntent reads it back from the
     * extras.
     */
    private static final String WidgetIntentFlag = "widget_intent_flag";

    public static Intent createIntentToOpenTabFromWidget(Context context, int tabIndex) {
        Intent intent = IntentHelper.createIntentToOpenTab(context, tabIndex);
        intent.putExtra(WidgetIntentFlag, true);
        return intent;
    }

    public static boolean isWidgetIntent(Bundle extras) {
        return checkFlag(extras, WidgetIntentFlag);
    }

    public static Intent createIntentToLaunchMainActivity(Context context) {
        return new Intent(context, ActivityRoot.class);
    }

    /**
     * Uses the application context's package name, which RemoteViews needs to inflate the layout
     * in the host.
     */
    public static RemoteViews createAccountView(Context context, Account account) {
        String packageName = context.getApplicationContext().getPackageName();
        return createAccountView(packageName, account);
    }

    public static RemoteViews createAccountView(String packageName, Account account) {
        RemoteViews remoteViews = new RemoteViews(packageName, R.layout.widget_item);

        // The name goes into textViewField2, and the formatted balance goes into textViewBalance,
        // colored by its float value.
        remoteViews.setTextViewText(R.id.textViewField2, account.getName());

        remoteViews.setTextViewText(R.id.textViewBalance, NumberPresenter.getString(account.getBalance()));
        remoteViews.setTextColor(R.id.textViewBalance, AccountDisplay.getBalanceColorForWidget(account.getBalance().floatValue()));
        return remoteViews;
    }

    /**
     * Delegates to EventsHandler so widget code can get the open-app event through this helper.
     */
    public static Intent createOpenMainActivityEvent(Context context) {
        return EventsHandler.createOpenMainActivityEvent(context);
    }
}
