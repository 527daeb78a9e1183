/* Stand-in for the Google Play services class DriveId: the id of an item of the local Drive replacement. */
package com.google.android.gms.drive;

public class DriveId {
    private final String id;

    DriveId(String id) {
        this.id = id;
    }

    String id() {
        return id;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    public String encodeToString() {
        return "DriveId:" + id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
