/*
 * Maps flow types to the integer codes 1, 2 and 3 and back.
 */
package com.briratra.pro.model.data.xlsx.flowtype;

public class FlowTypeConverter {
    private static final int TypeExpense = 1, TypeProfit = 2, TypeTransfer = 3;

    public static FlowType convert(int flowTypeValue) {
        switch (flowTypeValue) {
            case TypeExpense:
                return FlowType.Expense;
            case TypeProfit:
                return FlowType.Profit;
            case TypeTransfer:
                return FlowType.Transfer;
        }
        // Any other code, such as 0 or 4, gives null.
        return null;
    }

    public static int convert(FlowType flowType) {
        switch (flowType) {
            case Expense:
                return TypeExpense;
            case Profit:
                return TypeProfit;
            case Transfer:
                return TypeTransfer;
        }
        // Debt has no code of its own and is written as the expense code, so it reads back as
        // Expense. A null argument throws NullPointerException at the switch.
        return TypeExpense;
    }
}
