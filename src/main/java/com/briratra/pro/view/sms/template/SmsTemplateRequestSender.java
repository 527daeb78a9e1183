/*
 * Support message that asks for a new SMS template; it builds the text and passes it to
 * SupportMessageSender with the subject "SMS from".
 */
package com.briratra.pro.view.sms.template;

import android.content.Context;

import com.galdatia.pro.R;
import com.briratra.pro.model.support.ISupportMessageSendObserver;
import com.briratra.pro.model.support.SupportMessageSender;

public class SmsTemplateRequestSender extends SupportMessageSender {

    public SmsTemplateRequestSender(Context context, ISupportMessageSendObserver messageObserver,
                                    String senderEmail, String smsSender, String messageBody, String operation) {
        super(messageObserver, senderEmail, "SMS from", buildMessage(context, smsSender, messageBody, operation));
    }

    /**
     * Static because it is called inside the super constructor call, before the instance exists.
     * It yields three labelled lines: the SMS sender, the quoted body and the operation.
     */
    private static String buildMessage(Context context, String smsSender, String messageBody, String operation) {
        return context.getString(R.string.sms_template_request_sender) + " "
                + smsSender + "\n"
                + context.getString(R.string.sms_template_message_body) + " \""
                + messageBody + "\"\n"
                + context.getString(R.string.sms_template_operation) + " "
                + operation;
    }
}
