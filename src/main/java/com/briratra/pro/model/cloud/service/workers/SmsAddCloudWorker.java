/*
 * Adds the record parsed from one SMS to the shared data file and keeps the cloud copy in step.
 * run picks the path. Without a gateway, a connection or the network, it writes locally. Otherwise
 * the download callback adds the record to the freshest file and then uploads. addRecordAndSave
 * and reloadDataFile log a failure and return false, which stops the chain before the upload.
 */
package com.briratra.pro.model.cloud.service.workers;

import android.content.Context;
import android.util.Log;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.cloud.ICloudGateway;
import com.briratra.pro.model.cloud.service.NetworkChecker;
import com.briratra.pro.model.cloud.service.SmsData;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.settings.CloudSettings;
import com.briratra.pro.model.sms.SmsAddition;

import java.io.IOException;

/**
 * Silent counterpart of SmsHandlerInGui.addRecordWithSynchronization, run by SyncService: with a
 * connected cloud the data file is downloaded first, the SMS record added and saved, then
 * uploaded; otherwise the record is only added and saved locally. Nothing asks the user to sign in.
 */
public class SmsAddCloudWorker implements Runnable {
    private final Context context;
    private final SmsData smsData;
    private final DataFile dataFile;

    public SmsAddCloudWorker(Context context, SmsData smsData) throws IOException, XlsxException {
        this.context = context;
        this.smsData = smsData;
        dataFile = DataFile.getInstance(context);
    }

    @Override
    public void run() {
        final ICloudGateway gateway = new CloudSettings(context).getCloudGateway(null, context, null);
        // The null check comes first, so a missing gateway is never dereferenced; any failed check
        // still keeps the record by writing it locally.
        if (gateway == null || !gateway.isConnected() || !NetworkChecker.isNetworkAvailable(context)) {
            addRecordAndSave();
            return;
        }
        // The download completes asynchronously, so run returns before the record is added. The
        // upload runs only after addRecordAndSave succeeds.
        gateway.download(new Completer() {
            @Override
            public void didFinish(Status result) {
                // A successful download has reloaded the file already; otherwise the local copy is
                // reloaded, and the record is added only if that works.
                if ((result == Status.Success || reloadDataFile()) && addRecordAndSave())
                    gateway.upload(null, true);
            }
        }, true);
    }

    private boolean addRecordAndSave() {
        try {
            // SmsAddition reports through the silent listener, so no dialog appears. The file is
            // saved only if the addition did not throw.
            new SmsAddition(context, dataFile, new SilentSmsHandleEventListener(context)).addFromSmsRecord(smsData);
            dataFile.saveAndUpdate(context);
            return true;
        } catch (GaldatiaException | IOException | XlsxException e) {
            Log.e(SmsAddCloudWorker.class.getName(), "SMS record not added", e);
            return false;
        }
    }

    /**
     * Used only after a failed download, as a fallback to the local file. A read failure returns
     * false, so no record is added to a file that may not be loaded.
     */
    private boolean reloadDataFile() {
        try {
            DataFile.reloadFileAndUpdateWidgets(context);
            return true;
        } catch (IOException | XlsxException e) {
            Log.e(SmsAddCloudWorker.class.getName(), "data file not reloaded", e);
            return false;
        }
    }
}
