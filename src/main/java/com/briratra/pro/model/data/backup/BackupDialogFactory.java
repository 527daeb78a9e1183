/*
 * Builds and shows an AlertDialog listing the available backup files, restores the tapped one
 * through BackupCreator, and reports success or failure with a toast. A static lock and a static
 * volatile flag, shared by all instances, stop a second chooser from opening while one is shown.
 * The flag is set before the files are listed and cleared when no backups exist, when the dialog
 * is dismissed, or by onDialogWasDestroyed(). When a revisions activity reports revisions, a
 * neutral button fetches them asynchronously and opens an ArchiveDialog.
 */
package com.briratra.pro.model.data.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.WindowManager;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.pro.model.data.IDataFilePresenter;
import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.view.cloud.ICloudRevisionsActivity;
import com.briratra.pro.view.pager.pages.cloud.ArchiveDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackupDialogFactory {
    /**
     * Guards the check-and-set of dialogIsInView so that two callers can't both pass the check.
     */
    private static final Object backupMutex = new Object();

    /**
     * True while a backup chooser is open; being static, it spans every factory instance.
     */
    private static volatile boolean dialogIsInView = false;

    private Context context;

    /**
     * May be null; then no cloud button is offered.
     */
    private final ICloudRevisionsActivity cloudRevisionsActivity;

    private BackupCreator backupCreator;

    public BackupDialogFactory(Context context, ICloudRevisionsActivity cloudRevisionsActivity) {
        this.context = context;

        this.cloudRevisionsActivity = cloudRevisionsActivity;

        backupCreator = new BackupCreator(context);
    }

    /**
     * Settings entry point: a different title, no presenter to refresh and no cancel callback.
     */
    public void showRestoreFromBackupDialogInSettings() {
        showRestoreFromBackupDialog(context.getString(R.string.choose_backup_in_settings), null, null);
    }

    public void showRestoreFromBackupDialog(final IDataFilePresenter dataFilePresenter) {
        showRestoreFromBackupDialog(context.getString(R.string.choose_backup), dataFilePresenter, null);
    }

    public void showRestoreFromBackupDialog(final IDataFilePresenter dataFilePresenter, IBackupCancelListener cancelListener) {
        showRestoreFromBackupDialog(context.getString(R.string.choose_backup), dataFilePresenter, cancelListener);
    }

    private void showRestoreFromBackupDialog(String dialogTitle, final IDataFilePresenter dataFilePresenter,
                                             IBackupCancelListener cancelListener) {
        FileLogger.logMessage("before entering sync");

        // Listing the files and showing the dialog both happen while holding the lock, so the flag
        // stays true from the check until dismissal or reset.
        synchronized (backupMutex) {
            if (dialogIsInView) {
                FileLogger.logMessage("dialogIsInView == true");

                return;
            }

            dialogIsInView = true;

            FileLogger.logMessage("getting files");

            List<File> availableBackupFiles = backupCreator.getAvailableBackupFiles();

            FileLogger.logMessage("backup files count: " + availableBackupFiles.size());

            if (canRestoreFromBackup(availableBackupFiles)) {
                displayBackupDialog(availableBackupFiles, dialogTitle, dataFilePresenter, cancelListener);
            } else {
                FileLogger.logMessage("no backups found");

                // Reset here because no dialog will be shown whose dismissal would clear it.
                dialogIsInView = false;

                informThatNoBackupsFound();
            }
        }
    }

    private void informThatNoBackupsFound() {
        String path = backupCreator.getStoragePath();

        Resources res = context.getResources();

        // The storage path fills the resource string's placeholder, so the toast names the folder
        // that was searched.
        String text = String.format(res.getString(R.string.cannot_find_backup_files, path));

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private boolean canRestoreFromBackup(List<File> available) {
        return available.size() > 0;
    }

    private void displayBackupDialog(List<File> available, String dialogTitle, final IDataFilePresenter dataFilePresenter,
                                     final IBackupCancelListener cancelListener) {
        AlertDialog dialog = createDisplayBackupDialog(available, dialogTitle, dataFilePresenter, cancelListener);

        // Any dismissal, whether by an item tap, a button or otherwise, clears the flag so the
        // chooser can open again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dialogIsInView = false;
            }
        });

        FileLogger.logMessage("Show dialog");

        dialog.show();
    }

    private AlertDialog createDisplayBackupDialog(List<File> available, String dialogTitle, final IDataFilePresenter dataFilePresenter,
                                                   IBackupCancelListener cancelListener) {
        FileLogger.logMessage("Files to display count: " + available.size());

        // The file array and the name list are built in the same order, so the tapped index in
        // items picks the matching File.
        final File[] availableBackupFiles = available.toArray(new File[available.size()]);

        List<String> filesNames = new ArrayList<>();

        for (File file : availableBackupFiles)
            filesNames.add(file.getName());

        FileLogger.logMessage("Creating dialog");

        final CharSequence[] items = filesNames.toArray(new CharSequence[filesNames.size()]);

        return createBackupDialog(availableBackupFiles, items, dialogTitle, dataFilePresenter, cancelListener);
    }

    private AlertDialog createBackupDialog(final File[] availableBackupFiles, CharSequence[] items, String title,
                                           final IDataFilePresenter dataFilePresenter, final IBackupCancelListener cancelListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // The cloud button appears only when a revisions activity exists and reports revisions as
        // available.
        if(cloudRevisionsActivity!=null&&cloudRevisionsActivity.areRevisionsAvailable()){
            builder.setNeutralButton(R.string.tab_dropbox, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showArchiveDialog(context, cloudRevisionsActivity);
                }
            });
        }
        // Cancel only notifies the listener; the flag is cleared by the dismiss listener.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null) {
                    cancelListener.onBackupCanceled();
                }
            }
        });
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                File chosenFile = availableBackupFiles[item];

                // Any exception from the restore or the reload leads to the failure toast; the
                // success toast shows only after both finish.
                try {
                    backupCreator.restoreFromBackup(chosenFile);

                    // Without a presenter, as in the settings case, the file is restored but no
                    // view is reloaded.
                    if (dataFilePresenter != null)
                        dataFilePresenter.refreshViewWithFileReloading();

                    Toast.makeText(context, R.string.imported_from_backup, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, R.string.cannot_import_from_backup, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return builder.create();
    }

    /**
     * Asks the activity for its revision list and shows the archive dialog when the listener is
     * called back.
     */
    private void showArchiveDialog(final Context context, final ICloudRevisionsActivity cloudRevisionsActivity){
        if(cloudRevisionsActivity!=null){
            final IRevisionsListRetrievedListener retrievedListener = new IRevisionsListRetrievedListener() {
                @Override
                public void processRevisionsList(List<Date> revisions) {
                    try{
                    AlertDialog archiveDialog = ArchiveDialog.createArchiveDialogAsAlertDialog(context, cloudRevisionsActivity, revisions);
                    archiveDialog.show();}
                    catch (WindowManager.BadTokenException e){
                        e.printStackTrace();
                    }
                }
            };
            cloudRevisionsActivity.getRevisions(retrievedListener);
        }
    }

    // Resets the flag so that the backup dialog can be shown again
    public static void onDialogWasDestroyed() {
        dialogIsInView = false;
    }
}
