/*
 * Converts between an account's position in the account-name list and its name. The index-to-name
 * forms return null for an out-of-range index. The name-to-index form returns -1 when the name is
 * absent or the names cannot be read.
 */
package com.briratra.pro.view.accounts;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.IDataFile;

import java.util.List;

public class AccountSelectHelper {


    public static String getSelectedAccount(IDataFile df, int selectedAccount) {

        String selected = null;

        try {
            List<String> accounts = df.getAccountNames();

            // Bounds check: with the names [a, b], index 1 gives b, while index 2 or -1 gives
            // null.
            if (accounts.size() != 0 && (selectedAccount < accounts.size()) && (selectedAccount >= 0)) {
                selected = accounts.get(selectedAccount);
            }

        } catch (GaldatiaException e) {
            // A read failure is printed and reported as null, the same as an invalid index.
            e.printStackTrace();
        }

        return selected;
    }

    public static int getSelectedAccount(IDataFile df, String account) {

        try {
            List<String> accounts = df.getAccountNames();
            for (int i = 0; i < accounts.size(); i++) {
                // Returns the first match, so a duplicated name always maps to its lowest index.
                if (account.equals(accounts.get(i)))
                    return i;
            }

        } catch (GaldatiaException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Applies the same bounds rules as the IDataFile form, to a list the caller already holds.
     */
    public static String getSelectedAccount(List<String> accounts, int selectedAccount) {

        String selected = null;
        if(accounts.size() != 0 && (selectedAccount < accounts.size()) && (selectedAccount >= 0)) {
            selected = accounts.get(selectedAccount);
        }

        return selected;
    }
}
