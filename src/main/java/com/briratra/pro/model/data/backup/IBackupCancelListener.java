/*
 * Callback that the backup chooser invokes when its Cancel button is pressed.
 */
package com.briratra.pro.model.data.backup;

public interface IBackupCancelListener {
    public abstract void onBackupCanceled();
}
