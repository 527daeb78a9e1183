/*
 * Normalizes typed numbers: every comma becomes a decimal point, apostrophes and backticks used as
 * group separators are removed, and the result is parsed by BigDecimal and rounded half-up to two
 * decimals. Text that cannot be parsed becomes 0, and the double and BigDecimal overloads apply
 * the same rounding.
 */
package com.briratra.pro.model.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberCorrector {

    /**
     * Returns two-decimal text with a point, e.g. "3,5" gives "3.50".
     */
    public static String correctString(String input){
        return NumberPresenter.getString(correct(input));
    }

    /**
     * Order matters: commas are replaced first, so "1'234,565" becomes "1234.565" and then
     * 1234.57, while "1,234.5" becomes "1.234.5" and parses to 0.
     */
    public static double correct(String input) {
        String tmp = correctDecimalSeparator(input);
        tmp = correctGroupsSeparator(tmp);
        return getDouble(tmp);
    }

    public static double getDouble(String input) {
        double result = 0;
        try {
            BigDecimal unscaledValue = new BigDecimal(input);
            result = unscaledValue.setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (NumberFormatException ex) {
            // unparsable input yields 0
        }
        return result;
    }

    public static double correct(double input) {
        // BigDecimal.valueOf(double) takes the shortest decimal form of the value, so 2.675 rounds
        // to 2.68, as the String path does.
        BigDecimal unscaledValue = BigDecimal.valueOf(input);
        return unscaledValue.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static String correctDecimalSeparator(String input) {
        return input.replace(",", ".");
    }

    private static String correctGroupsSeparator(String input) {
        return input.replace("'", "").replace("`", "");
    }

    /**
     * Returns a new BigDecimal of scale 2; the argument is not changed.
     */
    public static BigDecimal correct(BigDecimal unscaledValue) {
        return unscaledValue.setScale(2, RoundingMode.HALF_UP);
    }
}
