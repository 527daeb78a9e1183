/*
 * Declares adding and editing expenses, with the sum passed as unparsed text plus a list of
 * additional field values. addExpense returns an int, and editExpense picks its record by an int
 * expense id.
 */
package com.briratra.pro.model.data.gateway;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;

import java.util.Calendar;
import java.util.List;

public interface IExpenseGateway {

    int addExpense(Calendar date, String sum, CategoryBase category, String description, String account,
                   List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException;

    void editExpense(int expenseId, Calendar date, String sum, CategoryBase category, String description, String account,
                     List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException;
}
