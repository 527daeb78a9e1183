/*
 * Declares the account operations: creating an account with a starting balance, correcting its
 * current or initial balance, renaming, deleting with a mode string, editing, and listing names.
 * The five-argument correctBalance overload also takes an operation name, a category and a date.
 */
package com.briratra.pro.model.data.gateway;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;

import java.util.Calendar;
import java.util.List;

/**
 * Account operations; amounts are doubles. Only the balance changes and getAccountNames declare
 * GaldatiaException.
 */
public interface IAccountGateway {

    void addAccount(String name, double initialBalance);

    void correctBalance(double balance, String accountName) throws GaldatiaException;

    void correctBalance(double balance, String accountName, String operationName, CategoryBase category, Calendar date)
            throws GaldatiaException;

    void changeInitialBalance(double balance, String accountName) throws GaldatiaException;

    void renameAccount(String oldAccountName, String newAccountName);

    void deleteAcc(String mode, String accountName);

    /**
     * The account to edit is picked by its old position, not by its name.
     */
    void editAccount(String newAccountName, double balance, int oldPosition);

    List<String> getAccountNames() throws GaldatiaException;
}
