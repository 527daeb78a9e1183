/*
 * Stand-in for the Dropbox Core SDK v1 class DropboxAPI: a working replacement over a local folder.
 * Root: system property "dropbox.stub.root", else "dropbox-stub" under java.io.tmpdir. Each remote
 * path has one folder (named after the URL-encoded, lower-cased path) holding one file per
 * revision; a revision's name is its number (1, 2, ...) and its modified time is the upload time.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS extends Session> {
    private static final Object LOCK = new Object();
    private final SESS session;

    public DropboxAPI(SESS session) {
        this.session = session;
    }

    public SESS getSession() {
        return session;
    }

    /** Newest first, at most revLimit entries (all when revLimit <= 0). A path never uploaded throws DropboxException (404). */
    public List<Entry> revisions(String path, int revLimit) throws DropboxException {
        String p = normalize(path);
        synchronized (LOCK) {
            List<Long> revs = revNumbers(folderOf(p));
            if (revs == null || revs.isEmpty())
                throw new DropboxException("404 Not Found: " + p);
            List<Entry> result = new ArrayList<>();
            // A limit of zero or less returns every revision here; the SDK then uses its default
            // of 10 and never returns more than 1000.
            for (int i = revs.size() - 1; i >= 0 && (revLimit <= 0 || result.size() < revLimit); i--)
                result.add(entry(p, revs.get(i)));
            return result;
        }
    }

    /** Writes the revision rev (newest when null) of path to os. */
    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener)
            throws DropboxException {
        String p = normalize(path);
        File file;
        Entry e;
        synchronized (LOCK) {
            List<Long> revs = revNumbers(folderOf(p));
            if (revs == null || revs.isEmpty())
                throw new DropboxException("404 Not Found: " + p);
            long n;
            try {
                n = rev == null ? revs.get(revs.size() - 1) : Long.parseLong(rev);
            } catch (NumberFormatException ex) {
                throw new DropboxException("404 Not Found: " + p + " rev " + rev);
            }
            file = new File(folderOf(p), Long.toString(n));
            if (!file.isFile())
                throw new DropboxException("404 Not Found: " + p + " rev " + rev);
            e = entry(p, n);
        }
        try (InputStream in = new FileInputStream(file)) {
            copy(in, os, e.bytes, listener, null);
        } catch (IOException ex) {
            throw new DropboxException("download failed: " + p, ex);
        }
        return new DropboxFileInfo(e);
    }

    /** The upload happens when upload() is called on the returned request. */
    public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length, ProgressListener listener)
            throws DropboxException {
        return new UploadRequest(normalize(path), is, length, listener);
    }

    public static class Entry {
        /**
         * Only four fields here; the SDK's Entry has more, such as isDir and size.
         */
        public long bytes;
        /** RFC 1123, e.g. "Sat, 21 Aug 2010 22:31:20 +0000". */
        public String modified;
        public String path;
        public String rev;
    }

    public static class DropboxFileInfo {
        private final Entry metadata;

        DropboxFileInfo(Entry metadata) { this.metadata = metadata; }

        public Entry getMetadata() { return metadata; }

        public long getFileSize() { return metadata.bytes; }
    }

    public static class UploadRequest {
        private final String path;
        private final InputStream in;
        private final long length;
        private final ProgressListener listener;
        private final boolean[] aborted = {false};

        UploadRequest(String path, InputStream in, long length, ProgressListener listener) {
            this.path = path;
            this.in = in;
            this.length = length;
            this.listener = listener;
        }

        /** Cancels the upload; a running or later upload() throws DropboxException. */
        public void abort() {
            synchronized (aborted) { aborted[0] = true; }
        }

        /** Stores the stream's bytes as a new revision of the path and returns its entry. */
        public Entry upload() throws DropboxException {
            File folder = folderOf(path);
            File tmp = null;
            try {
                if (!folder.isDirectory() && !folder.mkdirs())
                    throw new IOException("cannot create " + folder);
                tmp = File.createTempFile("upload", ".part", folder);
                try (OutputStream out = new FileOutputStream(tmp)) {
                    long copied = copy(in, out, length, listener, aborted);
                    if (length >= 0 && copied < length)
                        throw new IOException("stream ended after " + copied + " of " + length + " bytes");
                }
                synchronized (LOCK) {
                    List<Long> revs = revNumbers(folder);
                    long n = revs.isEmpty() ? 1 : revs.get(revs.size() - 1) + 1;
                    File target = new File(folder, Long.toString(n));
                    Files.move(tmp.toPath(), target.toPath());
                    target.setLastModified(System.currentTimeMillis());
                    return entry(path, n);
                }
            } catch (IOException ex) {
                throw new DropboxException("upload failed: " + path + ": " + ex.getMessage(), ex);
            } finally {
                if (tmp != null)
                    tmp.delete();
            }
        }
    }

    private static String normalize(String path) {
        String p = path == null ? "" : path.replace('\\', '/');
        while (p.startsWith("/"))
            p = p.substring(1);
        return "/" + p;
    }

    private static File folderOf(String normalizedPath) {
        String root = System.getProperty("dropbox.stub.root");
        File base = root != null ? new File(root) : new File(System.getProperty("java.io.tmpdir"), "dropbox-stub");
        try {
            return new File(base, URLEncoder.encode(normalizedPath.toLowerCase(Locale.ROOT), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Revision numbers in ascending order, or null when the path has no folder. */
    private static List<Long> revNumbers(File folder) {
        String[] names = folder.list();
        if (names == null)
            return null;
        List<Long> revs = new ArrayList<>();
        for (String name : names)
            if (name.matches("\\d{1,18}"))
                revs.add(Long.parseLong(name));
        revs.sort(null);
        return revs;
    }

    private static Entry entry(String path, long rev) {
        File f = new File(folderOf(path), Long.toString(rev));
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Entry e = new Entry();
        e.bytes = f.length();
        e.modified = format.format(new Date(f.lastModified()));
        e.path = path;
        // A decimal counter here, whereas real Dropbox revisions are opaque strings.
        e.rev = Long.toString(rev);
        return e;
    }

    /** Copies up to limit bytes (all when limit < 0), reporting progress and honouring an abort flag. */
    private static long copy(InputStream in, OutputStream out, long limit, ProgressListener listener, boolean[] aborted)
            throws IOException {
        byte[] buf = new byte[8192];
        long done = 0, lastReport = 0, reported = -1;
        while (limit < 0 || done < limit) {
            if (aborted != null) synchronized (aborted) {
                if (aborted[0]) throw new IOException("aborted");
            }
            int n = in.read(buf, 0, limit < 0 ? buf.length : (int) Math.min(buf.length, limit - done));
            if (n < 0)
                break;
            out.write(buf, 0, n);
            done += n;
            long now = System.currentTimeMillis();
            if (listener != null && now - lastReport >= listener.progressInterval()) {
                lastReport = now;
                reported = done;
                listener.onProgress(done, limit < 0 ? done : limit);
            }
        }
        if (listener != null && reported != done)
            listener.onProgress(done, limit < 0 ? done : limit);
        return done;
    }
}
