/*
 * Uploads the local data stream to Dropbox, overwriting the remote file, and passes the byte
 * counts sent so far to publishProgress. doOperation hands the original local stream provider to
 * upload, which builds a put-overwrite request, keeps it in a field and runs it.
 * cancelOperationDetails uses that field to abort the running request from outside.
 */
package com.briratra.pro.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.CloudAsyncOperation;
import com.briratra.pro.model.cloud.Completer;

import java.io.InputStream;

class DropboxUploader extends DropboxOperation {

    public DropboxUploader(Context context, DropboxAPI<?> api, Completer completer, boolean isSilent) {
        super(context, api, completer, isSilent);
    }

    /**
     * Null until upload builds the request; cancelling before that point has nothing to abort.
     */
    private DropboxAPI.UploadRequest request;

    @Override
    protected int getDialogMessageId() {
        return R.string.dropbox_sync_process_u;
    }

    @Override
    protected void onSuccessExecution() {
    }

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_sync_completed_u;
    }

    @Override
    protected void cancelOperationDetails() {
        if (request != null) {
            request.abort();
        }
    }

    @Override
    protected Completer.Status doOperation() {
        return upload(getOriginalLocalIStreamProvider());
    }

    /**
     * An empty local stream fails with LocalFileOperationError before anything is opened or sent;
     * every exception, including an aborted transfer, becomes UnknownError.
     */
    protected Completer.Status upload(CloudAsyncOperation.LocalIStreamProvider localIStreamProvider) {
        long streamSize = localIStreamProvider.getStreamSize();
        if (streamSize == 0) {
            return Completer.Status.LocalFileOperationError;
        }
        try {
            InputStream fis = localIStreamProvider.getLocalStream();
            setFileSizeBeforeOperation(streamSize);
            // The Dropbox listener interval is in milliseconds, so progress is reported at most
            // every 200 ms.
            final int REFRESH_INTERVAL = 200;
            request = api.putFileOverwriteRequest(getRemoteFileName(), fis, getFileSize(),
                    new ProgressListener() {
                        @Override
                        public long progressInterval() {
                            return REFRESH_INTERVAL;
                        }

                        @Override
                        public void onProgress(long bytes, long total) {
                            publishProgress(bytes);
                        }
                    });
            if (request != null) {
                request.upload();
                return Completer.Status.Success;
            } else {
                return Completer.Status.UnknownError;
            }
        } catch (Exception e) {
            return Completer.Status.UnknownError;
        }
    }
}
