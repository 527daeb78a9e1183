/*
 * Abstract page that lets the user pick one account from the data file and keeps that choice
 * persisted. The chosen index lives in selectedAccount and is written through saveSelectedAccount
 * on every change, on pause and before each task. update reads it back through getSavedAccount and
 * clamps it to the current account list. The change-account button opens a selection dialog, and
 * its listener state is kept in a serializable AccountSelectListenerState so the dialog can reach
 * this page again after recreation. The dialog reports back through setDialogSelectedAccount.
 */
package com.briratra.pro.view.pager.pages.accounting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.utils.KeyboardHide;
import com.briratra.pro.view.accounts.AccountDisplay;
import com.briratra.pro.view.accounts.AccountSelectHelper;
import com.briratra.pro.view.accounts.IAccountSelectListener;
import com.briratra.pro.view.pager.pages.DataFileOpeningPage;
import com.briratra.pro.view.pager.pages.accounting.listenerstate.AccountSelectListenerState;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountPage
        extends DataFileOpeningPage
        implements View.OnClickListener, IAccountSelectListener {

    protected int selectedAccount;
    /**
     * Bundle key under which the dialog listener state survives recreation of the fragment.
     */
    private static String AccountListenerStateKey = "account_listener_state";
    private AccountSelectListenerState accountSelectDialogState;
    private Button changeAccountButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountSelectDialogState = new AccountSelectListenerState();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A saved state replaces the fresh one from onCreate. Re-registering connects a dialog
        // left open before recreation to this new fragment instance.
        if(savedInstanceState != null) {
            accountSelectDialogState = (AccountSelectListenerState)savedInstanceState
                    .getSerializable(AccountListenerStateKey);
            if(accountSelectDialogState != null)
                accountSelectDialogState.registerListener(getActivity(), this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(AccountListenerStateKey, accountSelectDialogState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the choice even if the page is destroyed without another save.
        saveState();
    }

    @Override
    protected void initOnViewCreated(View view) {
        // Starts at the first account; update later replaces this with the saved index.
        selectedAccount = 0;
        changeAccountButton = (Button) view.findViewById(R.id.buttonChangeAccount);
        changeAccountButton.setOnClickListener(this);
    }

    @Override
    protected void beginTask(boolean needToClose, Task task) {
        // Saved before the task starts, so the task and any page it notifies read the current
        // account.
        saveState();
        super.beginTask(needToClose, task);
    }

    @Override
    protected void update() {
        updateAccount();
    }

    protected void updateAccount() {
        List<String> accounts = getAccounts();

        selectedAccount = getSavedAccount();
        // Clamps a stale index: a saved 4 with only 3 accounts falls back to 0. An empty list also
        // gives 0.
        if(selectedAccount >= accounts.size())
            selectedAccount = 0;

        setSelectedAccount(selectedAccount);
    }

    @Override
    protected void updateAfterTask() {
        // The index is saved before other pages are notified, so they and the following update see
        // the same account.
        saveState();
        notifyOthersForUpdate();
        update();
    }

    @Override
    protected boolean needToSync(boolean needToClose) {
        boolean result = false;
        // Any RuntimeException raised while asking the sync activity is swallowed and reported as
        // no sync needed.
        try {
            result = getSyncActivity().needToAutoSync()
                    || (needToClose && getSyncActivity().needToSyncBeforeClose());
        }
        catch(RuntimeException e){
        }
        return result;
    }

    protected void saveState() {
        saveSelectedAccount(selectedAccount);
    }

    protected abstract int getSavedAccount();

    protected abstract void saveSelectedAccount(int selectedAccount);

    @Override
    public void onClick(View view) {
        if(view == changeAccountButton) {
            initiateChangingAccount();
        }
    }

    protected void initiateChangingAccount() {
        KeyboardHide.hideKeyboard(getActivity(), this);
        // The state is marked and this page registered before the dialog opens, so the chosen
        // account can be delivered back here.
        accountSelectDialogState.setNeedToRegisterAsListener();
        accountSelectDialogState.registerListener(getActivity(), this);

        accountSelectDialogState.showDialog(getActivity(), getFragmentManager());
    }

    @Override
    public void setDialogSelectedAccount(int selectedAccount) {
        setSelectedAccount(selectedAccount);
        // The listener is removed once the selection has been applied.
        unregisterAccountSelectListener();
    }

    protected void unregisterAccountSelectListener() {
        accountSelectDialogState.unregisterListener(getActivity(), this);
    }

    protected void setSelectedAccount(int selectedAccount) {
        String account = getAccountByIndex(selectedAccount);
        setSelectedAccount(selectedAccount, account);
    }

    protected void setSelectedAccount(String account) {
        int accountIndex = AccountSelectHelper.getSelectedAccount(dataFile, account);
        // -1 means the name is not in the data file, and the current selection is then left
        // unchanged.
        if (accountIndex != -1)
            setSelectedAccount(accountIndex, account);
    }

    private void setSelectedAccount(int selectedAccount, String accountName) {
        this.selectedAccount = selectedAccount;
        // Every selection change is persisted at once, and the button label shows the account
        // name.
        saveSelectedAccount(selectedAccount);
        changeAccountButton.setText(
                AccountDisplay.getAccountDisplaySpannedText(accountName, getActivity()));
    }

    protected String getSelectedAccount() {
        return getAccountByIndex(selectedAccount);
    }

    protected String getAccountByIndex(int index) {
        return AccountSelectHelper.getSelectedAccount(dataFile, index);
    }

    protected List<String> getAccounts() {
        List<String> accountNames;
        try {
            accountNames = dataFile.getAccountNames();
        }
        catch(GaldatiaException e) {
            e.printStackTrace();
            accountNames = new ArrayList<>();
        }
        return accountNames;
    }
}
