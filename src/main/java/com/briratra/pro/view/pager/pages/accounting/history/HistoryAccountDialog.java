/*
 * Adapts the shared account-select dialog for the history filter. It adds an All and a Cancel
 * button, uses a history-specific list adapter, and gates item clicks behind the pro-version
 * alert. Any account index at or past the end of the inherited accounts list is sent to the
 * listener as -1.
 */
package com.briratra.pro.view.pager.pages.accounting.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.galdatia.pro.R;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.view.accounts.AccountSelectDialog;
import com.briratra.pro.view.accounts.AccountsAdapter;
import com.briratra.pro.view.pager.pages.ProVersionAlert;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.HistoryAccountsAdapter;

import java.util.List;

public class HistoryAccountDialog extends AccountSelectDialog implements DialogInterface.OnClickListener {

    @Override
    protected void setSelectedAccount(int account) {
        // For example, with 3 accounts an index of 3 becomes -1, while 0 to 2 pass through
        // unchanged.
        int index = (account >= accounts.size()) ? -1 : account;
        getAccountSelectListener().setDialogSelectedAccount(index);
    }

    @Override
    protected void build(AlertDialog.Builder adb) {
        adb.setPositiveButton(R.string.history_filter_all, this)
                .setNegativeButton(android.R.string.cancel, this);
    }

    @Override
    protected AccountsAdapter createAdapter(List<String> accounts) {
        return new HistoryAccountsAdapter(accounts, getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // When the alert is shown, the dialog closes without selecting an account; otherwise the
        // parent's normal selection runs.
        if (ProVersionAlert.needToShowProVersionAlert(getActivity())) {
            ProVersionAlert.showProVersionAlert(getFragmentManager());
            dismiss();
        }
        else {
            super.onItemClick(adapterView, view, position, id);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            HistoryService historyService = new HistoryService(getActivity());
            // Passes the last index of HistoryService's account list. That index becomes -1 above
            // only when it is not below the size of the dialog's own accounts list.
            setSelectedAccount(historyService.getAccounts().size() - 1);
        }
    }
}
