/*
 * Groups every record by calendar year, with no filtering, into YearStatistics for the years list.
 * Rows show in ascending year order through YearView.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics.YearStatistics;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.view.YearView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class HistoryYearsAdapter extends HistoryPeriodsAdapter<YearStatistics> {

    public HistoryYearsAdapter(String account, List<AccountingRecord> records) {
        super(account);
        initStatistics(records);
    }

    @Override
    protected YearStatistics getStatisticsForDate(Map<Integer, YearStatistics> allStatistics, Calendar date) {
        int year = date.get(Calendar.YEAR);
        YearStatistics statistics = allStatistics.get(year);
        if (statistics == null) {
            statistics = new YearStatistics(account, year);
            allStatistics.put(year, statistics);
        }
        return statistics;
    }

    @Override
    protected boolean isRecordCorresponds(AccountingRecord record) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YearView view;
        // A recycled row is cast back to YearView, and setPeriodStatistics replaces what it
        // showed.
        if(convertView != null)
            view = (YearView) convertView;
        else
            view = YearView.inflate(parent.getContext());
        view.setPeriodStatistics(getItem(position));
        return view;
    }
}
