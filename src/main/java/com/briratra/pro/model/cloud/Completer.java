/*
 * Status that CloudAsyncOperation reports through didFinish on completion; only Success means the
 * operation completed, and every other value names a kind of failure.
 */
package com.briratra.pro.model.cloud;

public interface Completer {
    enum Status {
        Success,
        RemoteFileNotFound,
        NetworkError,
        LocalFileOperationError,
        RemoteFileOperationError,
        UnknownError
    }

    void didFinish(Status status);
}
