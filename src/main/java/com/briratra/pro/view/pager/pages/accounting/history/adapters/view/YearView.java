/*
 * List view for a year's statistics, whose date is shown as the year alone.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galdatia.pro.R;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics.YearStatistics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class YearView extends PeriodView<YearStatistics> {

    /**
     * The cast needs the root element of the year layout to be a YearView, or it throws
     * ClassCastException.
     */
    public static YearView inflate(Context context) {
        return (YearView) View.inflate(context, R.layout.history_year_statistics, null);
    }

    public YearView(Context context) {
        super(context);
    }

    public YearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DateFormat createDateFormat() {
        // A four-digit year with no separator, since no month text comes before it.
        return new SimpleDateFormat("yyyy", Locale.getDefault());
    }
}
