/*
 * Adds user feedback to a cloud operation. Unless the operation is silent, a horizontal progress
 * dialog with a Cancel button is built in the constructor, shown by prepareExecution, fed
 * percentages by updateProgress, and dismissed after the base class has reported the result. A
 * toast then shows either the subclass's success message or the shared sync error string.
 */
package com.briratra.pro.model.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galdatia.pro.R;

public abstract class CloudAsyncOperationWithNotifications extends CloudAsyncOperation {

    private boolean isCanceled = false;
    private ProgressDialog dialog;
    private boolean isSilent;

    protected CloudAsyncOperationWithNotifications(Context context, Completer completer, boolean isSilent) {
        super(context, completer);
        this.isSilent = isSilent;
        // initDialog, and through it getDialogMessageId, runs during construction before any
        // subclass field initializers, so that method must not depend on subclass fields.
        dialog = initDialog();
    }

    protected ProgressDialog initDialog() {
        ProgressDialog result;
        if (isSilent)
            result = null;
        else {
            result = new ProgressDialog(context);
            // A maximum of 100 matches the 0 to 100 percentages produced by onProgressUpdate.
            result.setMax(100);
            result.setMessage(context.getResources().getString(getDialogMessageId()));
            result.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            result.setProgress(0);
            result.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(android.R.string.cancel),
                    getProgressDialogClickListener());
        }
        return result;
    }

    protected DialogInterface.OnClickListener getProgressDialogClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only flags the operation; stopping the work is left to
                // cancelOperationDetails in the subclass.
                isCanceled = true;
                cancelOperationDetails();
            }
        };
    }

    @Override
    public void prepareExecution() {
        if (!isSilent) {
            // An exception while showing the dialog is ignored, so the operation still runs.
            try {
                dialog.show();
            }
            catch (Exception e) {

            }
        }
    }

    @Override
    protected void updateProgress(int percent) {
        if (!isSilent)
            dialog.setProgress(percent);
    }

    @Override
    protected final void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        try {
            if (!isSilent && dialog != null)
                dialog.dismiss();
        }
        catch (Exception e) {

        }
        showResultMessages(result);
    }

    protected void showResultMessages(Boolean result) {
        if (result)
            Toast.makeText(context, context.getResources().getString(getSuccessMessageId()),
                    Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, context.getResources().getString(R.string.cloud_sync_error),
                    Toast.LENGTH_SHORT).show();
    }

    protected abstract int getDialogMessageId();
    protected abstract int getSuccessMessageId();
    protected abstract void cancelOperationDetails();
}
