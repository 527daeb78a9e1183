/*
 * Lists the states a debt row can be in: lent, borrowed or paid.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.debt;

public enum DebtType {
    ILent,
    IBorrowed,
    Paid
}
