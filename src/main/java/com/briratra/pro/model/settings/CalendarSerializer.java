/*
 * Converts a Calendar to and from text in the yyyyMMdd_HHmmss pattern, using a new
 * SimpleDateFormat with the default locale and time zone on each call.
 */
package com.briratra.pro.model.settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarSerializer {
    public static final String FormatOfDate = "yyyyMMdd_HHmmss";

    public static String serialize(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat(FormatOfDate);
        return sdf.format(cal.getTime());
    }

    /**
     * If parsing fails, the stack trace is printed and the returned calendar still holds the
     * current time.
     */
    public static Calendar deSerialize(String calendarData) {
        SimpleDateFormat sdf = new SimpleDateFormat(FormatOfDate);
        Calendar calendar = Calendar.getInstance();
        try {
            Date dt = sdf.parse(calendarData);
            calendar.setTime(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * DateFormat.parse needs only a matching prefix, so a value with extra text after a valid
     * stamp also returns true.
     */
    public static boolean isDate(String value) {
        SimpleDateFormat sdf = new SimpleDateFormat(FormatOfDate);
        try {
            sdf.parse(value);
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
