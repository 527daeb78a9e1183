/*
 * Reports whether any of the newest SMS, up to 50 of them, matches a stored template, without
 * writing anything to the data file. The provider is opened, scanned from its current message
 * forward and closed on every path.
 */
package com.briratra.pro.model.sms.check;

import android.content.Context;

import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.model.sms.SmsProvider;

public class LastSmsChecker extends MultipleSmsCheckerBase {

    public LastSmsChecker(Context context, DataFile dataFile) {
        super(context, dataFile);
    }

    @Override
    protected boolean DoCheck(SmsTemplatesProvider smsTemplatesProvider) {
        boolean foundRequiredSms = false;
        SmsProvider smsProvider = new SmsProvider();
        smsProvider.open(context, false);
        if (!smsProvider.hasSms()) {
            smsProvider.close();
            return false;
        }
        foundRequiredSms = DoCheck(smsTemplatesProvider, smsProvider);
        smsProvider.close();
        return foundRequiredSms;
    }

    /**
     * Stops at the first match with true. For example, with 10 messages and none matching,
     * moveToNext fails after the tenth and the result is false; with more than 50 and none
     * matching, the loop ends after the fiftieth.
     */
    private boolean DoCheck(SmsTemplatesProvider smsTemplatesProvider, SmsProvider smsProvider) {
        final int lastSmsToCheckCount = 50;
        for (int i = 0; i < lastSmsToCheckCount; ++i) {
            Sms sms = smsProvider.getSms();
            DataSmsTemplate template = smsTemplatesProvider.findTemplate(sms);
            if (template != null)
                return true;
            if (!smsProvider.moveToNext())
                return false;
        }
        return false;
    }
}
