/*
 * Converts a list of accounts to one string and back, as name and balance pairs joined by two
 * fixed separators. Balances are written as float text and read back as double, so precision
 * beyond float is lost. Malformed entries are dropped on reading.
 */
package com.briratra.pro.view.widget;

import com.briratra.pro.model.data.xlsx.sheet.account.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountsSerializer {

    private static final String AccountsSeparator = "||-||-||";
    private static final String Separator = "<[--||--]>";

    public AccountsSerializer() {
    }

    /**
     * For example, accounts A with 12.5 and B with -3 give
     * "A<[--||--]>12.5||-||-||B<[--||--]>-3.0". An empty list gives the empty string.
     */
    public String serialize(List<Account> accounts) {
        String s = "";
        for (int i = 0; i < accounts.size(); i++) {
            // The separator is added even when the previous account produced an empty string,
            // which leaves empty segments that deSerialize skips.
            if (i > 0) {
                s += AccountsSeparator;
            }
            s += serialize(accounts.get(i));
        }
        return s;
    }

    private String serialize(Account account) {
        String name = account.getName();
        // Accounts with a null or empty name serialize to nothing, so they vanish after a round
        // trip.
        if (name == null || name.equals("")) {
            return "";
        }
        return name + Separator + Float.toString(account.getBalance().floatValue());
    }

    public List<Account> deSerialize(String accountsString) {
        List<String> accountStrings = getAccountStrings(accountsString);
        List<Account> list = new ArrayList<>();
        for (String accountString : accountStrings) {
            Account acc = deSerializeAccount(accountString);
            if (acc != null) {
                list.add(acc);
            }
        }
        return list;
    }

    private List<String> getAccountStrings(String accountsString) {
        List<String> accountStrings = new ArrayList<>();
        if (accountsString == null || accountsString.equals("")) {
            return accountStrings;
        }
        // Splits on each occurrence of the account separator. Empty middle pieces are kept here
        // and filtered later, but an empty trailing piece is not added.
        int i = accountsString.indexOf(AccountsSeparator);
        while (i != -1) {
            String s = accountsString.substring(0, i);
            accountStrings.add(s);
            accountsString = accountsString.substring(i + AccountsSeparator.length());
            i = accountsString.indexOf(AccountsSeparator);
        }
        if (!accountsString.equals("")){
            accountStrings.add(accountsString);
        }
        return accountStrings;
    }

    private Account deSerializeAccount(String accountString) {
        Account acc;
        if (accountString == null || accountString.equals("") || !accountString.contains(Separator)) {
            acc = null;
        } else {
            // The name ends at the first field separator, and everything after it is taken as
            // balance text.
            int i = accountString.indexOf(Separator);
            String name = accountString.substring(0, i);
            String fl = accountString.substring(i + Separator.length());
            double balance = toDouble(fl);
            acc = new Account(name, balance);
        }
        return acc;
    }

    private static double toDouble(String str) {
        // Empty or unparsable balance text gives 0 rather than failing the whole list.
        double res = 0;
        if (!str.equals("")){
            try {
                res = Double.parseDouble(str);
            } catch (NumberFormatException e) {
                res = 0;
            }
        }
        return res;
    }
}
