/*
 * Part of the stand-in for Google Play services Drive: the local store behind it (not a vendor class).
 * Root: system property "drive.stub.root", else "drive-stub" under java.io.tmpdir. Every file or
 * folder has a numeric id and a sidecar "<id>.properties" (title, mimeType, parent, trashed); a
 * file's bytes are in "<id>.data", whose last-modified time is the item's modified date. The root
 * folder has the id "root" and no sidecar.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

final class LocalDrive {
    static final String ROOT_ID = "root";
    static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    static final Object LOCK = new Object();
    private static long lastId;

    private LocalDrive() {
    }

    static File root() {
        String p = System.getProperty("drive.stub.root");
        File root = p != null ? new File(p) : new File(System.getProperty("java.io.tmpdir"), "drive-stub");
        root.mkdirs();
        return root;
    }

    static File data(String id) {
        return new File(root(), id + ".data");
    }

    private static File props(String id) {
        return new File(root(), id + ".properties");
    }

    static File newTemp() throws IOException {
        return File.createTempFile("contents", ".tmp", root());
    }

    /** The item's properties, or null when it does not exist (the root folder has empty ones). */
    static Properties load(String id) throws IOException {
        Properties p = new Properties();
        if (ROOT_ID.equals(id)) {
            p.setProperty("mimeType", FOLDER_MIME);
            return p;
        }
        if (id == null || !id.matches("\\d+") || !props(id).isFile())
            return null;
        try (InputStream in = new FileInputStream(props(id))) {
            p.load(in);
        }
        return p;
    }

    private static void store(String id, Properties p) throws IOException {
        File tmp = newTemp();
        try (OutputStream out = new FileOutputStream(tmp)) {
            p.store(out, null);
        }
        Files.move(tmp.toPath(), props(id).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static boolean isFolder(Properties p) {
        return p != null && FOLDER_MIME.equals(p.getProperty("mimeType"));
    }

    /** Makes a new item in folder parent; content (a temp file, moved in) may be null for an empty file. */
    static String create(String parent, MetadataChangeSet cs, boolean folder, File content) throws IOException {
        synchronized (LOCK) {
            if (!isFolder(load(parent)))
                throw new IOException("no such folder: " + parent);
            long n = Math.max(System.currentTimeMillis(), lastId + 1);
            while (props(Long.toString(n)).exists())
                n++;
            lastId = n;
            String id = Long.toString(n);
            Properties p = new Properties();
            p.setProperty("title", cs != null && cs.getTitle() != null ? cs.getTitle() : "Untitled");
            p.setProperty("mimeType", folder ? FOLDER_MIME
                    : cs != null && cs.getMimeType() != null ? cs.getMimeType() : "application/octet-stream");
            p.setProperty("parent", parent);
            p.setProperty("trashed", "false");
            if (!folder)
                writeData(id, content);
            store(id, p);
            return id;
        }
    }

    /** Replaces a file's bytes with content (moved in; null = empty) and stamps the write time. */
    static void writeData(String id, File content) throws IOException {
        File d = data(id);
        if (content != null && content.exists())
            Files.move(content.toPath(), d.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else
            new FileOutputStream(d).close();
        d.setLastModified(System.currentTimeMillis());
    }

    static void update(String id, MetadataChangeSet cs) throws IOException {
        synchronized (LOCK) {
            Properties p = load(id);
            if (p == null || ROOT_ID.equals(id))
                return;
            if (cs.getTitle() != null)
                p.setProperty("title", cs.getTitle());
            if (cs.getMimeType() != null && !isFolder(p))
                p.setProperty("mimeType", cs.getMimeType());
            store(id, p);
        }
    }

    /** Items matching query (null = all), limited to the children of parent unless parent is null. */
    static MetadataBuffer query(String parent, Query query) throws IOException {
        synchronized (LOCK) {
            List<Long> ids = new ArrayList<>();
            String[] names = root().list();
            for (String name : names == null ? new String[0] : names)
                if (name.matches("\\d{1,18}\\.properties"))
                    ids.add(Long.parseLong(name.substring(0, name.indexOf('.'))));
            ids.sort(null);
            List<Metadata> result = new ArrayList<>();
            for (Long n : ids) {
                String id = Long.toString(n);
                Properties p = load(id);
                if (p == null || parent != null && !parent.equals(p.getProperty("parent")))
                    continue;
                boolean folder = isFolder(p);
                File f = folder ? props(id) : data(id);
                Metadata m = new Metadata(new DriveId(id), p.getProperty("title"), p.getProperty("mimeType"),
                        folder ? 0 : f.length(), new Date(f.lastModified()), Boolean.parseBoolean(p.getProperty("trashed")));
                if (query == null || query.getFilter() == null || query.getFilter().matches(m))
                    result.add(m);
            }
            return new MetadataBuffer(result);
        }
    }

    static <R extends Result> PendingResult<R> done(R result) {
        return () -> result;
    }

    static Res ok(Object value) {
        return new Res(new Status(0), value);
    }

    static Res fail(String message) {
        return new Res(new Status(8, message), null);
    }

    /** One result type for every Drive call; the getter for another kind of value answers null. */
    static final class Res implements DriveApi.DriveContentsResult, DriveApi.MetadataBufferResult,
            DriveFolder.DriveFileResult, DriveFolder.DriveFolderResult {
        private final Status status;
        private final Object value;

        Res(Status status, Object value) {
            this.status = status;
            this.value = value;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public DriveContents getDriveContents() {
            return value instanceof DriveContents ? (DriveContents) value : null;
        }

        @Override
        public MetadataBuffer getMetadataBuffer() {
            return value instanceof MetadataBuffer ? (MetadataBuffer) value : null;
        }

        @Override
        public DriveFile getDriveFile() {
            return value instanceof DriveFile ? (DriveFile) value : null;
        }

        @Override
        public DriveFolder getDriveFolder() {
            return value instanceof DriveFolder ? (DriveFolder) value : null;
        }
    }
}
