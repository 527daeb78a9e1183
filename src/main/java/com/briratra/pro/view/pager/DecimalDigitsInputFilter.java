/*
 * Guards an Android text field by checking the whole text an edit would produce against a regular
 * expression built once from the allowed digit count.
 */
package com.briratra.pro.view.pager;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Accepts a number with an optional leading '-' and at most the given count of digits after a '.'
 * or ','. An edit that would break this is rejected as a whole. For example, with 2 digits "-12,5"
 * is accepted and "1.234" is not.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsAfterSeparator) {
        // With 0 the group becomes [.,][0-9]{0,0}, so "5." still passes but no digit may follow
        // the separator.
        pattern = Pattern.compile("-?[0-9]*([.,][0-9]{0," + digitsAfterSeparator + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The candidate text is the kept prefix, the inserted piece and the kept suffix; for
        // example dest "12" with dstart = dend = 2 and source "," gives "12,". An empty text or a
        // lone "-" also matches, so clearing the field is always allowed.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the edit as typed, "" drops it.
        return pattern.matcher(result).matches() ? null : "";
    }
}
