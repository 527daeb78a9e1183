/*
 * Declares a dialog fragment whose dialog creation defers entirely to DialogFragment's default.
 */
package com.briratra.pro.model.data.backup;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class BackupDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
