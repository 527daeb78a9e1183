/*
 * Extends the account list with one extra last row standing for all accounts, reusing the
 * inherited list and viewer. Positions below the account count map to real accounts, and the
 * position equal to it is the extra row.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galdatia.pro.R;
import com.briratra.pro.view.accounts.AccountsAdapter;

import java.util.List;

/**
 * The accounts followed by one "all accounts" row, which HistoryAccountDialog maps to -1.
 */
public class HistoryAccountsAdapter extends AccountsAdapter {

    private final String allAccounts;

    public HistoryAccountsAdapter(List<String> accounts, Context context) {
        super(accounts);
        // The label is read once from resources, at construction.
        allAccounts = context.getString(R.string.history_filter_all);
    }

    @Override
    public int getCount() {
        // Only the count grows; accounts itself is unchanged, so getTotalAccountsSum still sums
        // just the real accounts.
        return accounts.size() + 1;
    }

    @Override
    public String getItem(int position) {
        return position < accounts.size() ? super.getItem(position) : allAccounts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The extra row uses the viewer's plain view with no balance; account rows keep the
        // detailed view.
        return position < accounts.size() ? super.getView(position, convertView, parent)
                : viewer.getView(allAccounts, parent);
    }
}
