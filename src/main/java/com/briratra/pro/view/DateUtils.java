/*
 * Switches a date picker dialog to its calendar view with spinners hidden, on platform versions
 * whose picker supports it.
 */
package com.briratra.pro.view;

import android.app.DatePickerDialog;
import android.os.Build;

public class DateUtils {
	public static void setDatePickerDialogAsCalendar(DatePickerDialog datePickerDialog) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			datePickerDialog.getDatePicker().setCalendarViewShown(true);
			datePickerDialog.getDatePicker().setSpinnersShown(false);
			// Text size and week start are set only within this range of versions.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)) {
				datePickerDialog.getDatePicker().getCalendarView().setDateTextAppearance(android.R.style.TextAppearance_Medium);
				datePickerDialog.getDatePicker().getCalendarView().setFirstDayOfWeek(2);
			}
		}
	}
}
