/*
 * Keeps the account list as one serialized string in the app's default SharedPreferences under a
 * single key. AccountsSerializer converts it to and from text. A load before any save passes an
 * empty string to the deserializer.
 */
package com.briratra.pro.model.data.xlsx.sheet.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briratra.pro.view.widget.AccountsSerializer;

import java.util.List;

public class AccountsCache {

    private static final String SerializedAccountsKey = "serialized_accounts";

    private Context context;

    public AccountsCache(Context context){
        this.context = context;
    }

    public void saveAccounts(List<Account> accounts){
        AccountsSerializer serializer = new AccountsSerializer();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SerializedAccountsKey, serializer.serialize(accounts));
        // commit writes synchronously and its boolean result is ignored; the caller in
        // AccountCacheUpdater runs it on a background thread.
        editor.commit();
    }

    public List<Account> loadAccounts(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String serializedAccounts = preferences.getString(SerializedAccountsKey, "");
        AccountsSerializer serializer = new AccountsSerializer();
        return serializer.deSerialize(serializedAccounts);
    }

}
