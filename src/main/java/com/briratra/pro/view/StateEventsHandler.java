/*
 * Shows one-off and recurring prompts driven by flags in State. These are the first-run greeting
 * or an SMS check dialog, a what's-new message, first-use messages for the SMS and cheaper
 * features, and a rate prompt. Message dialogs go through a MessageViewer on the given
 * FragmentManager, while the rate prompt is an AlertDialog on the Context. The first-run path
 * chains its checks so that at most one of the SMS dialog and the greeting appears.
 */
package com.briratra.pro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import com.galdatia.pro.R;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.model.settings.ApplicationInfo;
import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.model.sms.check.LastSmsChecker;
import com.briratra.pro.model.utils.UrlVisitor;
import com.briratra.pro.view.sms.SmsCheckDialog;

import java.io.IOException;

public class StateEventsHandler {

    private State state;
    private MessageViewer messageViewer;
    private Context context;
    private FragmentManager fragmentManager;

    public StateEventsHandler(State state, FragmentManager fragmentManager, Context context) {
        this.state = state;
        this.fragmentManager = fragmentManager;
        this.messageViewer = new MessageViewer(fragmentManager);
        this.context = context;
    }

    /**
     * First-run work happens once because the flag is cleared right after it. The what's-new check
     * is independent and also needs ApplicationInfo.isNeedWhatsNew.
     */
    public void doNeededOnFirstRun() {
        if(state.isFirstRun()) {
            onFirstRun();
            state.setFirstRunIsOver();
        }
        if (state.isFirstWhatsNew() && ApplicationInfo.isNeedWhatsNew())
            messageViewer.showMessage(R.string.whats_new_message);
    }

    private void onFirstRun() {
        // Reads the dialog flag from a fresh State built on the context rather than from the
        // stored field.
        State state = new State(context);
        boolean needToShowDialogs = state.needToShowFirstRunDialogs();
        // Short-circuiting means the SMS check only runs when dialogs are enabled and the history
        // has no records. The greeting appears when the check shows nothing, including when the
        // data file cannot be opened.
        if (needToShowDialogs && needToCheckSms() && !checkFirstSms())
            showFirstRunDialog();
    }

    private boolean needToCheckSms() {
        HistoryService historyService = new HistoryService(context);
        // An empty result from tryToGetAllRecords means there is no recorded history yet.
        return historyService.tryToGetAllRecords().size() == 0;
    }

    /**
     * Returns true only when LastSmsChecker.Check succeeds and its dialog has been shown; a
     * failure to open the data file returns false.
     */
    private boolean checkFirstSms() {
        boolean shown = false;
        DataFile dataFile = null;
        try {
            dataFile = DataFile.getInstance(context);
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
            return shown;
        }
        LastSmsChecker sc = new LastSmsChecker(context, dataFile);
        if (sc.Check()) {
            SmsCheckDialog dialog = new SmsCheckDialog();
            dialog.show(fragmentManager, "ask_to_check");
            shown = true;
        }
        return shown;
    }

    private void showFirstRunDialog() {
        SettingsService settingsService = new SettingsService(context);
        // The first_message string takes the data file's full path as its format argument.
        String msg = String.format(
                context.getString(R.string.first_message),
                settingsService.getDataFileFullPath());
        messageViewer.showMessage(msg);
    }

    public void launchFirstSmsMessageIfNeeded() {
        if (state.isSMSFirstRun())
            messageViewer.showMessage(R.string.sms_first_message);
    }

    public void launchFirstCheaperMessageIfNeeded() {
        if(state.isCheaperFirstRun())
            messageViewer.showMessage(R.string.cheaper_first_message);
    }

    public void showRateMessageIfNeeded() {
        if(state.needRate())
            showRateMessage();
    }

    private void showRateMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.rate_message);
        // "No thanks" turns the rate check off, unlike "Later", which only logs, so needRate may
        // raise the prompt again.
        builder.setNegativeButton(R.string.dialog_no_thanks,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        state.setCheckRate(false);
                        logRateFlurryEvent("button", "no,thanks");
                    }
                });
        builder.setNeutralButton(R.string.dialog_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logRateFlurryEvent("button", "later");
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.rate,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page, then turns the rate check off and logs the choice.
                        rate();
                        state.setCheckRate(false);
                        logRateFlurryEvent("button", "to market");
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Every button reports under the key "button" with its own value through FlurryManager.
     */
    private void logRateFlurryEvent(final String key, final String value) {
        FlurryManager.logRateEvent(key, value);
    }

    private void rate() {
        UrlVisitor visitor = new UrlVisitor();
        visitor.gotToPlayMarket(context);
    }
}
