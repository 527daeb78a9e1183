/*
 * Downloads the Drive data file into the local stream unless the local copy is newer, and
 * reloadGaldatiaFile runs after success. doOperationInFolder records the remote size before any
 * transfer, and a missing remote file yields RemoteFileNotFound.
 */
package com.briratra.pro.model.cloud.googledrive;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.Completer;

public class DriveDownloader extends DriveOperation {
    protected DriveDownloader(Context context, GoogleApiClient googleApiClient, Completer completer, boolean isSilent) {
        super(context, googleApiClient, completer, isSilent);
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.google_drive_sync_process_d;
    }

    @Override
    protected Completer.Status doOperationInFolder(DriveId folderId, Metadata galdatiaFile) {
        if (galdatiaFile == null) {
            return Completer.Status.RemoteFileNotFound;
        }
        setFileSizeBeforeOperation(galdatiaFile.getFileSize());
        // A newer local file counts as Success without touching the local stream, so
        // onSuccessExecution still reloads.
        return isLocalFileIsNewer(galdatiaFile) ? Completer.Status.Success :
                downloadRemoteFile(galdatiaFile, getOriginalLocalOStreamProvider());
    }

    @Override
    protected void onSuccessExecution() {
        reloadGaldatiaFile();
    }

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_sync_completed_d;
    }
}
