/* Stand-in for the Google Play services DriveFile: a file of the local Drive replacement. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class DriveFile {
    public static final int MODE_READ_ONLY = 0x10000000;
    public static final int MODE_WRITE_ONLY = 0x20000000;
    public static final int MODE_READ_WRITE = 0x30000000;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** Read modes read the stored bytes; write modes write a private copy that commit stores. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        try {
            java.io.File temp = null;
            long size;
            synchronized (LocalDrive.LOCK) {
                Properties p = LocalDrive.load(driveId.id());
                if (p == null || LocalDrive.isFolder(p))
                    return LocalDrive.done(LocalDrive.fail("no such file: " + driveId));
                if (mode != MODE_READ_ONLY && mode != MODE_WRITE_ONLY && mode != MODE_READ_WRITE)
                    return LocalDrive.done(LocalDrive.fail("invalid mode " + mode));
                size = LocalDrive.data(driveId.id()).length();
                if (mode != MODE_READ_ONLY)
                    temp = LocalDrive.newTemp();
                if (mode == MODE_READ_WRITE)
                    Files.copy(LocalDrive.data(driveId.id()).toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // A single report with the full size once opened; the library reports as the download
            // proceeds.
            if (listener != null && mode != MODE_WRITE_ONLY)
                listener.onProgress(size, size);
            return LocalDrive.done(LocalDrive.ok(new DriveContents(driveId.id(), mode, temp)));
        } catch (IOException e) {
            return LocalDrive.done(LocalDrive.fail(e.toString()));
        }
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
