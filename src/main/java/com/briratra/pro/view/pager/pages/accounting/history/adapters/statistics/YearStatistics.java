/*
 * Statistics for one year of one account, with the year as its period date.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics;

import java.util.Calendar;

public class YearStatistics extends PeriodStatistics {

    private final int year;

    public YearStatistics(String account, int year) {
        super(account);
        this.year = year;
    }

    @Override
    public Calendar getStatisticsDate() {
        // Only the year is set, so month, day and time keep the values of the current moment.
        Calendar yearDate = Calendar.getInstance();
        yearDate.set(Calendar.YEAR, year);
        return yearDate;
    }

    public int getYear() {
        return year;
    }
}
