/*
 * Receives incoming SMS broadcasts, joins every PDU in the broadcast into one message body and
 * passes that text to a ReceivedSmsHandler.
 */
package com.briratra.pro.view.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.briratra.pro.StringHelper;
import com.briratra.pro.model.sms.ReceivedSmsHandler;
import com.briratra.pro.model.sms.SmsHandler;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // StringHelper is initialised with the application context before any handler code runs,
        // because a broadcast can arrive when no activity has started.
        StringHelper.init(context.getApplicationContext());
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                String body = "";
                // A long message arrives split over several PDUs; each part's body is appended in
                // order, so the handler always sees one complete text.
                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    body += sms.getMessageBody();
                }
                SmsHandler smsHandler = new ReceivedSmsHandler(context);
                smsHandler.handleSms(body);
            }
        }
    }
}
