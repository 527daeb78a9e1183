/*
 * List view for a month's statistics that shows a month name followed by the year.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galdatia.pro.R;
import com.briratra.pro.model.utils.MonthPresenter;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics.MonthStatistics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MonthView extends PeriodView<MonthStatistics> {

    /**
     * The cast needs the root element of the month layout to be a MonthView, or it throws
     * ClassCastException.
     */
    public static MonthView inflate(Context context) {
        return (MonthView) View.inflate(context, R.layout.history_month_statistics, null);
    }

    public MonthView(Context context) {
        super(context);
    }

    /**
     * Constructor with attributes, used when the view is inflated from XML.
     */
    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getDateString(MonthStatistics statistics) {
        // The month text comes first and the base class's date string is appended after it.
        return MonthPresenter.getMonth(statistics.getStatisticsDate()) + super.getDateString(statistics);
    }

    @Override
    protected DateFormat createDateFormat() {
        // The leading space in the pattern keeps the year apart from the month text in front of
        // it, for example " 2023".
        return new SimpleDateFormat(" yyyy", Locale.getDefault());
    }
}
