/*
 * Keeps the local data file and one remote file in a Drive folder in step. If no remote file
 * exists it uploads the original local file. Otherwise it compares modification dates and the
 * local record count to do nothing, upload or download. After any successful branch it reads the
 * remote file's metadata again and stores its modified date. The wasUploaded flag, set by each
 * branch, later picks the success message. On success it deletes the cloud tmp file and reloads
 * the data file.
 */
package com.briratra.pro.model.cloud.googledrive;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.data.TmpFileManager;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.model.settings.ApplicationInfo;
import com.briratra.pro.model.utils.FileLogger;

public class DriveUpdater extends DriveOperation {

    /**
     * Stays at its previous value (false on a new instance) when dates match and nothing is
     * transferred, so the download message is then shown.
     */
    private boolean wasUploaded = false;

    protected DriveUpdater(Context context, GoogleApiClient googleApiClient, Completer completer) {
        // Passes true as the fourth argument, where DriveUploader passes its isSilent flag.
        super(context, googleApiClient, completer, true);
    }

    @Override
    protected Completer.Status doOperationInFolder(DriveId briraTraFolderDriveId, Metadata briraTraMetadata) {
        Completer.Status status;
        if (briraTraMetadata == null) {
            status = createNewGaldatiaFile(briraTraFolderDriveId);
        } else {
            status = updateExisting(briraTraMetadata);
        }
        // Creating or uploading changes the remote modified date, so metadata is fetched again
        // instead of reusing the date passed in; if no file is found, null is saved.
        if (status == Completer.Status.Success) {
            MetadataBuffer files = getGaldatiaFiles(briraTraFolderDriveId);
            Metadata file = getGaldatiaFile(files);
            saveRemoteFileUpdateTime(file == null ? null : file.getModifiedDate());
            // The MetadataBuffer from the Drive API must be released after use; it can be null if
            // the lookup failed.
            if (files != null)
                files.release();
        }
        return status;
    }

    private Completer.Status createNewGaldatiaFile(DriveId briraTraFolderDriveId) {
        log("createNewGaldatiaFile");
        FileLogger.logMessage("createNewGaldatiaFile");
        // Set before the call, so it stays true even if creation fails; it only affects the
        // success message.
        wasUploaded = true;
        return super.createNewRemoteGaldatiaFile(briraTraFolderDriveId, getOriginalLocalIStreamProvider());
    }

    private Completer.Status updateExisting(Metadata briraTraMetadata) {
        Completer.Status status;
        if(isFileDateEquals(briraTraMetadata.getModifiedDate()))
            // if the file on local storage is the same as on remote, then
            // there is no need to upload or download
            status = Completer.Status.Success;
        else{
            // no local records: take the remote file; otherwise the newer one wins
            status = new HistoryService(context).tryToGetAllRecords().size() == 0
                        ? downloadToLocal(briraTraMetadata)
                        :(isLocalFileIsNewer(briraTraMetadata)
                        ? uploadRemote(briraTraMetadata)
                        : downloadToLocal(briraTraMetadata));
        }

        return status;
    }

    private Completer.Status downloadToLocal(Metadata briraTraMetadata) {
        log("downloadToLocal");
        wasUploaded = false;
        Completer.Status result = super.downloadRemoteFile(briraTraMetadata, getTmpOStreamProvider());
        // The download writes into the cloud tmp file. Once it succeeded, this step copies that
        // tmp file over the original.
        if (result == Completer.Status.Success && !TmpFileManager.copyCloudTmpToOriginal(context))
            result = Completer.Status.LocalFileOperationError;
        return result;
    }

    private Completer.Status uploadRemote(Metadata briraTraMetadata) {
        log("uploadRemote");
        wasUploaded = true;
        // Uploads from the tmp input stream, whereas creating a new remote file reads the original
        // local file.
        return super.updateExistingRemoteFile(briraTraMetadata, getTmpIStreamProvider());
    }

    @Override
    protected int getDialogMessageId() {
        return 0;
    }

    @Override
    protected void onSuccessExecution() {
        log("successfully updated");
        // The tmp file is removed before the reload; a reload exception is only printed, so
        // success handling still finishes.
        new TmpFileManager().deleteCloudTmpFile();
        try {
            DataFile.reloadFileAndUpdateWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showResultMessages(Boolean success){
        // Results are shown only in debug mode, so regular syncs run without messages.
        if(ApplicationInfo.needToShowDebugMessages())
            super.showResultMessages(success);
    }

    @Override
    protected int getSuccessMessageId() {
        return wasUploaded ? R.string.cloud_sync_completed_u :  R.string.cloud_sync_completed_d;
    }

    private void log(String message){
        Log.d("DriveUpdater", message);
    }

}
