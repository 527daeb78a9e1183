/*
 * Maps period types to their display strings and back, using an injected provider so that the text
 * can come from any source.
 */
package com.briratra.pro.model.history;

public class PeriodConverter {
    private PeriodStringsProvider stringsProvider;

    public PeriodConverter(PeriodStringsProvider periodStringsProvider) {
        this.stringsProvider = periodStringsProvider;
    }

    public String convert(PeriodType periodType) {
        String result;
        switch (periodType) {
            case Day:
                result = stringsProvider.getDayString();
                break;
            case Week:
                result = stringsProvider.getWeekString();
                break;
            case Month:
                result = stringsProvider.getMonthString();
                break;
            case Year:
                result = stringsProvider.getYearString();
                break;
            case Custom:
                result = stringsProvider.getCustomString();
                break;
            // Any unlisted type is shown with the day string.
            default:
                result = stringsProvider.getDayString();
                break;
        }
        return result;
    }

    /**
     * Returns null when the text matches none of the five strings. Matching is exact and
     * case-sensitive, and periodName must not be null. If two strings were equal, the earlier
     * check would win.
     */
    public PeriodType convert(String periodName) {
        PeriodType result = null;
        if (periodName.equals(stringsProvider.getDayString()))
            result = PeriodType.Day;
        else if (periodName.equals(stringsProvider.getWeekString()))
            result = PeriodType.Week;
        else if (periodName.equals(stringsProvider.getMonthString()))
            result = PeriodType.Month;
        else if (periodName.equals(stringsProvider.getYearString()))
            result = PeriodType.Year;
        else if (periodName.equals(stringsProvider.getCustomString()))
            result = PeriodType.Custom;
        return result;
    }
}
