/* Stand-in for the Google Play services DriveContents: the bytes of a local Drive file, opened in one mode. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final String fileId; // null for new contents not yet attached to a file
    private final int mode;
    private final File temp;     // private copy written in write modes, stored on commit
    private InputStream in;
    private OutputStream out;
    private boolean closed;

    DriveContents(String fileId, int mode, File temp) {
        this.fileId = fileId;
        this.mode = mode;
        this.temp = temp;
    }

    public DriveId getDriveId() {
        return fileId == null ? null : new DriveId(fileId);
    }

    public int getMode() {
        return mode;
    }

    public synchronized InputStream getInputStream() {
        if (closed || mode == DriveFile.MODE_WRITE_ONLY)
            throw new IllegalStateException("contents are closed or not opened for reading");
        try {
            if (in == null)
                in = new FileInputStream(temp != null ? temp : LocalDrive.data(fileId));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return in;
    }

    public synchronized OutputStream getOutputStream() {
        if (closed || mode == DriveFile.MODE_READ_ONLY)
            throw new IllegalStateException("contents are closed or not opened for writing");
        try {
            if (out == null)
                out = new FileOutputStream(temp);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Stores what was written as the file's new bytes and applies changeSet (may be null). */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        synchronized (this) {
            if (closed || fileId == null || mode == DriveFile.MODE_READ_ONLY)
                return LocalDrive.done(new Status(10, "only open contents of an existing file in a write mode can be committed"));
            close();
        }
        try {
            synchronized (LocalDrive.LOCK) {
                if (LocalDrive.load(fileId) == null)
                    return LocalDrive.done(new Status(8, "file no longer exists"));
                LocalDrive.writeData(fileId, temp);
                if (changeSet != null)
                    LocalDrive.update(fileId, changeSet);
            }
            return LocalDrive.done(new Status(0));
        } catch (IOException e) {
            return LocalDrive.done(new Status(8, e.toString()));
        } finally {
            temp.delete();
        }
    }

    public synchronized void discard(GoogleApiClient client) {
        close();
        if (temp != null)
            temp.delete();
    }

    /** Hands new contents over to DriveFolder.createFile, which moves the temp file in. */
    synchronized File takeNewContent() {
        if (closed || fileId != null)
            throw new IllegalStateException("contents are closed or already belong to a file");
        close();
        return temp;
    }

    private void close() {
        closed = true;
        for (Closeable c : new Closeable[]{in, out})
            try {
                if (c != null)
                    c.close();
            } catch (IOException ignored) {
            }
    }
}
