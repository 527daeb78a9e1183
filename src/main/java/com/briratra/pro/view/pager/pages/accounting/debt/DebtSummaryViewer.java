/*
 * Builds the debt total line. It sums the amounts of borrowed and lent debts and writes them as
 * "borrowed label: sum, lent label: sum". The borrowed sum is colored red and the lent sum green,
 * both from StyledSettings.
 */
package com.briratra.pro.view.pager.pages.accounting.debt;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.view.pager.pages.accounting.ColoredViewer;

import java.util.List;

public class DebtSummaryViewer extends ColoredViewer {
    StyledSettings styledSettings;

    public DebtSummaryViewer(Context context) {
        super(context);
        styledSettings = new StyledSettings(context);
    }

    public void setTotalView(TextView view, List<Debt> debts) {
        float iBorrowed = 0;
        float iLent = 0;
        // Paid and any other types add to neither sum, and an empty list writes two zeros. Each
        // total is a float, so the sum is narrowed after every addition.
        for (Debt debt : debts)
            if (debt.getDebtType() == DebtType.IBorrowed) iBorrowed = (float) (iBorrowed + debt.getSumValue());
            else if (debt.getDebtType() == DebtType.ILent) iLent = (float) (iLent + debt.getSumValue());

        view.setText(getSpannableDisplayString(iBorrowed, iLent));
    }

    /**
     * The parts are appended through the inherited getSpannableString helpers. The labels come
     * from string resources, and only the two sums carry the configured colors.
     */
    public SpannableStringBuilder getSpannableDisplayString(float iBorrowed, float iLent) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        strBuilder.append(getSpannableString(getContext().getString(R.string.debt_type_i_borrowed) + ": "));
        strBuilder.append(getSpannableString(iBorrowed, styledSettings.getRedColor()));
        strBuilder.append(getSpannableString(", "));
        strBuilder.append(getSpannableString(getContext().getString(R.string.debt_type_i_lent) + ": "));
        strBuilder.append(getSpannableString(iLent, styledSettings.getGreenColor()));
        return strBuilder;
    }

}
