package com.briratra.pro.model.data.gateway;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;

import java.util.Calendar;
import java.util.List;

/**
 * Expense records; the amount arrives as text. addExpense returns an int, while editExpense takes
 * an int expenseId.
 */
public interface IExpenseGateway {

    int addExpense(Calendar date, String name, CategoryBase category, String account, String amountText,
                   List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException;

    void editExpense(int expenseId, Calendar date, String name, CategoryBase category, String account, String newAmountText,
                     List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException;
}
