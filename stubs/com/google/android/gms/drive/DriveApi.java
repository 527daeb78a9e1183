/* Stand-in for the Google Play services DriveApi: a working replacement over a local folder (see LocalDrive). */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.IOException;

public class DriveApi {
    DriveApi() {
    }

    /** Nothing to sync locally: always succeeds. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return LocalDrive.done(new Status(0));
    }

    /** Empty contents for a new file, to be handed to DriveFolder.createFile. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        try {
            return LocalDrive.done(LocalDrive.ok(new DriveContents(null, DriveFile.MODE_WRITE_ONLY, LocalDrive.newTemp())));
        } catch (IOException e) {
            return LocalDrive.done(LocalDrive.fail(e.toString()));
        }
    }

    /** Every file and folder matching the query, in creation order. */
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        try {
            return LocalDrive.done(LocalDrive.ok(LocalDrive.query(null, query)));
        } catch (IOException e) {
            return LocalDrive.done(LocalDrive.fail(e.toString()));
        }
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new DriveId(LocalDrive.ROOT_ID));
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }
}
