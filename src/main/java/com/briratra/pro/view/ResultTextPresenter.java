/*
 * Builds "name: total" styled text in which the total is coloured. The name part can be enlarged
 * to the accent_text_size dimension, converted from pixels to dp because AbsoluteSizeSpan with dip
 * set to true expects dp.
 */
package com.briratra.pro.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.galdatia.pro.R;

public class ResultTextPresenter {

    private final Context context;

    public ResultTextPresenter(Context context) {
        this.context = context;
    }

    public SpannableStringBuilder getDisplayStringWithDifferentSize(String strName, String strTotal, final int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString ss = getSpannableAccentString(strName + ": ");
        builder.append(ss);
        ss = new SpannableString(strTotal);
        // The total gets a fixed 15 dp size, independent of the accent dimension.
        ss.setSpan(new AbsoluteSizeSpan(15, true), 0, ss.length(), 0);
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss);
        return builder;
    }

    public SpannableStringBuilder getDisplayString(String strName, String strTotal, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Unlike the method above, the name here carries no size span.
        SpannableString ss = new SpannableString(strName + ": ");
        builder.append(ss);
        ss = new SpannableString(strTotal);
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss);
        return builder;
    }

    public SpannableString getSpannableAccentString(final String name) {
        SpannableString ss = new SpannableString(name);
        int accentSize = getDimensionInDp(R.dimen.accent_text_size);
        ss.setSpan(new AbsoluteSizeSpan(accentSize, true), 0, ss.length(),
                0);
        return ss;
    }

    /**
     * Divides the pixel dimension by screen density and truncates; for example, 27 px at density
     * 2.0 gives 13.5 and then 13.
     */
    public int getDimensionInDp(int res) {
        return (int) (context.getResources().getDimension(res) / context
                .getResources().getDisplayMetrics().density);
    }
}
