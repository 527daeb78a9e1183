/*
 * Shows a server-supplied update message with OK and Cancel buttons, taking the message and link
 * from its arguments. Accepting opens the link and sets the check period to one day through
 * VersionCheckerManager; cancelling sets it to five days. The arguments must be set before
 * showing, as VersionCheckerManager.offerUpdate does.
 */
package com.briratra.pro.model.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.briratra.pro.model.utils.UrlVisitor;

public class OfferUpdateDialog extends DialogFragment implements
        DialogInterface.OnClickListener {
    public static final String MessageKey = "update_message";
    public static final String UrlKey = "update_url";
    private VersionCheckerManager manager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created here, which always happens before any button click can reach onClick.
        manager = new VersionCheckerManager(getActivity());
        return new AlertDialog.Builder(getActivity()).setMessage(getMessage())
                .setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // A back press or outside tap cancels without a button click, so neither branch runs and
        // the stored period is unchanged.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            processOk();
        } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            processCancel();
        }
    }

    protected void processOk() {
        String url = getUpdateUrl();
        // With a missing or empty link, OK just closes the dialog and leaves the period unchanged.
        if (url != null && !url.equals("")) {
            manager.setHighCheckFrequency();
            UrlVisitor visitor = new UrlVisitor();
            visitor.visitUrl(getActivity(), url);
        }
    }

    protected void processCancel() {
        manager.setLowCheckFrequency();
    }

    private String getMessage() {
        return getArguments().getString(MessageKey);
    }

    private String getUpdateUrl() {
        return getArguments().getString(UrlKey);
    }
}
