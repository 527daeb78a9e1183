/*
 * Parses amounts written in SMS texts into doubles, accepting spaces, either comma or dot as the
 * decimal mark, and a dash as the decimal mark. The string is normalized first, then parsed, and
 * the result goes through NumberCorrector.
 */
package com.briratra.pro.view.sms.template;

import com.briratra.pro.model.utils.NumberCorrector;

public class SmsSumConverter {

    private static final char DecimalSeparator = '.';

    public static double toDouble(String value) {
        return NumberCorrector.correct(toDoubleInternal(value));
    }

    public static double toDoubleInternal(String stringNumber) throws NumberFormatException {
        String s = normalize(stringNumber);
        // With a dot present, commas are taken as grouping and dropped, e.g. "1,234.50" gives
        // 1234.50; otherwise any comma becomes the decimal dot.
        return Double.parseDouble(s.indexOf(DecimalSeparator) != -1 ? s.replace(",",
                "") : s.replace(',', DecimalSeparator));
    }

    private static String normalize(String value) {
        // Order matters: comma handling runs on the spaceless text and the dash step last, e.g. "1
        // 234-50" becomes "1234-50" and then "1234.50".
        value = removeSpaces(value);
        value = normalizeCommas(value);
        value = removeDashDecimalSeparator(value);
        return value;
    }

    private static String removeSpaces(String value) {
        return value.replace(" ","");
    }

    private static String normalizeCommas(String value) {
        // A placeholder keeps the converted comma apart from the dots that are about to be
        // removed.
        String tmpReplace = "@";

        if (needToChangeComma(value)) {
            value = value.replace(",", tmpReplace);
            value = value.replace(".", "").replace(tmpReplace, ".");
        }
        return value;
    }

    private static boolean needToChangeComma(String value) {
        int commaLastPosition = value.lastIndexOf(",");
        if (commaLastPosition == -1)
            return false;

        int commaFirstPosition = value.indexOf(",");
        if (commaFirstPosition != commaLastPosition)
            return false;

        // True for a single comma within the last three characters, e.g. "1.234,56" (length 8,
        // comma at 5, 5 >= 5) becomes "1234.56".
        return commaLastPosition >= (value.length() - 3);
    }

    private static String removeDashDecimalSeparator(String value) {
        if (value.length() == 1) {
            return value;
        }

        int lastMinusIndex = value.lastIndexOf('-');

        // A lone dash at the front is a minus sign and stays as it is.
        if (lastMinusIndex == -1 || lastMinusIndex == 0) {
            return value;
        }

        // The first character is kept aside so a leading minus survives, e.g. "-12-50" becomes
        // "-12.50".
        char firstSymbol = value.charAt(0);
        value = value.substring(1);
        value = value.replace('-', DecimalSeparator);
        value = firstSymbol + value;
        return value;
    }
}
