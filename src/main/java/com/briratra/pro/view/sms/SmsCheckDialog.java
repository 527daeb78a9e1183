/*
 * Asks for confirmation and, on OK, runs AllSmsChecker to check every stored SMS against the data
 * file. Accounts that the check creates are logged and listed to the user in a message dialog, and
 * a TabActionBarActivity host is told to refresh. Cancel has no listener and only closes the
 * dialog.
 */
package com.briratra.pro.view.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galdatia.pro.R;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.account.Account;
import com.briratra.pro.model.sms.check.AllSmsChecker;
import com.briratra.pro.view.MessageViewer;
import com.briratra.pro.view.pager.TabActionBarActivity;

import java.io.IOException;
import java.util.List;

public class SmsCheckDialog extends DialogFragment implements DialogInterface.OnClickListener {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.need_to_check_all_sms)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Only the positive button is wired to this listener, but the handler still checks which
        // button was pressed.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            processPositive();
        }
    }

    protected void processPositive() {
        try {
            // The checker and the data file instance are both built from the hosting activity.
            // Check must run before getCreatedAccounts is read.
            AllSmsChecker smsChecker = new AllSmsChecker(getActivity(), DataFile.getInstance(getActivity()));
            smsChecker.Check();
            List<Account> createdAccounts = smsChecker.getCreatedAccounts();
            displayCreatedAccounts(createdAccounts);
            notifyActivityToUpdate();
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
        }
    }

    private void displayCreatedAccounts(List<Account> createdAccounts) {
            // Nothing is shown or logged when the check created no accounts.
            if (createdAccounts.size() != 0) {
                FlurryManager.logGeneratedAccounts(createdAccounts);
                String createdAccountsMessage = buildMessage(createdAccounts);

                MessageViewer viewer = new MessageViewer(getFragmentManager());
                viewer.showMessage(createdAccountsMessage);
            }
    }

    private String buildMessage(List<Account> createdAccounts) {
        // For example, two created accounts give the notification text followed by one line each,
        // such as "Cash, <balance label>: 100".
        String message = getString(R.string.created_accounts_notification);
        String createdAccountBalance = getString(R.string.column_accounts_balance);
        for (Account account : createdAccounts) {
            message += "\n" + account.getName() + ", " + createdAccountBalance + ": " + account.getBalance();
        }
        return message;
    }

    private void notifyActivityToUpdate() {
        Activity activity = getActivity();
        // Hosts of any other type are not notified.
        if (activity instanceof TabActionBarActivity) {
            ((TabActionBarActivity) activity).notifyObserversForUpdate();
        }
    }
}
