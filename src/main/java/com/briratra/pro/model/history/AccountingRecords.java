/*
 * Holds the expense, profit and transfer records of a history query in three separate lists. It
 * provides sums per list, a combined list and a total count. The getters return the stored lists
 * themselves, not copies.
 */
package com.briratra.pro.model.history;

import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferRecord;

import java.util.ArrayList;
import java.util.List;

public class AccountingRecords {
    private final List<AccountingRecord> profit;
    private final List<AccountingRecord> expense;
    private final List<AccountingRecord> transfer;

    /**
     * The parameters come in the order expense, profit, transfer, which differs from the field
     * order. Callers must pass the lists in this order.
     */
    public AccountingRecords(List<AccountingRecord> expense, List<AccountingRecord> profit,
                             List<AccountingRecord> transfer) {
        this.expense = expense;
        this.profit = profit;
        this.transfer = transfer;
    }

    public AccountingRecords() {
        // The no-argument form starts with three empty mutable lists. It is used as the fallback
        // result when loading fails.
        this(new ArrayList<AccountingRecord>(), new ArrayList<AccountingRecord>(),
                new ArrayList<AccountingRecord>());
    }

    public List<AccountingRecord> getExpense() {
        return expense;
    }

    public List<AccountingRecord> getProfit() {
        return profit;
    }

    public List<AccountingRecord> getTransfer() {
        return transfer;
    }

    public double getProfitSum() {
        return getSum(profit);
    }

    public double getExpenseSum() {
        return getSum(expense);
    }

    /**
     * Only entries that are TransferRecord instances count. Each adds its value as seen from
     * currentAccount, so the same transfer can add or subtract depending on which account is
     * asked.
     */
    public double getTransferSum(String currentAccount) {
        double result = 0.0;
        for (AccountingRecord record : transfer)
            if (record instanceof TransferRecord)
                result += ((TransferRecord) record).getRelativeValue(currentAccount);
        return result;
    }

    private double getSum(List<AccountingRecord> records) {
        double result = 0.0;
        for (AccountingRecord record : records)
            result += record.getSumValue();
        return result;
    }

    public List<AccountingRecord> getAll() {
        // The combined list holds expenses first, then profits, then transfers, each in its stored
        // order.
        List<AccountingRecord> result = new ArrayList<>();
        result.addAll(expense);
        result.addAll(profit);
        result.addAll(transfer);
        return result;
    }

    public int size() {
        return profit.size() + expense.size() + transfer.size();
    }
}
