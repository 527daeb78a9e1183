/*
 * Runs an upload to Yandex Disk as a YandexOperation, with doOperation handing off to the
 * inherited upload(). The class is also its own ProgressListener: loaded and total byte counts
 * become a percent. The resource ids choose the progress dialog text and the success message.
 */
package com.briratra.pro.model.cloud.yandex;

import android.content.Context;

import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.Completer;
import com.yandex.disk.rest.Credentials;
import com.yandex.disk.rest.ProgressListener;

public class YandexUploader extends YandexOperation implements ProgressListener {
    protected YandexUploader(Credentials credentials, Context context, Completer completer, boolean isSilent) {
        super(credentials, context, completer, isSilent);
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.yandex_sync_process_u;
    }

    @Override
    protected void cancelOperationDetails() {}

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_sync_completed_u;
    }

    @Override
    protected Completer.Status doOperation() {
        return upload();
    }

    @Override
    public void updateProgress(long loaded, long total) {
        // A percent is computed from the byte counts and passed to the int overload of
        // updateProgress.
        updateProgress(getProgressPercent(loaded, total));
    }

    @Override
    public boolean hasCancelled() {
        // Always false, so the listener never asks the transfer to stop part way. Cancelling also
        // needs no extra cleanup here.
        return false;
    }
}
