/*
 * Base widget provider that builds each widget's RemoteViews: four tab buttons, a root click that
 * opens the app, a total balance and an account list fed by ListService. Updates come from the
 * system's onUpdate or from an UpdateAction broadcast. The broadcast refreshes every instance of
 * the concrete subclass, found through getWidgetName. Accounts are read from AccountsCache only to
 * compute the total, while list rows come from the service's factory after
 * notifyAppWidgetViewDataChanged.
 */
package com.briratra.pro.view.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.account.Account;
import com.briratra.pro.model.data.xlsx.sheet.account.AccountsCache;
import com.briratra.pro.model.utils.NumberPresenter;
import com.briratra.pro.view.EventsHandler;
import com.briratra.pro.view.accounts.AccountDisplay;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.math.BigDecimal;
import java.util.List;

public abstract class WidgetBase extends AppWidgetProvider {

    /**
     * Broadcast action that makes the receiver refresh all instances of its provider; onReceive
     * matches it ignoring case.
     */
    public final static String UpdateAction = "com.galdatia.widget.update";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The super call keeps standard widget dispatch, so system update broadcasts still reach
        // onUpdate.
        super.onReceive(context, intent);
        if (intent.getAction().equalsIgnoreCase(UpdateAction)) {
            updateAllWidgets(context);
        }
    }

    private void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetName = getWidgetName(context);
        // Returns ids only for this subclass's component, so each provider refreshes its own
        // widgets.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetName);
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // A fresh RemoteViews is built from the widget layout each time, so buttons, total and
        // list must all be set again before it is pushed.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget);
        updatingRemoteView(context, remoteView, widgetId, appWidgetManager);
    }

    @SuppressLint("NewApi")
    private void updatingRemoteView(Context context, RemoteViews remoteView, int widgetId, AppWidgetManager appWidgetManager) {
        // Below Honeycomb nothing is pushed at all, because the remote list adapter and
        // pending-intent template used here need that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        setButtons(context, remoteView, widgetId);
        setAccounts(context, remoteView, widgetId);
        // The views are pushed before the list data is marked changed, so the adapter set in
        // setAccountsList is in place when the list is asked to reload.
        appWidgetManager.updateAppWidget(widgetId, remoteView);
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widgetListView);
    }

    public WidgetBase() {
    }

    protected abstract ComponentName getWidgetName(Context context);

    private void setAccounts(Context context, RemoteViews remoteView, int widgetId) {
        setAccountsList(context, remoteView, widgetId);
        setListClick(context, remoteView);
    }

    @SuppressLint("NewApi")
    private void setAccountsList(Context context, RemoteViews remoteView, int widgetId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        Intent serviceIntent = new Intent(context, ListService.class);
        // These accounts are loaded here only for the header total; the rows themselves come
        // through ListService.
        AccountsCache cache = new AccountsCache(context);
        List<Account> accounts = cache.loadAccounts();
        setTotalBalance(accounts, remoteView);
        // The widget id travels on the service intent so the list side can tell which widget it
        // serves.
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        remoteView.setRemoteAdapter(R.id.widgetListView, serviceIntent);
    }

    @SuppressLint("NewApi")
    private void setListClick(Context context, RemoteViews remoteView) {
        Intent intentListClick = new Intent(context, EventsHandler.class);
        intentListClick.setAction(EventsHandler.ActionOnClick);
        // One template covers the whole list with request code 0. Item clicks broadcast through it
        // to EventsHandler with ActionOnClick.
        PendingIntent listClickPIntent = PendingIntent.getBroadcast(context, 0, intentListClick, 0);
        remoteView.setPendingIntentTemplate(R.id.widgetListView, listClickPIntent);
    }

    private static void setButtons(Context context, RemoteViews remoteViews, int widgetId) {
        // Request codes are the widget id times ten plus 1 to 5, so widget 7 uses 71 to 75.
        // PendingIntent treats intents that differ only in extras as equal, so distinct codes stop
        // buttons and widgets from sharing one pending intent.
        int multipliedWidgetId = 10 * widgetId;

        setButtonToOpenTab(context, remoteViews, multipliedWidgetId + 1, GaldatiaPagesAdapter.ProfitTab, R.id.imageButtonProfit);
        setButtonToOpenTab(context, remoteViews, multipliedWidgetId + 2, GaldatiaPagesAdapter.ExpenseTab, R.id.imageButtonExpense);
        setButtonToOpenTab(context, remoteViews, multipliedWidgetId + 3, GaldatiaPagesAdapter.TransferTab, R.id.imageButtonTransfer);
        setButtonToOpenTab(context, remoteViews, multipliedWidgetId + 4, GaldatiaPagesAdapter.DebtTab, R.id.imageButtonDebt);

        // Code plus 5 is the click on the root view, which broadcasts the open-main-activity
        // event.
        final PendingIntent openIntent = PendingIntent.getBroadcast(context, multipliedWidgetId + 5, WidgetIntentHelper.createOpenMainActivityEvent(context), 0);
        remoteViews.setOnClickPendingIntent(R.id.widgetRootView, openIntent);
    }

    private static void setButtonToOpenTab(Context context, RemoteViews remoteViews, int requestCode, int tabIndex, int buttonId) {
        final PendingIntent openTabPendingIntent = PendingIntent.getBroadcast(context, requestCode, WidgetIntentHelper.createOpenTabEvent(context, tabIndex), 0);
        remoteViews.setOnClickPendingIntent(buttonId, openTabPendingIntent);
    }

    private static void setTotalBalance(List<Account> accounts, RemoteViews remoteViews) {
        final BigDecimal totalBalance = countTotalBalance(accounts);
        // A space is put before the formatted total, and the text color is chosen from the total's
        // float value.
        remoteViews.setTextViewText(R.id.widgetTotalBalance, " " + NumberPresenter.getString(totalBalance));
        remoteViews.setTextColor(R.id.widgetTotalBalance, AccountDisplay.getBalanceColorForWidget(totalBalance.floatValue()));
    }

    private static BigDecimal countTotalBalance(List<Account> accounts) {
        // The sum is kept as BigDecimal so adding balances does not round; an empty list gives
        // zero.
        BigDecimal totalBalance = BigDecimal.ZERO;
        for (Account account : accounts) {
            totalBalance = totalBalance.add(account.getBalance());
        }
        return totalBalance;
    }
}
