package com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow;

import java.util.Calendar;
import java.util.Date;

//конвектер даты в формат счетов
//флоу представлена как кол-во дней с 01.01.1900
//Java Calendar использует UNIX timestamp - кол-во мсек с 01.01.1970
public class FlowDateConverter {
    //1 сутки в мсек
    private static final long millisInDay = 24 * 60 * 60 * 1000;
    //кол-во суток с 01.01.1900 по 01.01.1970
    private static final long daysInSince1900till1970 = 25569;

    /**
     * Window for isDate: 100 years of 365 days, in milliseconds, with leap days ignored. A value
     * counts as a date only if it lies this close to now, in either direction.
     */
    private static final long maximumPeriodOfUsage = millisInDay * 365 * 100;

    public static String convert(java.util.Calendar date) {
        final long dateValue = toFlowFormat(date);
        return String.valueOf(dateValue);
    }

    public static Calendar convert(String date) {
        Calendar toReturn;
        long time;
        try {
            // The cast truncates the day count before multiplying, so fractions of a day are
            // dropped; e.g. "25570.75" gives 1 day, i.e. 86400000 ms.
            time = ((long) (Float.parseFloat(date) - daysInSince1900till1970) * millisInDay);
            toReturn = Calendar.getInstance();
            // Subtracting the raw offset lands on local midnight and mirrors the addition in
            // toFlowFormat. Daylight saving is not included.
            time -= toReturn.getTimeZone().getRawOffset();
            toReturn.setTime(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
            toReturn = Calendar.getInstance();
        }
        return toReturn;
    }

    public static boolean isDate(String date) {
        boolean toReturn = false;
        long time;
        // Strings shorter than 3 characters are never treated as dates.
        if (date != null && date.length() >= 3)
            try {
                time = ((long) (Float.parseFloat(date) - daysInSince1900till1970) * millisInDay);
                if (Math.abs(time - System.currentTimeMillis()) < maximumPeriodOfUsage)
                    toReturn = true;
            } catch (Exception e) {
                e.printStackTrace();
                toReturn = false;
            }
        return toReturn;
    }

    public static long toFlowFormat(Calendar date) {
        // The offset is added before dividing so the day boundary follows local time, daylight saving included;
        // e.g. local midnight of 1970-01-02 at UTC+3 is 75600000 ms, plus 10800000 gives 86400000,
        // / 86400000 = 1, + 25569 = 25570.
        final long dateShifted = date.getTimeInMillis() + date.getTimeZone().getOffset(date.getTimeInMillis());
        return (dateShifted / millisInDay) + daysInSince1900till1970;
    }
}
