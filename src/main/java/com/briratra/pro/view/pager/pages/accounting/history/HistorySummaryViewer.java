/*
 * Builds the coloured totals line for a set of history records: income in green, expenses in red,
 * then the plain total balance. Transfers are counted against the account currently shown, as
 * income or as expense depending on their sign.
 */
package com.briratra.pro.view.pager.pages.accounting.history;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferRecord;
import com.briratra.pro.model.history.AccountingRecords;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.view.pager.pages.accounting.ColoredViewer;

public class HistorySummaryViewer extends ColoredViewer {

    StyledSettings styledSettings;

    public HistorySummaryViewer(Context context) {
        super(context);
        styledSettings = new StyledSettings(context);
    }

    void setTotalView(TextView view, AccountingRecords records, String currentAccount) {
        double profit = records.getProfitSum();
        double expense = records.getExpenseSum();
        // The transfer sum is relative to currentAccount, so one transfer can be positive for one
        // account and negative for the other.
        double transfer = records.getTransferSum(currentAccount);

        // A net inflow adds to income; a net outflow adds its size to expenses. For example,
        // income 100, expenses 40 and transfers -25 give expenses 65 and a balance of 35.
        if (transfer > 0)
            profit += transfer;
        else if (transfer < 0)
            expense -= transfer;

        double balance = profit - expense;

        view.setText(getSpannableDisplayString(profit, expense, balance));
    }

    private double getTransferValue(TransferRecord record, String currentAccount) {
        return record.getRelativeValue(currentAccount);
    }

    /**
     * The two separators and the balance use getSpannableString without a colour argument, so only
     * the income and expense figures are coloured.
     */
    public SpannableStringBuilder getSpannableDisplayString(double profit, double expense, double balance) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getSpannableString(profit, styledSettings.getGreenColor()));
        builder.append(getSpannableString(", "));
        builder.append(getSpannableString(expense, styledSettings.getRedColor()));
        String total = ", " + getContext().getString(R.string.total_balance) + " " + toString(balance);
        builder.append(getSpannableString(total));
        return builder;
    }
}
