/*
 * One row of the debt sheet. Besides the base date, sum, account and description, it keeps whether
 * the debt was lent, borrowed or paid, a payment date, and the subject text naming the debt.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.debt;

import com.briratra.pro.model.data.xlsx.sheet.recording.Record;

import java.util.Calendar;

public class Debt extends Record {
    private DebtType debtType;
    private Calendar paymentDate;
    private String subject;

    public Debt(int recordIndex, String sum, Calendar date, Calendar paymentDate,
                DebtType debtType, String subject, String account, String description) {
        super(recordIndex, date, sum, account, description);
        this.debtType = debtType;
        this.paymentDate = paymentDate;
        this.subject = subject;
    }

    public Calendar getPaymentDate() {
        return paymentDate;
    }

    public String getSubject() {
        return subject;
    }

    public DebtType getDebtType() {
        return debtType;
    }

    /**
     * возвращает true в случае эквивалентности долгов
     */
    public boolean equals(Debt debt) {
        // This overloads equals with a Debt parameter, so calls typed as Object do not reach it.
        // Two debts match on type, sum text and date instant; subject, account, description and
        // payment date are ignored.
        return debt == this ||
                debt != null
                        && debt.debtType == debtType
                        && debt.getSum().equals(getSum())
                        && debt.getDate().getTimeInMillis() == getDate().getTimeInMillis();
    }
}
