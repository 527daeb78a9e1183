/*
 * Feeds a list of account names to an Android list view; each row comes from AccountViewer's
 * detailed view, and the adapter can also total the balances of all listed accounts through
 * DataFile. The list is stored by reference, so changes to it show after the adapter is told the
 * data changed.
 */
package com.briratra.pro.view.accounts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.utils.NumberPresenter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * Account names; each row shows the name with its balance.
 */
public class AccountsAdapter extends BaseAdapter {

    /**
     * Shared with subclasses, which may show rows beyond its size.
     */
    protected final List<String> accounts;
    protected final AccountViewer viewer = new AccountViewer();

    public AccountsAdapter(List<String> accounts) {
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public String getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not passed on to the viewer.
        return viewer.getDetailedView(getItem(position), parent);
    }

    /**
     * Sum of the balances (initial balance included) of the listed accounts. If the data file
     * cannot be read, the sum counted so far is returned.
     */
    public String getTotalAccountsSum(Context context) {
        // Starts at zero, so an empty list gives the formatted zero.
        BigDecimal sum = BigDecimal.ZERO;
        try {
            DataFile dataFile = DataFile.getInstance(context);
            for (String account : accounts)
                sum = sum.add(dataFile.getAccountBal(account, true));
        } catch (GaldatiaException | IOException | XlsxException e) {
            // A failure part-way keeps what was added so far; for example if the third of five
            // accounts fails, the first two are totalled.
            e.printStackTrace();
        }
        return NumberPresenter.getString(sum);
    }
}
