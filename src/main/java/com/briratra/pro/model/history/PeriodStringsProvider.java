/*
 * Supplies display strings for the five periods and lists them in the fixed order Day, Week,
 * Month, Year, Custom. It finds the list position of a period, for example to select it in a
 * choice list. Subclasses only provide the strings.
 */
package com.briratra.pro.model.history;

import java.util.ArrayList;
import java.util.List;

public abstract class PeriodStringsProvider {
    public abstract String getDayString();

    public abstract String getWeekString();

    public abstract String getMonthString();

    public abstract String getYearString();

    public abstract String getCustomString();

    /**
     * For example, Month maps to index 2. An unmatched type falls back to index 0.
     */
    public int getPeriodIndex(PeriodType periodType) {
        int result;
        switch (periodType) {
            case Day:
                result = getIndex(getDayString());
                break;
            case Week:
                result = getIndex(getWeekString());
                break;
            case Month:
                result = getIndex(getMonthString());
                break;
            case Year:
                result = getIndex(getYearString());
                break;
            case Custom:
                result = getIndex(getCustomString());
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * The list is rebuilt on every call. The first equal entry wins, and 0 is returned if none
     * matches.
     */
    private int getIndex(String periodString) {
        int result = 0;
        List<String> periods = getPeriods();
        for (int i = 0; i < periods.size(); i++) {
            if (periods.get(i).equals(periodString)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * The order matches the PeriodType constants, so the index of each string equals its type's
     * ordinal.
     */
    public List<String> getPeriods() {
        List<String> result = new ArrayList<>();
        result.add(getDayString());
        result.add(getWeekString());
        result.add(getMonthString());
        result.add(getYearString());
        result.add(getCustomString());
        return result;
    }
}
