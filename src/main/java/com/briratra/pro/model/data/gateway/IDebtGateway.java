package com.briratra.pro.model.data.gateway;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtType;

import java.util.Calendar;

/**
 * Debt operations. The amount arrives as unparsed text, and editDebt receives both the old and new
 * start dates along with debtId.
 */
public interface IDebtGateway {
    void addDebt(DebtType debtType, String name, Calendar startDate, Calendar endDate, String description,
                 String amountText, String receivingAcc) throws GaldatiaException;

    void editDebt(DebtType debtType, String debtName, Calendar oldStartDate,
                  Calendar newStartDate, String description, String newAmountText, String receivingAcc, int debtId) throws GaldatiaException;

    void repayDebt(Debt debt, String paymentAccountName) throws GaldatiaException;
}
