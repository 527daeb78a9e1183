/*
 * Turns numbers into formatted SpannableStrings with a fixed text size and an optional foreground
 * color. Subclasses build their colored value displays on these helpers, using the stored Context.
 */
package com.briratra.pro.view.pager.pages.accounting;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.briratra.pro.model.utils.NumberPresenter;

public class ColoredViewer {

    /**
     * Measured in dp, because AbsoluteSizeSpan is created with dip set to true.
     */
    private static final int FontSize = 15;
    private final Context context;

    protected ColoredViewer(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected SpannableString getSpannableString(double value, int color) {
        SpannableString str = getSpannableString(toString(value));
        // The color span is added on top of the size span and covers the whole text.
        str.setSpan(new ForegroundColorSpan(color), 0, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    protected SpannableString getSpannableString(String string) {
        SpannableString str = new SpannableString(string);
        str.setSpan(new AbsoluteSizeSpan(FontSize, true), 0, str.length(), 0);
        return str;
    }

    protected String toString(double value) {
        return NumberPresenter.getString((value));
    }
}
