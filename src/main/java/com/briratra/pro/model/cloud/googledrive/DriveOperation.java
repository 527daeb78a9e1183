/*
 * Shared Drive logic for operations on the single data file. doOperation requests a Drive sync,
 * resolves the folder, queries the file and passes both to the subclass hook, releasing the query
 * buffer afterwards. Subclasses choose among helpers that write local data into an existing file,
 * create the file in the folder, or read the remote file into a local stream. All of these helpers
 * reject empty input up front and map Drive failures to Completer statuses. The folder and file
 * lookups run afresh on each operation; no ids are kept between calls.
 */
package com.briratra.pro.model.cloud.googledrive;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.briratra.pro.model.cloud.CloudAsyncOperation;
import com.briratra.pro.model.cloud.CloudAsyncOperationWithNotifications;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.settings.DataFileSettings;
import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.model.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

/**
 * Base for Drive operations. It finds the "galdatia" folder, creating it in the root if it is absent,
 * then finds the data file by name and xlsx mime type and hands both to doOperationInFolder. Every
 * call uses await(), which blocks, so these methods must run off the UI thread.
 */
public abstract class DriveOperation extends CloudAsyncOperationWithNotifications {

    protected DriveOperation(Context context, GoogleApiClient googleApiClient, Completer completer, boolean isSilent) {
        super(context, completer, isSilent);
        this.googleApiClient = googleApiClient;
    }

    /**
     * The same mime type filters the file query and tags created files, so a file created here is
     * found by later queries.
     */
    private static final String XlsxMimeType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private static final String FolderMimeType = "application/vnd.google-apps.folder";
    private static final String GaldatiaFolder = "galdatia";
    private GoogleApiClient googleApiClient;

    /**
     * galdatiaFile is null when no matching, non-trashed file exists. It is only valid until
     * doOperation releases its buffer.
     */
    protected abstract Completer.Status doOperationInFolder(DriveId folderId, Metadata galdatiaFile);

    /**
     * Writes the local data over an existing remote file: opens it write-only, copies the whole
     * local stream into its contents and commits. An empty local stream gives
     * LocalFileOperationError and a failed open gives RemoteFileOperationError. Only a successful
     * commit returns Success; otherwise the result is UnknownError.
     */
    protected Completer.Status updateExistingRemoteFile(Metadata galdatiaFile, CloudAsyncOperation.LocalIStreamProvider localIStreamProvider) {
        FileLogger.logCall();
        if (localIStreamProvider.getStreamSize() == 0) {
            return Completer.Status.LocalFileOperationError;
        }

        DriveFile remoteFile = galdatiaFile.getDriveId().asDriveFile();
        // get contents from remote file
        DriveApi.DriveContentsResult contentsResult =
                remoteFile.open(googleApiClient, DriveFile.MODE_WRITE_ONLY, null).await();
        if (!contentsResult.getStatus().isSuccess()) {
            return Completer.Status.RemoteFileOperationError;
        }
        DriveContents remoteDriveContents = contentsResult.getDriveContents();
        OutputStream remoteFileOutputStream = remoteDriveContents.getOutputStream();

        InputStream localFileInputStream;
        try {
            localFileInputStream = localIStreamProvider.getLocalStream();
        } catch (IOException e) {
            e.printStackTrace();
            return Completer.Status.LocalFileOperationError;
        }
        // The copy must finish before commit, since commit saves the contents written so far.
        copyStreamAndClose(localFileInputStream, remoteFileOutputStream);
        com.google.android.gms.common.api.Status status =
                remoteDriveContents.commit(googleApiClient, null).await();
        return status.getStatus().isSuccess() ?
                Completer.Status.Success : (status.getStatus().isSuccess() ? Completer.Status.Success :
                Completer.Status.UnknownError);
    }

    /**
     * Creates the data file inside the given folder from new Drive contents filled with the local
     * stream, titled with getRemoteFileName() and the xlsx mime type. Empty input gives
     * LocalFileOperationError, failed contents creation gives RemoteFileOperationError, and a
     * failed create gives UnknownError.
     */
    protected Completer.Status createNewRemoteGaldatiaFile(DriveId galdatiaFolderId, CloudAsyncOperation.LocalIStreamProvider localIStreamProvider) {
        FileLogger.logCall();
        if (localIStreamProvider.getStreamSize() == 0) {
            FileLogger.logMessage("localIStreamProvider.getStreamSize() == 0");
            return Completer.Status.LocalFileOperationError;
        }
        // create new contents resource
        DriveApi.DriveContentsResult newFileDriveContentsResult = Drive.DriveApi
                .newDriveContents(googleApiClient).await();
        if (!newFileDriveContentsResult.getStatus().isSuccess()) {
            FileLogger.logMessage("!newFile.getStatus().isSuccess()");
            return Completer.Status.RemoteFileOperationError;
        }
        final DriveContents driveContents = newFileDriveContentsResult.getDriveContents();
        OutputStream outputStream = driveContents.getOutputStream();

        InputStream inputStream;
        try {
            inputStream = localIStreamProvider.getLocalStream();
        } catch (IOException e) {
            FileLogger.logMessage(e.getMessage());
            e.printStackTrace();
            return Completer.Status.LocalFileOperationError;
        }
        copyStreamAndClose(inputStream, outputStream);

        // create the file in galdatia folder
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(getRemoteFileName())
                .setMimeType(XlsxMimeType)
                .build();

        // perform the file creation through galdatia folder
        DriveFolder galdatiaFolder = galdatiaFolderId.asDriveFolder();
        // The contents filled above are handed to createFile through the original result.
        DriveFolder.DriveFileResult result = galdatiaFolder.createFile(googleApiClient, changeSet,
                newFileDriveContentsResult.getDriveContents())
                .await();
        return result.getStatus().isSuccess() ? Completer.Status.Success : Completer.Status.UnknownError;
    }

    /**
     * Null metadata or a zero size both mean RemoteFileNotFound, so an empty remote file is never
     * copied over local data. An open failure, or an IOException from the local stream or the
     * copy, gives UnknownError; the remote input is closed explicitly only on that exception path.
     */
    protected Completer.Status downloadRemoteFile(Metadata remoteFile, CloudAsyncOperation.LocalOStreamProvider streamProvider) {
        FileLogger.logCall();
        if (remoteFile == null || remoteFile.getFileSize() == 0) {
            FileLogger.logMessage("remoteFile == null || remoteFile.getFileSize() == 0");
            return Completer.Status.RemoteFileNotFound;
        }
        // get contents of file and download
        final DriveFile driveFile = remoteFile.getDriveId().asDriveFile();
        DriveApi.DriveContentsResult driveContentsResult = driveFile.open(
                googleApiClient, DriveFile.MODE_READ_ONLY, null).await();
        if (!driveContentsResult.getStatus().isSuccess()) {
            FileLogger.logMessage("!driveContentsResult.getStatus().isSuccess()");
            return Completer.Status.UnknownError;
        }
        DriveContents driveContents = driveContentsResult.getDriveContents();
        InputStream inputStream = driveContents.getInputStream();
        OutputStream outputStream;
        try {
            outputStream = streamProvider.getLocalStream();
            // Progress is reported during this copy, unlike the two upload helpers, which copy
            // without progress.
            copyStreamWithProgressAndClose(inputStream, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            StreamUtils.close(inputStream);
            return Completer.Status.UnknownError;
        }
        return Completer.Status.Success;
    }

    /**
     * Delegates to the Date overload with the remote file's modified date.
     */
    protected boolean isLocalFileIsNewer(Metadata remoteFile) {
        FileLogger.logCall();
        return isLocalFileIsNewer(remoteFile.getModifiedDate());
    }

    /**
     * Resolves the folder, opens the data file once read-only through refreshCache, then resolves
     * the folder a second time and returns that id. Returns null if the first lookup and folder
     * creation both fail.
     */
    private DriveId refreshCacheAndGetGaldatiaFolder() {
        DriveId galdatiaFolderId = getGaldatiaFolder();
        if (galdatiaFolderId == null) {
            return null;
        }
        refreshCache(galdatiaFolderId);
        return getGaldatiaFolder();
    }

    @Override
    protected Completer.Status doOperation() {
        FileLogger.logCall();
        // The sync result is checked only for status code 7, which becomes NetworkError; any other
        // failed sync continues with the lookups.
        int status = requestSync();
        if (status == 7) {
            return Completer.Status.NetworkError;
        }
        DriveId folderId = getGaldatiaFolder();
        Completer.Status result;
        // Folder lookup and creation both failed, so the subclass hook is never called.
        if (folderId == null) {
            FileLogger.logMessage("folderId is null ");
            result = Completer.Status.RemoteFileNotFound;
        } else {
            FileLogger.logMessage("folderId = " + folderId.encodeToString());
            MetadataBuffer galdatiaFiles = getGaldatiaFiles(folderId);
            // May be null; the hook must handle a missing file, for example by creating it.
            Metadata galdatiaFile = getGaldatiaFile(galdatiaFiles);

            result = doOperationInFolder(folderId, galdatiaFile);
            FileLogger.logMessage("boolean result = doOperationInFolder(galdatiaFolderId, galdatiaFile) - " + result);
            // Released only after doOperationInFolder, because galdatiaFile belongs to this buffer.
            if (galdatiaFiles != null) {
                galdatiaFiles.release();
            }
        }
        return result;
    }

    /**
     * Returns the first entry that is neither trashed nor a folder, so with duplicate names the
     * buffer order decides. Returns null for a null or empty buffer, or when every entry is
     * skipped.
     */
    protected Metadata getGaldatiaFile(MetadataBuffer galdatiaFiles) {
        FileLogger.logCall();
        if (galdatiaFiles == null || galdatiaFiles.getCount() == 0) {
            FileLogger.logMessage("galdatiaFiles == null || galdatiaFiles.getCount() == 0");
            return null;
        }
        for (Metadata file : galdatiaFiles) {
            if (file.isTrashed() || file.isFolder())
                continue;
            FileLogger.logMessage("file - " + file.getDriveId());
            return file;
        }
        FileLogger.logMessage("return null");
        return null;
    }

    /**
     * Opens the first matching data file read-only and blocks until the open completes; with no
     * matching file it returns without opening anything.
     */
    private void refreshCache(DriveId folderId) {
        FileLogger.logCall();
        MetadataBuffer galdatiaFiles = getGaldatiaFiles(folderId);
        Metadata galdatiaFile = getGaldatiaFile(galdatiaFiles);
        if (galdatiaFile == null) {
            FileLogger.logMessage("galdatiaFile == null");
            return;
        }
        final DriveFile driveFile = galdatiaFile.getDriveId().asDriveFile();
        DriveApi.DriveContentsResult driveContentsResult = driveFile.open(
                googleApiClient, DriveFile.MODE_READ_ONLY, null).await();
    }

    /**
     * Prefers an existing folder and otherwise creates one in the root; null only when no existing
     * folder is returned and creation fails too.
     */
    private DriveId getGaldatiaFolder() {
        FileLogger.logCall();
        DriveId galdatiaFolderId = tryToGetExistingGaldatiaFolder();
        if (galdatiaFolderId == null) {
            FileLogger.logMessage("galdatiaId == null");
            galdatiaFolderId = createGaldatiaFolder();
        }
        return galdatiaFolderId;
    }

    /**
     * The query already filters on exact title, folder type and trashed state. The loop repeats
     * those checks, comparing the title case-insensitively, and returns the first match. Returns
     * null on a failed query or when nothing matches.
     */
    private DriveId tryToGetExistingGaldatiaFolder() {
        FileLogger.logCall();
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, GaldatiaFolder))
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, FolderMimeType))
                .addFilter(Filters.eq(SearchableField.TRASHED, false))
                .build();
        DriveApi.MetadataBufferResult children = Drive.DriveApi.query(googleApiClient, query).await();
        if (children.getStatus().isSuccess()) {
            for (Metadata metadata : children.getMetadataBuffer()) {
                if (metadata.getTitle().equalsIgnoreCase(GaldatiaFolder)) {
                    if (metadata.isFolder() && !metadata.isTrashed()) {
                        FileLogger.logMessage("metadata.getDriveId()");
                        return metadata.getDriveId();
                    }
                }
            }
            FileLogger.logMessage("return null");
        } else {
            FileLogger.logMessage("!children.getStatus().isSuccess()");
        }
        return null;
    }

    /**
     * The lookup query is not limited to the root, so a folder with this name elsewhere is found
     * before one is created here.
     */
    private DriveId createGaldatiaFolder() {
        FileLogger.logCall();
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(GaldatiaFolder)
                .setMimeType(FolderMimeType)
                .build();
        DriveFolder.DriveFolderResult folderResult = Drive.DriveApi.getRootFolder(googleApiClient)
                .createFolder(googleApiClient, changeSet).await();
        if (!folderResult.getStatus().isSuccess()) {
            FileLogger.logMessage("!result.getStatus().isSuccess()");
            return null;
        }
        FileLogger.logMessage("result.getDriveFolder().getDriveId()");
        return folderResult.getDriveFolder().getDriveId();
    }


    /**
     * The file name is read from DataFileSettings on each call, so a changed setting applies to
     * the next operation. Returns null when the query fails; a non-null buffer must be released by
     * the caller after its Metadata is used.
     */
    protected MetadataBuffer getGaldatiaFiles(DriveId folderId) {
        FileLogger.logCall();
        DataFileSettings fileSettings = new DataFileSettings(context);
        String fileName = fileSettings.getDataFileName();

        Query galdatiaQuery = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, fileName))
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, XlsxMimeType))
                .addFilter(Filters.eq(SearchableField.TRASHED, false))
                .build();

        final DriveFolder galdatiaFolder = folderId.asDriveFolder();
        DriveApi.MetadataBufferResult galdatiaFiles = galdatiaFolder.queryChildren(googleApiClient, galdatiaQuery).await();
        if (!galdatiaFiles.getStatus().isSuccess()) {
            FileLogger.logMessage("!galdatiaFiles.getStatus().isSuccess()");
            return null;
        }
        FileLogger.logMessage("galdatiaFiles is OK");
        return galdatiaFiles.getMetadataBuffer();
    }

    @Override
    protected final void cancelOperationDetails() {
    }

    /**
     * Returns the raw status code so doOperation can test it; the status is logged with its
     * message.
     */
    private int requestSync() {
        com.google.android.gms.common.api.Status status =
                Drive.DriveApi.requestSync(googleApiClient).await();
        FileLogger.logMessage("requestSync| " + status + " - " + status.getStatusMessage() + " code - " + status.getStatusCode());
        return status.getStatusCode();
    }
}
