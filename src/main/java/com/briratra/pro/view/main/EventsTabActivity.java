/*
 * Tab activity that opens or restores the data file and loads the app state at creation, then
 * reacts to the launching Intent and each later one. Intent extras choose the first matching
 * action in a fixed order: record an incoming SMS, select a tab asked for by a widget, or select a
 * tab and open a debt dialog. Debt alarms are rebuilt from the data file on creation and on every
 * new Intent. Support-message results and info messages are shown as toasts posted to the UI
 * thread, so they may be reported from any thread.
 */
package com.briratra.pro.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.DataFileAccessManager;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.model.support.ISupportMessageSendObserver;
import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.view.IntentHelper;
import com.briratra.pro.view.StateEventsHandler;
import com.briratra.pro.view.pager.TabActionBarActivity;
import com.briratra.pro.view.pager.pages.accounting.debt.DebtAlarmManager;
import com.briratra.pro.view.pager.pages.accounting.debt.DebtDialogViewer;
import com.briratra.pro.view.sms.SmsHandleHelper;
import com.briratra.pro.view.widget.WidgetIntentHelper;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

public abstract class EventsTabActivity extends TabActionBarActivity implements ISupportMessageSendObserver {

    protected State state;
    protected DataFile dataFile;
    protected StateEventsHandler stateEventsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLogger.logMessage("init strings");
        // String helpers are set up from the application context before the data file is opened.
        StringHelper.init(getApplicationContext());

        FileLogger.logMessage("opening file");
        DataFileAccessManager fileManager = new DataFileAccessManager(this);
        // This activity is passed in all three roles the opener asks for.
        this.dataFile = fileManager.openOrRestore(this, this, this);

        this.state = new State(this);
        FileLogger.logMessage("checking state");
        // Only a fresh launch resets page dates; a recreation with saved state keeps them.
        if (savedInstanceState == null) {
            onLaunch();
        }
        // Must exist before handleTabSelection, because selecting a tab runs onTabSelected, which
        // uses this handler.
        stateEventsHandler = new StateEventsHandler(state, getSupportFragmentManager(), this);
        FileLogger.logMessage("handling tab selection");
        handleTabSelection();
        FileLogger.logMessage("create alarms for debt");
        createAlarmsForDebt();
    }

    private void onLaunch() {
        state.resetPagesDates();
    }

    @Override
    public void notifySupportMessageSendSuccess() {
        // Posting to the UI thread lets a background sender show the toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EventsTabActivity.this, R.string.support_message_was_send, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void notifySupportMessageSendError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error text is appended after the localized error label and a colon.
                Toast.makeText(EventsTabActivity.this, getString(R.string.error) + ": " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void notifyOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EventsTabActivity.this, "Info: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleTabSelection(intent);
        // Alarms are rebuilt from the current data file each time a new Intent arrives.
        createAlarmsForDebt();
    }

    private void createAlarmsForDebt() {
        DebtAlarmManager debtAlarmManager = new DebtAlarmManager(this);
        debtAlarmManager.createDebtAlarms(dataFile);
    }

    private void handleTabSelection() {
        handleTabSelection(getIntent());
    }

    private void handleTabSelection(Intent intent) {
        // Only the first matching case runs: SMS extras win over widget extras, which win over a
        // debt-repay request.
        Bundle extras = intent.getExtras();
        if (SmsHandleHelper.needToHandle(extras)) {
            handleSmsIfNeeded(extras);
        } else if (WidgetIntentHelper.isWidgetIntent(extras)) {
            handleTabSelection(extras);
        } else if (IntentHelper.isDebtRepayIntent(extras)) {
            handleDebtRepay(extras);
        }
    }

    private void handleDebtRepay(Bundle bundle) {
        // The debt tab is selected from the same extras before the dialog appears.
        handleTabSelection(bundle);
        int debtId = IntentHelper.getDebtId(bundle);
        // -1 marks a missing debt id; a lookup that finds no debt also shows nothing.
        if (debtId != -1) {
            Debt debt = dataFile.getDebtSheet().getDebtByIndex(debtId);
            if (debt != null) {
                DebtDialogViewer debtDialogViewer = new DebtDialogViewer();
                debtDialogViewer.showDialog(this, debt);
            }
        }
    }

    private void handleTabSelection(Bundle extras) {
        int tabToSelect = IntentHelper.getTabToSelect(extras);
        // NoTab leaves the current tab unchanged.
        if (tabToSelect != GaldatiaPagesAdapter.NoTab) {
            selectTab(tabToSelect);
        }
    }

    private void handleSmsIfNeeded(Bundle extras) {
        SmsHandleHelper smsHandleHelper = new SmsHandleHelper();
        // Writes the SMS into the data file and state, then the helper reports which tab shows the
        // result.
        smsHandleHelper.handleSms(extras, dataFile, state);
        selectTab(smsHandleHelper.getTabToSelect());
        // Tells registered observers the data changed so open pages refresh.
        notifyObserversForUpdate();
    }

//<editor-fold desc="ActionBar">
    @Override
    public void onTabSelected(final ActionBar.Tab tab, FragmentTransaction ft) {
        super.onTabSelected(tab, ft);
        // Tabs are told apart by comparing their tag text, ignoring case, with the localized tab
        // names.
        if (getString(R.string.tab_sms).equalsIgnoreCase(tab.getTag().toString())) {
            stateEventsHandler.launchFirstSmsMessageIfNeeded();
        } else if (getString(R.string.tab_cheaper).equalsIgnoreCase(tab.getTag().toString())) {
            stateEventsHandler.launchFirstCheaperMessageIfNeeded();
        }
    }
//</editor-fold>

}
