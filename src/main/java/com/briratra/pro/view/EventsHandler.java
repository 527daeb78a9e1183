/*
 * Receives broadcasts and dispatches on the intent action, compared case-insensitively. Two
 * actions start the main activity, one of them on a given tab. A widget account click stores
 * history settings and then opens the history tab. A debt alarm re-reads the debt from the data
 * file by its record index, and it posts a notification only when the stored record still equals
 * the one in the intent and is not paid. The static factories build intents aimed at this receiver
 * with the matching action and extras.
 */
package com.briratra.pro.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.model.history.PeriodType;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.view.pager.pages.accounting.debt.DebtNotifier;
import com.briratra.pro.view.widget.WidgetIntentHelper;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.io.IOException;

public class EventsHandler extends BroadcastReceiver {

    /**
     * A public no-argument constructor lets the system create the receiver for each delivered
     * broadcast.
     */
    public EventsHandler() {

    }

    /**
     * These are the action strings matched in onReceive. The tab action's value is repeated
     * literally in IntentHelper.createOpenTabEvent, so both must change together.
     */
    public static final String LaunchMainActivity = "com.galdatia.launch_main_activity";
    public static final String LaunchMainActivityOnTab = "com.galdatia.launch_main_activity_on_tab";
    public static final String ActionOnClick = "com.galdatia.widget.account_onclick";
    public static final String ActionNotifyAboutDebt = "com.galdatia.debt.notify";
    /**
     * These are the extra keys; TabToSelect and DebtId hold the same strings as IntentHelper's
     * private keys.
     */
    public static final String ItemPosition = "item_position";
    public static final String DebtKey = "debt_to_alarm";
    public static final String TabToSelect = "tab_to_select";
    public static final String DebtId = "debt_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Galdatia", "EventsHandler.Recieved: " + intent.getAction());
        // An action matching none of the four constants is ignored.
        if (intent.getAction().equalsIgnoreCase(LaunchMainActivityOnTab))
            launchMainActivityOnTab(context, IntentHelper.getTabToSelect(intent));
        else if (intent.getAction().equalsIgnoreCase(LaunchMainActivity))
            launchMainActivity(context);
        else if (intent.getAction().equalsIgnoreCase(ActionOnClick))
            processAccountClick(context, intent);
        else if (intent.getAction().equalsIgnoreCase(ActionNotifyAboutDebt))
            notifyAboutDebt(context, intent);
    }

    private void processAccountClick(Context context, Intent intent) {
        // A missing position extra falls back to index 0.
        final int accountIndex = intent.getIntExtra(ItemPosition, 0);
        State state = new State(context);
        // The account, a one-day period and the uniting category are stored before the history tab
        // is opened.
        state.setHistoryAccount(accountIndex);
        state.setHistoryPeriod(PeriodType.Day);
        HistoryService historyService = new HistoryService(context);
        state.setHistorySelectedCategory(historyService.getHistoryUnitingCategory());
        launchMainActivityOnTab(context, GaldatiaPagesAdapter.HistoryTab);
    }

    private void launchMainActivityOnTab(Context context, final int tabToSelect) {
        Intent intent = WidgetIntentHelper.createIntentToOpenTabFromWidget(context, tabToSelect);
        context.startActivity(intent);

    }

    private void launchMainActivity(Context context) {
        Intent intent = WidgetIntentHelper.createIntentToLaunchMainActivity(context);
        context.startActivity(intent);
    }

    private void notifyAboutDebt(Context context, Intent intent) {
        Debt debt = (Debt) intent.getSerializableExtra(DebtKey);
        if (debt != null) {
            StringHelper.init(context);
            // The intent carries a snapshot of the debt, so the record at the same index is
            // re-read and compared. A changed, missing or paid record posts nothing.
            Debt debtFromFile = getDebtById(context, debt.getRecordIndex());
            if (debtFromFile != null && debtFromFile.equals(debt)
                    && debtFromFile.getDebtType() != DebtType.Paid) {
                DebtNotifier notifier = new DebtNotifier(context);
                notifier.createNotificationForDebt(debt);
            }
        }
    }

    /**
     * Reads one debt from the shared data file; on IOException or XlsxException the trace is
     * printed and null is returned.
     */
    private Debt getDebtById(Context context, int id) {
        Debt debt = null;
        try {

            DataFile dataFile = DataFile.getInstance(context);
            debt = dataFile.getDebtSheet().getDebtByIndex(id);
        } catch (IOException | XlsxException e1) {
            e1.printStackTrace();
        }
        return debt;
    }

    /**
     * Debt goes in as a Serializable extra and is read back with getSerializableExtra in
     * notifyAboutDebt.
     */
    public static Intent createEventForDebtNotification(Context context, Debt debt) {
        Intent intent = new Intent(context, EventsHandler.class);
        intent.setAction(ActionNotifyAboutDebt);
        intent.putExtra(DebtKey, debt);
        return intent;
    }

    /**
     * Carries the tab action with no tab extra, so the receiver resolves the tab to
     * GaldatiaPagesAdapter.NoTab.
     */
    public static Intent createOpenMainActivityEvent(Context context) {
        Intent intent = new Intent(context, EventsHandler.class);
        intent.setAction(LaunchMainActivityOnTab);
        return intent;

    }
}
