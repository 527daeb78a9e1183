/*
 * Shows a dialog listing the account names and reports the tapped position to the hosting
 * activity. onCreateDialog first calls init, which loads the names through tryToGetAccounts and
 * wraps them with createAdapter. It then builds the list and lets build set the title from the
 * adapter's total. Subclasses can override any of these hooks. A tap calls setSelectedAccount with
 * the list position and dismisses the dialog, so the activity must implement
 * IAccountSelectListener.
 */
package com.briratra.pro.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.settings.ThemeType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener
{
    /**
     * Starts empty and is replaced by init; subclasses share it through the protected hooks.
     */
    protected List<String> accounts = new ArrayList<>();
    protected AccountsAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Must run first, because both the adapter attached below and build read the adapter that
        // init creates.
        init();
        ListView accountsList = new ListView(getActivity());

        StyledSettings settings = new StyledSettings(getActivity());
        // Only the light theme gets an explicit white list background; other themes keep the
        // default.
        if (settings.getTheme() == ThemeType.AppCompatLight) {
            accountsList.setBackgroundColor(Color.WHITE);
        }
        accountsList.setAdapter(adapter);
        accountsList.setOnItemClickListener(this);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setNegativeButton(android.R.string.cancel, null)
                .setView(accountsList);
        build(adb);
        return adb.create();
    }

    protected void init()
    {
        accounts = tryToGetAccounts();
        adapter = createAdapter(accounts);
    }

    protected void build(AlertDialog.Builder adb)
    {
        // The title is the account balance label, a space, then the adapter's total over all
        // accounts.
        String title = getString(R.string.account_balance) + " " + adapter.getTotalAccountsSum(getActivity());
        adb.setTitle(title);
    }

    protected AccountsAdapter createAdapter(List<String> accounts)
    {
        return new AccountsAdapter(accounts);
    }

    protected List<String> tryToGetAccounts()
    {
        List<String> accounts;
        try {
            accounts = DataFile.getInstance(getActivity()).getAccountNames();
        } catch (GaldatiaException | IOException | XlsxException e) {
            e.printStackTrace();
            accounts = new ArrayList<>();
        }
        return accounts;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Clicks on an empty adapter are ignored and the dialog stays open.
        if (adapter.getCount() != 0) {
            setSelectedAccount(position);
            dismiss();
        }
    }

    protected void setSelectedAccount(int account)
    {
        // Passes the list position, not the account name.
        getAccountSelectListener().setDialogSelectedAccount(account);
    }

    protected IAccountSelectListener getAccountSelectListener()
    {
        // Throws when the host activity cannot receive the selection, instead of dropping it
        // silently.
        if (!(getActivity() instanceof IAccountSelectListener)) {
            throw new RuntimeException(
                    "this dialog can be shown only from Activity that implements IAccountSelectListener");
        }
        return (IAccountSelectListener) getActivity();
    }
}
