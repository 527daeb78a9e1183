/*
 * Supplies the rows of a home-screen widget's account list to RemoteViewsService. Accounts are
 * loaded from AccountsCache when the factory is created and again on every data change, and each
 * row is built by WidgetIntentHelper.
 */
package com.briratra.pro.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.account.Account;
import com.briratra.pro.model.data.xlsx.sheet.account.AccountsCache;
import com.briratra.pro.view.EventsHandler;

import java.util.List;

/**
 * Rows of the widget's account list, read from the accounts cache. A row click fills the widget's
 * click template with the row position, which EventsHandler reads as the account index.
 */
@SuppressLint("NewApi")
public class ListItemsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private List<Account> accounts;

    public ListItemsFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        // Loading here gives getCount and getViewAt a list from the first call on.
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // Replaces the whole list each time, so a position handed out earlier refers to the old
        // order.
        accounts = new AccountsCache(context).loadAccounts();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews view = WidgetIntentHelper.createAccountView(context, accounts.get(position));
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra(EventsHandler.ItemPosition, position);
        // The fill-in extras are merged into the click template set on the widget's list, so only
        // the position differs between rows.
        view.setOnClickFillInIntent(R.id.widgetItem, fillInIntent);
        return view;
    }

    @Override
    public RemoteViews getLoadingView() {
        // null lets the widget host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions; true tells the widget host they stay valid for the same data.
        return true;
    }
}
