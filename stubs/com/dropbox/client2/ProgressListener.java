/* Stand-in for the Dropbox Core SDK v1 class ProgressListener: transfer progress callbacks. */
package com.dropbox.client2;

public abstract class ProgressListener {
    /** Minimum time in milliseconds between two onProgress calls. */
    public long progressInterval() {
        return 500;
    }

    public abstract void onProgress(long bytes, long total);
}
