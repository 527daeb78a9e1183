/*
 * Decides, through the inherited key-value store, when a share dialog and a buy-full-version offer
 * are due. The constructor stores the first-run time and a share start time, each only if it is
 * not already stored. Each prompt shows only while its status is WasNotDone and its period,
 * counted from its stored time, has fully run out. Showing or cancelling the share dialog ends it,
 * and prolonging sets it back to WasNotDone with a fresh start time, so it waits another 5 days.
 */
package com.briratra.pro.model.settings.social;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.briratra.pro.model.settings.SettingsService;

import java.util.Calendar;

public class SocialSettingsService extends SettingsService{
	
    private static final int ShareMaximumPeriod = 5;			// видимость 1 раз в 5 дней
    private static final int BuyOfferDaysSinceFirstRun = 3;		// период отсчитывается от даты первого запуска
    
	private static final String ShareDateKey = "share_date";
	private static final String ShareStatusKey = "share_status";
	
	private static final String BuyOfferStatusKey = "offer_buy_status";
	
	private static final String FirstRunDate = "first_run_data";
	
	public SocialSettingsService(Context context) {
		super(context);
		saveFirstRunDate();
		initShareDialogSettings();
	}
	
	private void saveFirstRunDate() {
		// -1 marks a missing key, so later runs keep the time from the very first run.
		long firstRunDate = getLong(FirstRunDate, -1);
		if (firstRunDate == -1) {
			putLong(FirstRunDate, Calendar.getInstance().getTimeInMillis());
		}
	}
	
	private void initShareDialogSettings() {
		// The share window starts at the first construction. It restarts only when
		// prolongShareDialog is called.
		final long date = getLong(ShareDateKey, -1);
		if (date == -1)
			resetShareDate();
	}

	public void cancelShareDialog() {
		setStatus(ShareStatusKey, JobStatus.WasCanceled);
	}
	
	public void shareDialogWasShowed() {
		setStatus(ShareStatusKey, JobStatus.WasDone);
	}
	
	public void prolongShareDialog() {
		setStatus(ShareStatusKey, JobStatus.WasNotDone);
		resetShareDate();
	}
	
	public void offerBuyingWasDone() {
		setStatus(BuyOfferStatusKey, JobStatus.WasDone);
	}
	
	private void resetShareDate() {
		putLong(ShareDateKey, Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * Example: first run stored at T, so the period ends at T plus 3 calendar days. Before then
	 * getRemainingDays is positive and the result is false. At or after it, the value is -1 and
	 * the result is true, unless an earlier check already returned false.
	 */
	public boolean needToOfferBuying() {//show or not offer buying full version
		int serviceStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (serviceStatus == ConnectionResult.SERVICE_MISSING || 
				serviceStatus == ConnectionResult.SERVICE_DISABLED || 
				serviceStatus == ConnectionResult.SERVICE_INVALID ||
				isFullVersion()) {
			return false;
		}
		// Both WasCanceled and WasDone block the offer for good, since nothing here sets this key
		// back to WasNotDone.
		if (getStatus(BuyOfferStatusKey) != JobStatus.WasNotDone) { // ever has been already shown
			return false;
		}
		long days = getRemainingDays(FirstRunDate, BuyOfferDaysSinceFirstRun);
		return days < 0;
	}
	
	public boolean needToShowShareDialog() {
		return getStatus(ShareStatusKey) == JobStatus.WasNotDone &&
				getShareRemainingDays() < 0;
	}
	
	public long getShareRemainingDays() {
        return getRemainingDays(ShareDateKey, ShareMaximumPeriod);
	}
	
	/**
	 * Returns periodDays when no date is stored (0), -1 once the period is over, else whole days left
	 * plus one: 30 hours left gives 2, 5 hours gives 1.
	 */
	protected long getRemainingDays(String date_key, int periodDays) {
		long date = getLong(date_key, 0);
		if (date == 0)
			return periodDays;
		final Calendar curDate = Calendar.getInstance();
		final Calendar lastDate = Calendar.getInstance();
		lastDate.setTimeInMillis(date);
		// The period is added as calendar days in local time, so the deadline keeps the stored
		// time of day.
		lastDate.add(Calendar.DAY_OF_MONTH, periodDays);
		long millisRemained = lastDate.getTimeInMillis() - curDate.getTimeInMillis();
		if (millisRemained <= 0)
			return -1;
		return millisRemained / (1000 * 60 * 60 * 24) + 1;
	}
	
	private JobStatus getStatus(String statusKey) {
		// A missing key reads as 0, so a new install starts as WasNotDone. Any stored value other
		// than 0 or 1 reads as WasDone.
		final int status = getInt(statusKey, 0);
		return status == 0 ? JobStatus.WasNotDone :
			( status == 1 ? JobStatus.WasCanceled : JobStatus.WasDone);
	}
	
	private void setStatus(String statusKey, JobStatus status) {
		// These codes must stay in step with getStatus. A null status writes nothing.
		if (status == JobStatus.WasNotDone)
			putInt(statusKey, 0);
		else if (status == JobStatus.WasCanceled)
			putInt(statusKey, 1);
		else if (status == JobStatus.WasDone)
			putInt(statusKey, 2);
	}
	
}
