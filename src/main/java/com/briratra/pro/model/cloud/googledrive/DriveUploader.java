/*
 * Pushes the local data file to Drive. It overwrites the remote file when metadata is found,
 * otherwise it creates one in the folder. Both paths read the original local file. The local size
 * is recorded before either branch, a successful run reloads the data file, and the success
 * message always reports an upload.
 */
package com.briratra.pro.model.cloud.googledrive;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.settings.DataFileManager;


public class DriveUploader extends DriveOperation {

    protected DriveUploader(Context context, GoogleApiClient googleApiClient, Completer completer, boolean isSilent) {
        super(context, googleApiClient, completer, isSilent);
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.google_drive_sync_process_u;
    }

    @Override
    protected Completer.Status doOperationInFolder(DriveId driveFolderId, Metadata metadata) {
        // Recorded before the branch, so both creation and update see the size the file had before
        // the transfer.
        setFileSizeBeforeOperation(getGaldatiaSize());
        if(metadata == null){
            return createNewGaldatiaFile(driveFolderId);
        }
        else{
            return updateExisting(metadata);
        }
    }

    private Completer.Status updateExisting(Metadata metadata) {
        return super.updateExistingRemoteFile(metadata, getOriginalLocalIStreamProvider());
    }

    private Completer.Status createNewGaldatiaFile(DriveId driveFolderId) {
        return super.createNewRemoteGaldatiaFile(driveFolderId, getOriginalLocalIStreamProvider());
    }

    private long getGaldatiaSize() {
        return new DataFileManager(context).getDataFile().length();
    }

    @Override
    protected void onSuccessExecution() {
        reloadGaldatiaFile();
    }

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_sync_completed_u;
    }

}
