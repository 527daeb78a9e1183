/*
 * Turns a Calendar's month into the localized month name from string resources month_1 to
 * month_12, read through StringHelper.
 */
package com.briratra.pro.model.utils;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;

import java.util.Calendar;

public class MonthPresenter {
    public static String getMonth(Calendar date){
        // Calendar.MONTH is zero-based: a March date gives 2, which equals Calendar.MARCH and
        // selects R.string.month_3.
        int monthAsNumber = date.get(Calendar.MONTH);
        // Any value outside the twelve constants, such as Calendar.UNDECIMBER from a
        // thirteen-month calendar, falls through to the empty string.
        return monthAsNumber==Calendar.JANUARY ? StringHelper.getString(R.string.month_1):
                monthAsNumber==Calendar.FEBRUARY ? StringHelper.getString(R.string.month_2):
                        monthAsNumber==Calendar.MARCH ? StringHelper.getString(R.string.month_3):
                                monthAsNumber==Calendar.APRIL ? StringHelper.getString(R.string.month_4):
                                        monthAsNumber==Calendar.MAY ? StringHelper.getString(R.string.month_5):
                                                monthAsNumber==Calendar.JUNE ? StringHelper.getString(R.string.month_6):
                                                        monthAsNumber==Calendar.JULY ? StringHelper.getString(R.string.month_7):
                                                                monthAsNumber==Calendar.AUGUST ? StringHelper.getString(R.string.month_8):
                                                                        monthAsNumber==Calendar.SEPTEMBER ? StringHelper.getString(R.string.month_9):
                                                                                monthAsNumber==Calendar.OCTOBER ? StringHelper.getString(R.string.month_10):
                                                                                        monthAsNumber==Calendar.NOVEMBER ? StringHelper.getString(R.string.month_11):
                                                                                                monthAsNumber==Calendar.DECEMBER ? StringHelper.getString(R.string.month_12):"";
    }
}
