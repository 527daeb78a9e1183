/* Stand-in for the Google Play services DriveFolder: a folder of the local Drive replacement. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

import java.io.IOException;

public class DriveFolder {
    private final DriveId driveId;

    DriveFolder(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** Creates a file from new contents (from DriveApi.newDriveContents; null = empty). */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            if (changeSet != null && LocalDrive.FOLDER_MIME.equals(changeSet.getMimeType()))
                return LocalDrive.done(LocalDrive.fail("a file cannot have the folder mime type"));
            java.io.File content = contents == null ? null : contents.takeNewContent();
            String id = LocalDrive.create(driveId.id(), changeSet, false, content);
            return LocalDrive.done(LocalDrive.ok(new DriveFile(new DriveId(id))));
        } catch (IOException | IllegalStateException e) {
            return LocalDrive.done(LocalDrive.fail(e.toString()));
        }
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        try {
            String id = LocalDrive.create(driveId.id(), changeSet, true, null);
            return LocalDrive.done(LocalDrive.ok(new DriveFolder(new DriveId(id))));
        } catch (IOException e) {
            return LocalDrive.done(LocalDrive.fail(e.toString()));
        }
    }

    /** The direct children of this folder that match the query. */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        try {
            return LocalDrive.done(LocalDrive.ok(LocalDrive.query(driveId.id(), query)));
        } catch (IOException e) {
            return LocalDrive.done(LocalDrive.fail(e.toString()));
        }
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }
}
