/*
 * Reads messages from the device SMS inbox through one cursor, sorted by date ascending or newest
 * first. Usage order: open, then hasSms to move to the first row, then getSms for the current row
 * and moveToNext to advance. close releases the cursor, and open closes any earlier one first.
 */
package com.briratra.pro.model.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;

public class SmsProvider {
	private Cursor cursor;

	public void open(Context context, boolean ascendingDateOrder) {
		if (cursor != null)
			close();
		cursor = getSmsCursor(context, ascendingDateOrder);
	}

	private Cursor getSmsCursor(Context context, boolean ascendingDateOrder) {
		Uri uriSms = Uri.parse("content://sms/inbox");
		String sortOrder = ascendingDateOrder ? android.provider.Telephony.Sms.DATE : android.provider.Telephony.Sms.DATE + " DESC";
		return context.getContentResolver().query(uriSms, null, null, null,
				sortOrder);
	}
	
	public boolean hasSms() {
		// Moves to the first row, so calling this during iteration rewinds to the start.
		return cursor != null && cursor.moveToFirst();
	}

	public boolean moveToNext() {
		if (cursor != null)
			return cursor.moveToNext();
		return false;
	}

	public Sms getSms() {
		String number;
		String body;
		long date;
		if (cursor == null)
			return null;
		number = cursor.getString(cursor
				.getColumnIndex(android.provider.Telephony.Sms.ADDRESS));
		body = cursor.getString(cursor.getColumnIndex(android.provider.Telephony.Sms.BODY));
		date = cursor.getLong(cursor.getColumnIndex(android.provider.Telephony.Sms.DATE));
		Calendar calendar = Calendar.getInstance();
		// The stored epoch milliseconds become a Calendar in the default time zone.
		calendar.setTimeInMillis(date);
		return new Sms(number, body, calendar);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}

	public void close() {
		if (cursor != null)
			cursor.close();
		// Clearing the field makes later close calls do nothing more and lets hasSms and getSms
		// report no data.
		cursor = null;
	}
}
