/*
 * Supplies the localized labels for the five period types from app resources. HistoryPage fills
 * its period spinner with them and turns a chosen label back into a PeriodType through
 * PeriodConverter.
 */
package com.briratra.pro.view.pager.pages.accounting.history;

import android.content.Context;

import com.galdatia.pro.R;
import com.briratra.pro.model.history.PeriodStringsProvider;

public class PeriodStrings extends PeriodStringsProvider {
    private Context context;

    /**
     * The context is kept and each label is looked up on every call rather than cached at
     * construction.
     */
    public PeriodStrings(Context context) {
        this.context = context;
    }

    @Override
    public String getDayString() {
        return context.getString(R.string.history_period_day);
    }

    @Override
    public String getWeekString() {
        return context.getString(R.string.history_period_week);
    }

    @Override
    public String getMonthString() {
        return context.getString(R.string.history_period_month);
    }

    @Override
    public String getYearString() {
        return context.getString(R.string.history_period_year);
    }

    @Override
    public String getCustomString() {
        return context.getString(R.string.history_period_custom);
    }
}
