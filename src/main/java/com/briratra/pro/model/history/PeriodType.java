/*
 * Periods for history; addDate steps Day to Year, never Custom.
 */
package com.briratra.pro.model.history;

public enum PeriodType {
    Day,
    Week,
    Month,
    Year,
    Custom,
}
