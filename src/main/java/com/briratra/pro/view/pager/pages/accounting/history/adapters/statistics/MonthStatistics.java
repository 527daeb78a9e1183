package com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics;

import java.util.Calendar;

public class MonthStatistics extends PeriodStatistics {

    private int monthNumber;
    private final int year;

    public MonthStatistics(String account, int year, int monthNumber) {
        super(account);
        this.monthNumber = monthNumber;
        this.year = year;
    }

    public int getMonthNumber() {
        return monthNumber;
    }

    @Override
    public Calendar getStatisticsDate() {
        Calendar month = Calendar.getInstance();
        // avoid rolling over into the next month when today's day doesn't exist in the target month
        month.set(Calendar.DAY_OF_MONTH, 1);
        // monthNumber goes straight into Calendar.MONTH, so it is zero-based: 0 is January, 11 is
        // December.
        month.set(Calendar.MONTH, monthNumber);
        month.set(Calendar.YEAR, year);
        return month;
    }
}
