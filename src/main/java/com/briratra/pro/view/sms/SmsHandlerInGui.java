/*
 * Adds a record built from an SMS template to the data file and keeps it in step with the remote
 * copy when a synchronizer is available. The synchronizer is created on first use and connected on
 * demand. If it stays offline, the record is written and saved locally. When connected, the file
 * is downloaded first, then the record is added and saved, then an upload starts whose result is
 * ignored. Failures inside the asynchronous download callback cannot be thrown to the caller, so
 * they are shown as toasts.
 */
package com.briratra.pro.view.sms;

import android.content.Context;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.pro.model.sms.ISmsHandlerEventListener;
import com.briratra.pro.model.sms.SmsHandler;
import com.briratra.pro.view.utils.DataFileRefresher;

import java.io.IOException;

public class SmsHandlerInGui extends SmsHandler {
    public SmsHandlerInGui(Context context, ISmsHandlerEventListener eventListener) {
        super(context, eventListener);
    }

    @Override
    protected void addRecordWithSynchronization(final DataFile file, final DataSmsTemplate template, final TemplateData templateData)
            throws GaldatiaException, IOException, XlsxException {
        if (getSynchronizer() == null)
            initSynchronizer();
        // When initSynchronizer still leaves no synchronizer, the method returns without adding
        // the record.
        if (getSynchronizer() != null) {
            if (!getSynchronizer().isConnected())
                getSynchronizer().connect();
            // connect may not succeed, so the state is checked again and the record falls back to
            // a local write and save.
            if (!getSynchronizer().isConnected()) {
                addRecord(file, template, templateData);
                file.saveAndUpdate(context);
            } else {
                getSynchronizer().download(new Completer() {
                    @Override
                    public void didFinish(Status result) {
                        // Because of the short-circuit, DataFileRefresher.refresh runs only when
                        // the download did not succeed; if it also returns false, no record is
                        // added.
                        if (result == Status.Success || DataFileRefresher.refresh(context)) {
                            try {
                                addRecord(file, template, templateData);
                                file.saveAndUpdate(context);
                                // The upload runs only after the local save has completed, so the
                                // uploaded file already contains the new record.
                                getSynchronizer().upload(new Completer() {
                                    @Override
                                    public void didFinish(Status result) {
                                    }
                                }, false);
                            } catch (IOException e) {
                                Toast.makeText(context, R.string.error_ioerror, Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (XlsxException e) {
                                Toast.makeText(context, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
                            } catch (GaldatiaException e) {
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, false);
            }
        }
    }
}
