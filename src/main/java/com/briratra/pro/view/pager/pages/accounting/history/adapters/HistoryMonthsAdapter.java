/*
 * Groups the records of one year by month for the months list. Records from any other year are
 * left out. Each month with at least one record gets one MonthStatistics, and rows are shown
 * through MonthView.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics.MonthStatistics;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.view.MonthView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class HistoryMonthsAdapter extends HistoryPeriodsAdapter<MonthStatistics> {

    private int year;

    public HistoryMonthsAdapter(String account, List<AccountingRecord> records, int year) {
        super(account);
        this.year = year;
        // The year is stored before initStatistics runs, because isRecordCorresponds reads it
        // while the statistics are built.
        initStatistics(records);
    }

    @Override
    protected MonthStatistics getStatisticsForDate(Map<Integer, MonthStatistics> allStatistics, Calendar date) {
        // Calendar months count from zero, so a record dated in March is keyed 2, and the rows
        // sort with January first.
        int month = date.get(Calendar.MONTH);
        int year = date.get(Calendar.YEAR);
        MonthStatistics statistics = allStatistics.get(month);
        if (statistics == null) {
            statistics = new MonthStatistics(account, year, month);
            allStatistics.put(month, statistics);
        }
        return statistics;
    }

    @Override
    protected boolean isRecordCorresponds(AccountingRecord record) {
        return record.getDate().get(Calendar.YEAR) == year;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonthView view;
        if(convertView != null)
            view = (MonthView) convertView;
        else
            view = MonthView.inflate(parent.getContext());
        view.setPeriodStatistics(getItem(position));
        return view;
    }
}
