/*
 * Builds the text and colour shown for an account's balance. getAccountDisplaySpannedText reads
 * the balance from DataFile, passes it through NumberCorrector and formats it with
 * NumberPresenter. ResultTextPresenter then combines the name and the amount in a colour picked by
 * getBalanceColor. The widget variant uses fixed colours instead of theme settings.
 */
package com.briratra.pro.view.accounts;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.utils.NumberCorrector;
import com.briratra.pro.model.utils.NumberPresenter;
import com.briratra.pro.view.ResultTextPresenter;

import java.io.IOException;
import java.math.BigDecimal;

public class AccountDisplay
{
    public static Spanned getAccountDisplaySpannedText(String selectedAccount, Context context)
    {
        Spanned result;

        // A null account yields empty text, so callers can show "nothing selected" without reading
        // the data file.
        if (selectedAccount == null) {
            result = Html.fromHtml("");
        } else {
            // The corrected value feeds both the formatted amount and the colour, so the two
            // always agree.
            BigDecimal correctBalance = NumberCorrector.correct(getBalance(context, selectedAccount));
            result = new ResultTextPresenter(context).getDisplayStringWithDifferentSize(selectedAccount,
                    NumberPresenter.getString(correctBalance),
                    getBalanceColor(correctBalance, context));
        }
        return result;
    }

    private static BigDecimal getBalance(Context context, String selectedAccount)
    {
        BigDecimal balance;

        try {
            balance = DataFile.getInstance(context).getAccountBal(selectedAccount, true);
        } catch (GaldatiaException | IOException | XlsxException e) {
            e.printStackTrace();
            balance = BigDecimal.ZERO;
        }
        return balance;
    }

    public static int getBalanceColor(BigDecimal balance, Context context)
    {
        StyledSettings styledSettings = new StyledSettings(context);
        // Zero counts as non-positive: a balance of 0 gives the red colour and 0.01 gives green.
        return balance.floatValue() <= 0 ?
                styledSettings.getRedColor() : styledSettings.getGreenColor();
    }

    /**
     * Uses the same threshold as getBalanceColor, but with fixed colours that need no Context or
     * theme settings.
     */
    public static int getBalanceColorForWidget(float balance) { return  balance <= 0 ? Color.RED: Color.rgb(153, 255,  153); }

}
