/*
 * Silent two-way sync for Yandex Disk, built on the uploader. A single doOperation checks the
 * remote date, picks a direction, transfers the file and records the new remote time. wasUploaded
 * then decides both the reload and the success message.
 */
package com.briratra.pro.model.cloud.yandex;

import android.content.Context;

import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.model.settings.ApplicationInfo;
import com.yandex.disk.rest.Credentials;

import java.util.Date;

/**
 * Silent two-way sync. It uploads when no remote file exists; otherwise the newer side wins, and
 * an empty local history always takes the remote copy.
 */
class YandexUpdater extends YandexUploader {

    private boolean wasUploaded = false;

    YandexUpdater(Credentials credentials, Context context, Completer completer) {
        super(credentials, context, completer, true);
    }

    @Override
    protected Completer.Status doOperation() {
        Date remoteDate = getRemoteDate();
        // When isFileDateEquals accepts the remote date, the round ends with Success and no
        // transfer.
        if (remoteDate != null && isFileDateEquals(remoteDate))
            return Completer.Status.Success;
        // For example, a missing remote file is uploaded, while a newer remote file or an empty
        // local history is downloaded.
        wasUploaded = remoteDate == null ||
                (new HistoryService(context).tryToGetAllRecords().size() != 0 && isLocalFileIsNewer(remoteDate));
        Completer.Status status = wasUploaded ? upload() : download(getOriginalLocalOStreamProvider());
        if (status == Completer.Status.Success)
            saveRemoteFileUpdateTime(getRemoteDate());
        return status;
    }

    @Override
    protected void onSuccessExecution() {
        // After an upload the local file already holds the data; only a download needs the reload.
        if (!wasUploaded)
            reloadGaldatiaFile();
    }

    @Override
    protected void showResultMessages(Boolean result) {
        // Result messages appear only when debug messages are enabled.
        if (ApplicationInfo.needToShowDebugMessages())
            super.showResultMessages(result);
    }

    @Override
    protected int getSuccessMessageId() {
        return wasUploaded ? R.string.cloud_sync_completed_u : R.string.cloud_sync_completed_d;
    }
}
