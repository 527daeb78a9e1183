/*
 * Opens the data file through DataFile.getInstance and falls back to a restore-from-backup dialog
 * when opening or reloading fails. Failures come back as null rather than as exceptions. open logs
 * the error and returns null, and reload returns null whenever it showed the restore dialog, so
 * callers must handle null.
 */
package com.briratra.pro.model.data.xlsx;

import android.content.Context;

import com.briratra.pro.model.data.IDataFilePresenter;
import com.briratra.pro.model.data.backup.BackupDialogFactory;
import com.briratra.pro.model.data.backup.IBackupCancelListener;
import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.view.cloud.ICloudGatewayActivity;

import java.io.IOException;

public class DataFileAccessManager {

    private Context context;

    public DataFileAccessManager(Context context) {
        this.context = context;
    }

    public DataFile reload(IDataFilePresenter dataFilePresenter, ICloudGatewayActivity gatewayActivity,
                           IBackupCancelListener cancelListener) {
        DataFile dataFile = openOrRestore(dataFilePresenter, gatewayActivity, cancelListener);
        // A null from openOrRestore means a restore has already been started.
        if (dataFile == null) {
            return null;
        }
        try {
            // NullPointerException is caught along with the file errors, so a null dereference
            // during reload also leads to the restore path.
            dataFile.reload(context);
        } catch (NullPointerException | XlsxException | IOException e) {
            // The file returned by restoreFromBackupAndOpen is discarded, so reload gives null
            // even when the reopen succeeds.
            restoreFromBackupAndOpen(dataFilePresenter, gatewayActivity, cancelListener);
            return null;
        }
        return dataFile;
    }

    public DataFile openOrRestore(IDataFilePresenter dataFilePresenter, ICloudGatewayActivity gatewayActivity,
                                  IBackupCancelListener cancelListener) {
        DataFile result = open();
        if (result == null) {
            result = restoreFromBackupAndOpen(dataFilePresenter, gatewayActivity, cancelListener);
        }
        return result;
    }

    private DataFile restoreFromBackupAndOpen(IDataFilePresenter dataFilePresenter, ICloudGatewayActivity gatewayActivity,
                                              IBackupCancelListener cancelListener) {
        BackupDialogFactory backupDialogFactory = new BackupDialogFactory(context, gatewayActivity);
        backupDialogFactory.showRestoreFromBackupDialog(dataFilePresenter, cancelListener);

        // Reopens straight after the dialog is shown and returns that result, which is null if the
        // file still cannot be opened.
        return open();
    }

    /**
     * On IOException, XlsxException or NullPointerException, logs the message through FileLogger,
     * prints the stack trace and returns null.
     */
    public DataFile open() {

        DataFile dataFile = null;
        try {
            dataFile = DataFile.getInstance(context);
        } catch (IOException | NullPointerException | XlsxException e) {
            FileLogger.logMessage("Error in file opening: " + e.getMessage());
            e.printStackTrace();
        }
        return dataFile;
    }
}
