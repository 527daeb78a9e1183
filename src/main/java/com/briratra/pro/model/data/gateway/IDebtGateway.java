package com.briratra.pro.model.data.gateway;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtType;

import java.util.Calendar;

/**
 * Debt operations. The amount arrives as unparsed text, and editDebt rewrites the record at
 * recordIndex with the debt date and the payment date.
 */
public interface IDebtGateway {
    void addDebt(DebtType debtType, String sum, Calendar date, Calendar paymentDate, String subject,
                 String description, String account) throws GaldatiaException;

    void editDebt(DebtType debtType, String sum, Calendar date,
                  Calendar paymentDate, String subject, String account, String description, int recordIndex) throws GaldatiaException;

    void repayDebt(Debt debt, String sumToRepay) throws GaldatiaException;
}
