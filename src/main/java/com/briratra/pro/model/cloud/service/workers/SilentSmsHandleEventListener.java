/*
 * Reacts to SMS parsing events without any dialog. The State setting, read on each call, decides
 * whether a matching template opens the app or the parser goes on to record the flow. Recorded
 * flows are announced through the GUI's message listener on the main thread.
 */
package com.briratra.pro.model.cloud.service.workers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.model.sms.ISmsHandlerEventListener;
import com.briratra.pro.view.sms.MessageDisplayingEventListener;
import com.briratra.pro.view.sms.SmsHandleHelper;

/**
 * Listener for SMS handled in the background. With "run at incoming SMS" on, a found template
 * opens the app pre-filled and nothing is written; otherwise the record is written and a short
 * toast reports it. An SMS without a template is ignored silently.
 */
public class SilentSmsHandleEventListener implements ISmsHandlerEventListener {
    private final Context context;

    public SilentSmsHandleEventListener(Context context) {
        this.context = context;
    }

    @Override
    public void foundTemplate(DataSmsTemplate template, TemplateData data, String account, String dstAccount) {
        if (needToOpenApp())
            new SmsHandleHelper().openSmsPage(context, template, data, account, dstAccount, template.getCategory());
    }

    @Override
    public boolean needToContinueAfterTemplateFound() {
        // Mirrors needToOpenApp. When the app is opened, the caller stops and writes no record;
        // otherwise it goes on to add the flow.
        return !needToOpenApp();
    }

    @Override
    public void templateNotFound() {
    }

    /**
     * Posted to the main thread, since SmsAddCloudWorker reports from a pool thread.
     */
    @Override
    public void addedFlow(final FlowType type, final String sum) {
        // A Handler on the main looper runs the message code on the UI thread, whatever thread
        // calls addedFlow. The parameters are final so that the anonymous Runnable can capture
        // them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MessageDisplayingEventListener(context).addedFlow(type, sum);
            }
        });
    }

    private boolean needToOpenApp() {
        // A new State is read on each call, so a change of the setting takes effect with the next
        // SMS.
        return new State(context).getSmsStart();
    }
}
