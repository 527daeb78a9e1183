/* Stand-in for the Google Play services PendingResult: in the local replacement every result is already done. */
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    /**
     * Returns the finished result at once; the library's await blocks until the result arrives and
     * has further methods such as setResultCallback.
     */
    R await();
}
