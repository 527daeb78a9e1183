/*
 * Dialog asking the user to share the app, with OK, Later and Cancel buttons. Each choice is
 * recorded in SocialSettingsService, and OK also starts sharing through ShareHelper. The settings
 * service is created in onCreateDialog, so the process methods rely on the dialog having been
 * built first.
 */
package com.briratra.pro.view.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galdatia.pro.R;
import com.briratra.pro.model.settings.social.SocialSettingsService;
import com.briratra.pro.view.share.ShareHelper;

public class ShareDialog extends DialogFragment implements DialogInterface.OnClickListener {

    protected SocialSettingsService socialSettingsService;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        socialSettingsService = new SocialSettingsService(getActivity());

        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.share_page_message)
                .setPositiveButton(android.R.string.ok, this)
                .setNeutralButton(R.string.dialog_later, this)
                .setNegativeButton(android.R.string.cancel, this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Any other button value is ignored.
        if (whichButton == DialogInterface.BUTTON_POSITIVE)
            processPositive();
        else if (whichButton == DialogInterface.BUTTON_NEGATIVE)
            processCancel();
        else if (whichButton == DialogInterface.BUTTON_NEUTRAL)
            processLater();
    }

    protected void processPositive() {
        // The share is recorded before the share screen opens.
        socialSettingsService.shareDialogWasShowed();
        share();
    }

    /**
     * Protected so subclasses can change the share target while keeping the recording in
     * processPositive.
     */
    protected void share() {
        ShareHelper.shareWith(getActivity());
    }

    protected void processCancel() {
        socialSettingsService.cancelShareDialog();
    }

    protected void processLater() {
        socialSettingsService.prolongShareDialog();
    }
}
