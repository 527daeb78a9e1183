/*
 * Money moved between two accounts, where the inherited account field holds the source and
 * dstAccount holds the destination.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;

import java.util.Calendar;

public class TransferRecord extends AccountingRecord {
    private String dstAccount;

    public TransferRecord(int index, Calendar date, String sum, String description,
                          String srcAccount, String dstAccount) {
        super(index, date, sum, srcAccount, description);
        this.dstAccount = dstAccount;
    }

    /**
     * The sign is taken from the given account's point of view. With a sum of 50, the source gets
     * -50, the destination gets 50, and a null or unrelated account gets 0. The source is tested
     * first, so a transfer from an account to itself gives -50.
     */
    public double getRelativeValue(String account) {
        double result = 0;
        if (account != null) {
            FlowType flowTypeRelativeToAccount = getFlowTypeRelativeToAccount(account);
            if (flowTypeRelativeToAccount == FlowType.Expense)
                result = -getSumValue();
            else if (flowTypeRelativeToAccount == FlowType.Profit)
                result = getSumValue();
        }
        return result;
    }

    private FlowType getFlowTypeRelativeToAccount(String accountName) {
        return account.equals(accountName) ? FlowType.Expense :
                dstAccount.equals(accountName) ? FlowType.Profit : null;
    }

    public String getSrcAccount() {
        return account;
    }

    public void setSrcAccount(String srcAccount) {
        this.account = srcAccount;
    }

    public String getDstAccount() {
        return dstAccount;
    }

    public void setDstAccount(String dstAccount) {
        this.dstAccount = dstAccount;
    }

    @Override
    public FlowType getFlowType() {
        return FlowType.Transfer;
    }
}
