/*
 * Small stream helpers: a buffered copy, used to read zip entries, and a close that hides errors,
 * used in cleanup paths.
 */
package com.briratra.pro.model.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    private static final int BufferSize = 8192;

    /**
     * Copies until the end of in and flushes out. Neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // One 8 KB buffer per call, reused for every chunk.
        final byte[] buffer = new byte[BufferSize];
        int read;
        while ((read = in.read(buffer)) != -1) {
            // Only the bytes actually read are written, so a short last chunk is copied exactly.
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Accepts null; an IOException from close is swallowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
