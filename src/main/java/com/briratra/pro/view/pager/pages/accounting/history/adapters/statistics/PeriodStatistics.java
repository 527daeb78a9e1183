/*
 * Sums the accounting records that belong to one account over a period into profit, expense and
 * net transfer totals. addRecord must be called once per record before the getters are read, since
 * the totals only grow and are never reset. Subclasses supply only the period's date through
 * getStatisticsDate. Transfers are kept as one signed net value, which the getters split into
 * extra profit or extra expense by its sign.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics;

import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferRecord;

import java.util.Calendar;

public abstract class PeriodStatistics {

    /**
     * Account whose records are counted; null or empty means records of every account are counted.
     */
    private final String account;

    private double profit;
    private double expense;
    private double transfer;

    public PeriodStatistics(String account) {
        this.account = account;
        profit = 0;
        expense = 0;
        transfer = 0;
    }

    /**
     * Records failing the account check are skipped; flow types not listed in the switch add
     * nothing.
     */
    public void addRecord(AccountingRecord record) {
        if (isAccountCorresponds(record)) {
            switch (record.getFlowType()) {
                case Expense: {
                    expense += record.getSumValue();
                    break;
                }
                case Profit: {
                    profit += record.getSumValue();
                    break;
                }
                // A transfer adds the value getRelativeValue gives for this account, so in and out
                // transfers can cancel each other in the net total.
                case Transfer: {
                    TransferRecord transferRecord = (TransferRecord) record;
                    this.transfer += transferRecord.getRelativeValue(account);
                    break;
                }
            }
        }
    }

    /**
     * A record matches when no account is set, when its own account equals this one ignoring case,
     * or when it is a transfer whose destination account equals this one exactly.
     */
    private boolean isAccountCorresponds(AccountingRecord record) {
        return this.account == null
                || this.account.length() == 0
                || this.account.equalsIgnoreCase(record.getAccount())
                || (record instanceof TransferRecord && ((TransferRecord)record).getDstAccount().equals(this.account));
    }

    public abstract Calendar getStatisticsDate();

    /**
     * A positive net transfer counts as income; for example profit 100 and transfer 20 gives 120.
     */
    public double getProfit() {
        return transfer > 0 ? profit + transfer : profit;
    }

    /**
     * A negative net transfer counts as spending; for example expense 30 and transfer -20 gives
     * 50.
     */
    public double getExpense() {
        return transfer < 0 ? expense - transfer : expense;
    }

    public double getBalance() {
        double balance = profit - expense + transfer;
        // Any balance smaller than one hundredth in size is shown as zero.
        if (Math.abs(balance) < 0.01)
            balance = 0.0;
        return balance;
    }
}
