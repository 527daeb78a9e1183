/*
 * Turns a typed activation code into the number that TrialActivator compares against the current
 * time.
 */
package com.briratra.pro.view.pager.pages.accounting.trial;

public class ActivationCodeConverter {

    // Codes are written in base 20; returns -1 for unparsable input.
    public static long convert(String activationCode) {
        long code = -1L;

        try {
            code = Long.parseLong(activationCode, 20);
        } catch (NumberFormatException ignored) {
        }

        return code;
    }

}
