/*
 * Runs a check in two steps: Check loads the data file's templates into an SmsTemplatesProvider
 * and hands it to the subclass's DoCheck. If loading throws GaldatiaException, Check returns false
 * and DoCheck is never called.
 */
package com.briratra.pro.model.sms.check;

import android.content.Context;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;

public abstract class MultipleSmsCheckerBase {
    protected Context context;
    protected DataFile dataFile;

    public MultipleSmsCheckerBase(Context context, DataFile dataFile) {
        this.context = context;
        this.dataFile = dataFile;
    }

    public boolean Check() {
        SmsTemplatesProvider smsTemplatesProvider;
        try {
            smsTemplatesProvider = new SmsTemplatesProvider(dataFile);
        } catch (GaldatiaException e) {
            return false;
        }
        return DoCheck(smsTemplatesProvider);
    }

    protected abstract boolean DoCheck(SmsTemplatesProvider smsTemplatesProvider);
}
