/*
 * Download step of Yandex Disk sync. It compares the remote file's date with the local file and
 * skips the transfer when the local data is non-empty and newer. Otherwise it writes the remote
 * copy over the original local file and reloads it on success.
 */
package com.briratra.pro.model.cloud.yandex;

import android.content.Context;

import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.history.HistoryService;
import com.yandex.disk.rest.Credentials;

import java.util.Date;

/**
 * Replaces the local data file with the Yandex Disk copy, unless the local file has records and is
 * newer.
 */
class YandexDownloader extends YandexOperation {

    YandexDownloader(Credentials credentials, Context context, Completer completer, boolean isSilent) {
        super(credentials, context, completer, isSilent);
    }

    @Override
    protected Completer.Status doOperation() {
        // A null date covers both a missing remote file and a failed lookup, so either one ends
        // the operation before any local change.
        Date remoteDate = getRemoteDate();
        // A failed lookup is also reported as not found.
        if (remoteDate == null)
            return Completer.Status.RemoteFileNotFound;
        // An empty history always takes the remote copy, whatever the dates. Skipping the transfer
        // reports Success, the same as a real download.
        if (new HistoryService(context).tryToGetAllRecords().size() != 0 && isLocalFileIsNewer(remoteDate))
            return Completer.Status.Success;
        return download(getOriginalLocalOStreamProvider());
    }

    @Override
    protected void onSuccessExecution() {
        // Makes the app read the file that download has just written.
        reloadGaldatiaFile();
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.yandex_sync_process_d;
    }

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_sync_completed_d;
    }

    @Override
    protected void cancelOperationDetails() {
    }
}
