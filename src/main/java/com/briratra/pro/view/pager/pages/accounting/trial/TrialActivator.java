/*
 * Decides whether an activation code unlocks the trial and, if it does, records this through
 * SettingsService. A code is read as a base-20 number of seconds and accepted only when it falls
 * between now and 31 days ahead. The dialog checks this first, then tryToActivate checks it again
 * along with whether SettingsService still allows activation.
 */
package com.briratra.pro.view.pager.pages.accounting.trial;

import android.content.Context;

import com.briratra.pro.model.settings.SettingsService;

import java.util.Calendar;

public class TrialActivator {

    public boolean tryToActivate(Context context, String activationCode) {
        long code = ActivationCodeConverter.convert(activationCode);

        SettingsService settingsService = new SettingsService(context);
        boolean isActivated;

        // When settings forbid another activation, the code is never checked and false is
        // returned.
        if (!settingsService.canActivateTrial()) {
            isActivated = false;
        } else {
            isActivated = isCodeValid(code);
            if (isActivated) {
                settingsService.activateTrial();
            }
        }

        return isActivated;
    }

    public boolean isCodeValid(String activationCode) {
        // Unparsable text converts to -1, which is always below the current time and so is
        // rejected.
        boolean isCodeValid = isCodeValid(ActivationCodeConverter.convert(activationCode));
        return isCodeValid;
    }


    // A code is valid when it is a time in seconds between now and 31 days ahead.
    public boolean isCodeValid(long code) {
        Calendar instance = Calendar.getInstance();
        // Despite its name, this holds milliseconds until the division below.
        long currentTimeInSeconds = instance.getTimeInMillis();
        currentTimeInSeconds /= 1000L;

        boolean isActivated;
        if (code < currentTimeInSeconds) {
            isActivated = false;
        } else {
            // Adding 31 days to the same Calendar sets an inclusive upper bound: with now at
            // 1000000 s, codes from 1000000 through 3678400 (1000000 + 31 × 86400) pass.
            instance.add(Calendar.DAY_OF_YEAR, 31);

            long allowedActivationTimeInSeconds = instance.getTimeInMillis();
            allowedActivationTimeInSeconds /= 1000L;

            isActivated = code <= allowedActivationTimeInSeconds;
        }

        return isActivated;
    }


}
