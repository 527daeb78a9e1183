/*
 * Decides when an update offer may be shown and shows it as an OfferUpdateDialog. The date of the
 * last offer and a period in days are stored in the default SharedPreferences. The period defaults
 * to one day, becomes one after the user accepts and five after a cancel. Offers whose text
 * mentions "pro" are suppressed for full-version users. The current time is saved before the
 * dialog is shown.
 */
package com.briratra.pro.model.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

import com.briratra.pro.model.settings.SettingsService;

import java.util.Calendar;

public class VersionCheckerManager {
    private static final String VersionCheckLastDate = "version_check_last_date";
    private static final String CheckFrequencyKey = "version_check_frequency";
    /**
     * Periods are in days and added with Calendar.DATE.
     */
    private static final int LowFrequency = 5;
    private static final int HighFrequency = 1;

    private Context context;

    public VersionCheckerManager(Context context) {
        this.context = context;
    }


    public void offerUpdate(FragmentManager fragmentManager, String url, String message) {
        if (needToShowDialog(message)) {
            // Saved before show, so even when show throws the next offer still waits a full
            // period.
            saveCurrentDateAsCheckDate();
            OfferUpdateDialog dialog = new OfferUpdateDialog();

            Bundle args = new Bundle();
            args.putString(OfferUpdateDialog.MessageKey, message);
            args.putString(OfferUpdateDialog.UrlKey, url);
            dialog.setArguments(args);
            try {
                // show throws IllegalStateException when the fragment manager has already saved
                // its state; the offer is then skipped.
                dialog.show(fragmentManager, "offer_update");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a full-version user, "Get PRO now" lowercases to contain "pro" and is suppressed
     * whatever the date; any text containing those letters, such as "improved", counts.
     */
    public boolean needToShowDialog(String message) {
        return !(isFullVersion()&&isMessageForPro(message)) &&
                needToCheck();
    }

    /**
     * Example: last offer at day 0 with period 5 gives day 5, and this returns true only at a
     * strictly later instant. With no stored date the epoch is used, so the first call returns
     * true.
     */
    public boolean needToCheck() {
        int frequency = getCheckFrequency();
        Calendar nextCheckDate = getLastCheckDate();
        nextCheckDate.add(Calendar.DATE, frequency);
        Calendar currentDate = Calendar.getInstance();
        return nextCheckDate.getTime().before(currentDate.getTime());
    }

    private boolean isFullVersion() {
        SettingsService settingsService = new SettingsService(context);
        return settingsService.isFullVersion();
    }

    private boolean isMessageForPro(String message) {
        // Evaluated only for a full version because of the && short-circuit; the message must then
        // be non-null.
        String lowMessage = message.toLowerCase();
        return lowMessage.contains("pro");
    }

    public void saveCurrentDateAsCheckDate() {
        long date = Calendar.getInstance().getTimeInMillis();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(VersionCheckLastDate, date);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    private Calendar getLastCheckDate() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        long dateInMillis = preferences.getLong(VersionCheckLastDate, 0);
        Calendar checkDate = Calendar.getInstance();
        checkDate.setTimeInMillis(dateInMillis);
        return checkDate;
    }

    public void setLowCheckFrequency() {
        setCheckFrequency(LowFrequency);
    }

    public void setHighCheckFrequency() {
        setCheckFrequency(HighFrequency);
    }

    private void setCheckFrequency(int frequency) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(CheckFrequencyKey, frequency);
        editor.commit();
    }

    private int getCheckFrequency() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getInt(CheckFrequencyKey, HighFrequency);
    }
}
