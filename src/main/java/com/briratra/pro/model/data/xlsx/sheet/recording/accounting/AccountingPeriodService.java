/*
 * Computes the first and last day of the current day, week or month as rounded FlowDateConverter
 * values, based on the system clock and the default Calendar's first day of week. The two week
 * paths check whether today's DAY_OF_WEEK number falls before the first weekday's number, and if
 * so they correct the result by the week length.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowDateConverter;

import java.util.Calendar;

public class AccountingPeriodService {

    public long getPeriodBegin(AccountingPeriod period) {

        // No gives 0 for both ends, and Day gives today for both. Any value that is not No, Day or
        // Week falls through to the month branch.
        return period == AccountingPeriod.No ? 0 : period == AccountingPeriod.Day ? getCurrentDate() : period == AccountingPeriod.Week ? getCurrentWeekBegin() : getMonthBegin();
    }

    public long getPeriodEnd(AccountingPeriod period) {

        return period == AccountingPeriod.No ? 0 : period == AccountingPeriod.Day ? getCurrentDate() : period == AccountingPeriod.Week ? getCurrentWeekEnd() : getMonthEnd();
    }

    private long getCurrentDate() {

        Calendar currentDate = Calendar.getInstance();
        return Math.round(FlowDateConverter.toFlowFormat(currentDate));
    }

    private long getCurrentWeekBegin() {

        Calendar curDate = Calendar.getInstance();
        // For example, with Monday (2) as first day and today Sunday (1), the plain offset lands
        // on the next Monday. The before-first-day path then takes 7 off the converted value.
        return curDate.get(Calendar.DAY_OF_WEEK) < curDate.getFirstDayOfWeek() ? getWeekBeginBeforeFirstDay(curDate) : getWeekBeginAfterFirstDay(curDate);
    }

    private long getWeekBeginBeforeFirstDay(Calendar curDate) {

        return getWeekBeginAfterFirstDay(curDate) - curDate.getActualMaximum(Calendar.DAY_OF_WEEK);
    }

    private long getWeekBeginAfterFirstDay(Calendar curDate) {

        Calendar weekBegin = Calendar.getInstance();
        // Steps back by today's distance from the first weekday. For example, with first day
        // Monday (2) and today Thursday (5), it goes back 3 days.
        weekBegin.add(Calendar.DAY_OF_MONTH, -(curDate.get(Calendar.DAY_OF_WEEK) - curDate.getFirstDayOfWeek()));
        return Math.round(FlowDateConverter.toFlowFormat(weekBegin));
    }

    private long getCurrentWeekEnd() {

        Calendar curDate = Calendar.getInstance();
        return curDate.get(Calendar.DAY_OF_WEEK) < curDate.getFirstDayOfWeek() ? getWeekEndBeforeFirstDay(curDate) : getWeekEndAfterFirstDay(curDate);
    }

    private long getWeekEndBeforeFirstDay(Calendar curDate) {

        return getWeekEndAfterFirstDay(curDate) - curDate.getActualMaximum(Calendar.DAY_OF_WEEK);
    }

    private long getWeekEndAfterFirstDay(Calendar curDate) {

        Calendar weekEnd = Calendar.getInstance();
        // With Monday (2) as first day and today Wednesday (4), this is 7 - 4 + 2 - 1 = 4, which
        // lands on Sunday. On Sunday (1) it gives 7, and the before-first-day path then takes 7
        // off.
        int daysToAdd = curDate.getActualMaximum(Calendar.DAY_OF_WEEK) - curDate.get(Calendar.DAY_OF_WEEK) + curDate.getFirstDayOfWeek() - 1;
        weekEnd.add(Calendar.DAY_OF_MONTH, daysToAdd);
        return Math.round(FlowDateConverter.toFlowFormat(weekEnd));
    }

    private long getMonthBegin() {

        Calendar curDate = Calendar.getInstance();
        int firstMonthDay = curDate.getActualMinimum(Calendar.DAY_OF_MONTH);
        Calendar firstMonthDate = Calendar.getInstance();
        // Only the day changes. The time of day stays the current one, and the same holds in
        // getMonthEnd.
        firstMonthDate.set(Calendar.DAY_OF_MONTH, firstMonthDay);
        return Math.round(FlowDateConverter.toFlowFormat(firstMonthDate));
    }

    private long getMonthEnd() {

        Calendar curDate = Calendar.getInstance();
        int lastMonthDay = curDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar lastMonthDate = Calendar.getInstance();
        lastMonthDate.set(Calendar.DAY_OF_MONTH, lastMonthDay);
        return Math.round(FlowDateConverter.toFlowFormat(lastMonthDate));
    }
}
