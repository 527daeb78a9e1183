/* Stand-in for the Google Play services Metadata: a snapshot of a local Drive item's properties. */
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {
    private final DriveId driveId;
    private final String title;
    private final String mimeType;
    private final long fileSize;
    private final Date modifiedDate;
    private final boolean trashed;

    Metadata(DriveId driveId, String title, String mimeType, long fileSize, Date modifiedDate, boolean trashed) {
        this.driveId = driveId;
        this.title = title;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.modifiedDate = modifiedDate;
        this.trashed = trashed;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Date getModifiedDate() {
        return new Date(modifiedDate.getTime());
    }

    public boolean isTrashed() {
        return trashed;
    }

    public boolean isFolder() {
        return LocalDrive.FOLDER_MIME.equals(mimeType);
    }
}
