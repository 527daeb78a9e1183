/*
 * Base for the list row of one period: subclasses choose the date format, and this class fills the
 * date text and a coloured profit, expense and balance text from a PeriodStatistics.
 * setPeriodStatistics may be called again when a row is reused, and each call replaces both texts.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.view.pager.pages.accounting.history.HistorySummaryViewer;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics.PeriodStatistics;

import java.text.DateFormat;

/**
 * One row of a months or years list: the period's date, then its profit, expense and balance
 * coloured like the history summary. Like HistoryItemView it must come from inflate(), because the
 * child views are looked up in onFinishInflate.
 */
public abstract class PeriodView<T extends PeriodStatistics> extends LinearLayout {
    private DateFormat dateFormat;
    private TextView textDate;
    private TextView textTotal;

    public PeriodView(Context context) {
        super(context);
    }

    public PeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Made once per view, so createDateFormat must work before any statistics are bound.
        dateFormat = createDateFormat();
        textDate = (TextView) findViewById(R.id.text_date);
        textTotal = (TextView) findViewById(R.id.text_period_total);
    }

    public void setPeriodStatistics(T statistics) {
        textDate.setText(getDateString(statistics));
        // A new HistorySummaryViewer is built from the view's context on every bind.
        HistorySummaryViewer viewer = new HistorySummaryViewer(getContext());
        textTotal.setText(viewer.getSpannableDisplayString(statistics.getProfit(),
                statistics.getExpense(), statistics.getBalance()));
    }

    /**
     * Subclasses may override this; by default it formats the time of getStatisticsDate with the
     * format from createDateFormat.
     */
    protected String getDateString(T statistics) {
        return dateFormat.format(statistics.getStatisticsDate().getTime());
    }

    protected abstract DateFormat createDateFormat();
}
