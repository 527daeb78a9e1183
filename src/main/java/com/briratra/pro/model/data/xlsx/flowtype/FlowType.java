/*
 * The kinds of money movement; Debt has no numeric code in FlowTypeConverter.
 */
package com.briratra.pro.model.data.xlsx.flowtype;

public enum FlowType {
    Expense, Profit, Transfer, Debt
}
