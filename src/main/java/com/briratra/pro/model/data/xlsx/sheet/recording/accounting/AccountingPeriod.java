/*
 * Periods that AccountingPeriodService turns into begin and end values.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

public enum AccountingPeriod {
    No,
    Day,
    Week,
    Month,
}
