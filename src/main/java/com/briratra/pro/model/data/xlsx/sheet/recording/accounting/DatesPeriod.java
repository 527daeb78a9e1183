/*
 * Builds an inclusive time range from 00:00:00.000 on its first day to 23:59:59.999 on its last
 * day. The range is either the day, week, month or year that contains a given date, or it is
 * spanned by two explicit days. Every computation works on a clone, so the Calendar objects passed
 * in are not modified. Weeks start on the Calendar's own getFirstDayOfWeek.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import com.briratra.pro.model.history.PeriodType;

import java.util.Calendar;

public class DatesPeriod {

    private final Calendar start;

    private final Calendar end;

    /**
     * getStart and getEnd each clone dateWithinPeriod themselves.
     */
    public DatesPeriod(Calendar dateWithinPeriod, PeriodType periodType) {

        start = getStart(dateWithinPeriod, periodType);
        end = getEnd(dateWithinPeriod, periodType);
    }

    public DatesPeriod(Calendar firstDay, Calendar lastDay) {

        start = getDayStart((Calendar) firstDay.clone());
        end = getDayEnd((Calendar) lastDay.clone());
    }

    private Calendar getStart(Calendar dateWithinPeriod, PeriodType periodType) {

        Calendar copy = (Calendar) dateWithinPeriod.clone();
        switch (periodType) {
            case Day:
                return getDayStart(copy);
            case Week:
                return getWeekStart(copy);
            case Month:
                return getMonthStart(copy);
            case Year:
                return getYearStart(copy);
        }
        // Any period type other than Day, Week, Month or Year falls back to the single day.
        return getDayStart(copy);
    }

    private Calendar getYearStart(Calendar result) {

        result.set(Calendar.MONTH, Calendar.JANUARY);
        return getMonthStart(result);
    }

    private Calendar getMonthStart(Calendar result) {

        result.set(Calendar.DAY_OF_MONTH, 1);
        return getDayStart(result);
    }

    private Calendar getWeekStart(Calendar result) {

        Calendar dayStart = getDayStart(result);
        // For example, with first day Monday (2) and the date a Sunday (1), delta is 1, which
        // becomes -6, giving the previous Monday. On Monday itself delta is 0.
        int deltaToFirstDay = dayStart.getFirstDayOfWeek() - dayStart.get(Calendar.DAY_OF_WEEK);
        if (deltaToFirstDay > 0)
            deltaToFirstDay -= 7;

        dayStart.add(Calendar.DAY_OF_WEEK, deltaToFirstDay);
        return dayStart;
    }

    private Calendar getDayStart(Calendar result) {

        result.set(Calendar.MILLISECOND, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MINUTE, 0);
        // Subtracts the current hour count to reach hour 0.
        result.add(Calendar.HOUR_OF_DAY, -result.get(Calendar.HOUR_OF_DAY));
        return result;
    }

    private Calendar getEnd(Calendar dateWithinPeriod, PeriodType periodType) {

        Calendar copy = (Calendar) dateWithinPeriod.clone();
        switch (periodType) {
            case Day:
                return getDayEnd(copy);
            case Week:
                return getWeekEnd(copy);
            case Month:
                return getMonthEnd(copy);
            case Year:
                return getYearEnd(copy);
        }
        return getDayEnd(copy);
    }

    private Calendar getYearEnd(Calendar result) {

        // For example, from 2 May the code moves to the next year, goes to 1 January, then back
        // one day to 31 December of the original year.
        result.add(Calendar.YEAR, 1);
        Calendar yearStart = getYearStart(result);
        yearStart.add(Calendar.DAY_OF_YEAR, -1);
        return getDayEnd(yearStart);
    }

    private Calendar getMonthEnd(Calendar result) {

        // For example, 31 January plus one month is clamped by Calendar to late February. It is
        // then set to 1 February and moved back a day, giving 31 January.
        result.add(Calendar.MONTH, 1);
        Calendar monthStart = getMonthStart(result);
        monthStart.add(Calendar.DAY_OF_MONTH, -1);
        return getDayEnd(monthStart);
    }

    private Calendar getWeekEnd(Calendar result) {

        Calendar dayEnd = getDayEnd(result);
        int deltaToFirstDay = dayEnd.getFirstDayOfWeek() - dayEnd.get(Calendar.DAY_OF_WEEK);
        if (deltaToFirstDay > 0)
            deltaToFirstDay -= 7;

        // This adds six days past the week start found as in getWeekStart, so with Monday as first
        // day the end is Sunday.
        dayEnd.add(Calendar.DAY_OF_WEEK, deltaToFirstDay + 6);
        return dayEnd;
    }

    // Moves the time to 23:59:59.999 of the day
    private Calendar getDayEnd(Calendar result) {

        result.set(Calendar.MILLISECOND, 999);
        result.set(Calendar.SECOND, 59);
        result.set(Calendar.MINUTE, 59);
        result.set(Calendar.HOUR_OF_DAY, 22);
        // The hour reaches 23 by adding one hour after setting 22.
        result.add(Calendar.HOUR_OF_DAY, 1);
        return result;
    }

    public Calendar getStart() {

        return start;
    }

    public Calendar getEnd() {

        return end;
    }
}
