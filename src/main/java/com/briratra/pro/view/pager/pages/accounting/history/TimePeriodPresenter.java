/*
 * Turns a period into label text for its period type, using the device's default locale on each
 * call. Day gives the start date in medium form. Week gives the start and end dates in short form
 * joined by a hyphen. Month and Year format only the start date, with the patterns "MMM yyyy" and
 * "yyyy".
 */
package com.briratra.pro.view.pager.pages.accounting.history;

import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.DatesPeriod;
import com.briratra.pro.model.history.PeriodType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePeriodPresenter {

    String getPresentation(DatesPeriod period, PeriodType periodType) {
        String presentation;
        // Any other type, such as Custom, falls back to the day label, so only the start date is
        // shown.
        switch (periodType) {
            case Day:
                presentation = getDay(period);
                break;
            case Week:
                presentation = getWeek(period);
                break;
            case Month:
                presentation = getMonth(period);
                break;
            case Year:
                presentation = getYear(period);
                break;
            default:
                presentation = getDay(period);
                break;
        }
        return presentation;
    }

    private String getDay(DatesPeriod period) {
        return getDay(period.getStart());
    }

    /**
     * Also takes a bare Calendar and gives the same medium date text as a Day period.
     */
    public String getDay(Calendar day) {
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        return dateFormatter.format(day.getTime());
    }

    private String getWeek(DatesPeriod period) {
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        return dateFormatter.format(period.getStart().getTime()) + "-" + dateFormatter.format(period.getEnd().getTime());
    }

    private String getMonth(DatesPeriod period) {
        DateFormat dateFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        return dateFormat.format(period.getStart().getTime());
    }

    private String getYear(DatesPeriod period) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        return dateFormat.format(period.getStart().getTime());
    }
}
