/*
 * Receives the list position of the account chosen in AccountSelectDialog.
 */
package com.briratra.pro.view.accounts;

public interface IAccountSelectListener
{
    void setDialogSelectedAccount(int selectedAccount);
}
