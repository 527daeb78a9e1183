/*
 * Formats numbers with at least one integer digit, exactly two decimals and no grouping, e.g. 0.5
 * becomes "0.50". DecimalFormat uses the default locale's symbols, so any comma is replaced
 * afterwards to force a point. The static methods build a fresh format on each call, while an
 * instance reuses its own.
 */
package com.briratra.pro.model.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberPresenter {
    private DecimalFormat decimalFormatter;

    public NumberPresenter() {
        decimalFormatter = new DecimalFormat("#0.00");
        decimalFormatter.setGroupingUsed(false);
    }

    public String getNumberString(Double number) {
        // DecimalFormat rounds half-even by default, so 0.125 prints as "0.12", unlike
        // NumberCorrector's half-up.
        return decimalFormatter.format(number).replace(",", ".");
    }

    public static String getString(BigDecimal number) {
        DecimalFormat decimalFormatter = createFormat();
        return decimalFormatter.format(number).replace(",", ".");
    }

    public static String getString(Double number) {
        DecimalFormat decimalFormatter = createFormat();
        return decimalFormatter.format(number).replace(",", ".");
    }

    private static DecimalFormat createFormat() {
        DecimalFormat decimalFormatter = new DecimalFormat("#0.00");
        decimalFormatter.setGroupingUsed(false);
        return decimalFormatter;
    }
}
