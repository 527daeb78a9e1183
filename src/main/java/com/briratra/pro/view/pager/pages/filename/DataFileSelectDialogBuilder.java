/*
 * Builds the data-file chooser dialog and the name dialogs that its buttons open. The chooser
 * lists the names of the files DataFileManager reports and pre-selects the current name held by
 * DataFileSettings, matched ignoring case. Tapping a name stores it as the current file. Its three
 * buttons go through this object's onClick to open the current file in another app, add a new file
 * or rename the current one. The add and rename dialogs share the nameInput field and check the
 * typed name with isFileNameCorrect before changing settings, and each successful change is
 * reported to the optional update listener.
 */
package com.briratra.pro.view.pager.pages.filename;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.data.TempFilesChecker;
import com.briratra.pro.model.data.backup.BackupCreator;
import com.briratra.pro.model.settings.DataFileManager;
import com.briratra.pro.model.settings.DataFileSettings;
import com.briratra.pro.view.main.IDataFileUpdateListener;
import com.briratra.pro.view.pager.dialog.MessageDialog;
import com.briratra.pro.view.utils.FileViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataFileSelectDialogBuilder implements DialogInterface.OnClickListener {
    private final Context context;
    /**
     * May be null; each notification checks for null before calling onFileUpdated.
     */
    private final IDataFileUpdateListener updateListener;
    /**
     * Holds the text box of the most recently built name dialog. createNameDialog replaces it on
     * each call, and both OK handlers read it when clicked, so they see the box of the last name
     * dialog built, not necessarily the one they are attached to.
     */
    private EditText nameInput;

    public DataFileSelectDialogBuilder(Context context, IDataFileUpdateListener updateListener) {
        this.updateListener = updateListener;
        this.context = context;
    }

    public AlertDialog createDataFileDialog() {
        final List<String> fileNames = getFileNames();
        // The same fileNames list backs the adapter and the click listener, so the position passed
        // to onClick indexes the name shown in that row.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, fileNames);
        final int indexToSelect = getCurrentNameIndex(fileNames);

        final DialogInterface.OnClickListener fileClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A tap takes effect at once: the name is stored as current, the listener is
                // notified and the chooser closes, without needing the Change button.
                final DataFileSettings dataFileSettings = new DataFileSettings(context);
                final String fileName = fileNames.get(which);
                dataFileSettings.setDataFileName(fileName);

                if (updateListener != null)
                    updateListener.onFileUpdated();

                dialog.dismiss();
            }
        };

        // This object handles all three buttons, and AlertDialog closes the chooser when any of
        // them is pressed, before the follow-up dialog or viewer appears.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.data_file)
                .setNegativeButton(R.string.open_file, this)
                .setNeutralButton(R.string.add_file, this)
                .setPositiveButton(R.string.change, this)
                .setSingleChoiceItems(adapter, indexToSelect, fileClickListener)
                .create();
    }

    /**
     * Scans the list with equalsIgnoreCase, so a stored "Budget.xlsx" selects a listed
     * "budget.XLSX". When nothing matches, it falls back to 0 and the first row is checked.
     */
    private int getCurrentNameIndex(List<String> files) {
        final DataFileSettings dataFileSettings = new DataFileSettings(context);
        String name = dataFileSettings.getDataFileName();

        for (int i = 0; i < files.size(); i++)
            if (name.equalsIgnoreCase(files.get(i)))
                return i;

        return 0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is one of AlertDialog's BUTTON_* constants; any other value is ignored.
        if (which == DialogInterface.BUTTON_NEGATIVE)
            openFile();
        else if (which == DialogInterface.BUTTON_NEUTRAL)
            showAddFileDialog();
        else if (which == DialogInterface.BUTTON_POSITIVE)
            showChangeDialog();
    }

    private void showChangeDialog() {
        final AlertDialog changeNameDialog = createChangeNameDialog();
        changeNameDialog.show();
    }

    private void showAddFileDialog() {
        final AlertDialog addNewFile = createAddFileDialog();
        addNewFile.show();
    }

    private void openFile() {
        try {
            final DataFileSettings settingsService = new DataFileSettings(context);
            final String dataFileFullPath = settingsService.getDataFileFullPath();
            FileViewer.openDataFileWithExternalProgram(dataFileFullPath, context);
        } catch (ActivityNotFoundException ex) {
            // If no installed app can view the file, the failure is logged as an event and
            // explained in a message dialog instead of being thrown on.
            FlurryManager.logEvent("xlsxOpen fail");
            MessageDialog.createMessageDialog(context, context.getString(R.string.xlsxOpen_fail_message)).show();
        }
    }

    private AlertDialog createChangeNameDialog() {
        DataFileSettings dataFileSettings = new DataFileSettings(context);
        final AlertDialog changeNameDialog = createNameDialog(dataFileSettings.getDataFileName());

        changeNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The OK button only exists once the dialog is shown, so its handler is attached
                // in onShow. Because it replaces the button's own click handling, the dialog stays
                // open on a rejected name and closes only when the handler dismisses it.
                Button okButton = changeNameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(createNameEditListener(changeNameDialog));
            }
        });

        return changeNameDialog;
    }

    private AlertDialog createAddFileDialog() {
        final AlertDialog addNewFile = createNameDialog("");

        addNewFile.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Same late binding as the rename dialog, starting from an empty name.
                Button okButton = addNewFile.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(createAddNewListener(addNewFile));
            }
        });

        return addNewFile;
    }

    /**
     * OK and Cancel get null listeners here; the OK behaviour is attached later by the caller's
     * show listener.
     */
    private AlertDialog createNameDialog(String initialValue) {
        nameInput = new EditText(context);
        nameInput.setText(initialValue);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.data_file)
                .setView(nameInput)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private View.OnClickListener createAddNewListener(final AlertDialog dialog) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                DataFileSettings dataFileSettings = new DataFileSettings(context);
                // Only a name that passes every check is added; otherwise a toast has already
                // given the reason and the dialog stays open for another try.
                if (isFileNameCorrect(name)) {
                    dataFileSettings.addNewDataFile(name);
                    if (updateListener != null)
                        updateListener.onFileUpdated();
                    dialog.dismiss();
                }
            }
        };
    }

    private View.OnClickListener createNameEditListener(final AlertDialog dialog) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                DataFileSettings dataFileSettings = new DataFileSettings(context);

                // Typing the current name again, even in another case, closes the dialog without
                // renaming or notifying: with current "Data.xlsx", typing "data.xlsx" does
                // nothing.
                if (name.equalsIgnoreCase(dataFileSettings.getDataFileName())) {
                    dialog.dismiss();
                } else if (isFileNameCorrect(name)) {
                    dataFileSettings.renameCurrentFile(name);
                    if (updateListener != null)
                        updateListener.onFileUpdated();
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: extension,
     * then an existing file with that name, then a dangerous name. It returns true only when all
     * three pass.
     */
    private boolean isFileNameCorrect(String shortName) {
        boolean isCorrect = false;

        DataFileManager dataFileManager = new DataFileManager(context);
        if (!dataFileManager.isFileExtensionIsCorrect(shortName))
            Toast.makeText(context, R.string.data_file_wrong_extension, Toast.LENGTH_LONG).show();
        else if (DataFileSettings.isDataFileExists(shortName))
            Toast.makeText(context, R.string.data_file_name_already_exists, Toast.LENGTH_LONG).show();
        else if (dataFileManager.isNameDangerous(shortName))
            Toast.makeText(context, R.string.data_file_dangerous_name, Toast.LENGTH_SHORT).show();
        else
            isCorrect = true;

        return isCorrect;
    }

    private List<String> getFileNames() {
        DataFileManager fileManager = new DataFileManager(context);
        // Only bare file names are kept, in the order DataFileManager returns them. This order
        // fixes the row positions the chooser uses.
        List<File> files = fileManager.getAvailableDataFiles();
        List<String> result = new ArrayList<String>();

        for (File file : files) {
            result.add(file.getName());
        }

        return result;
    }

    private boolean isNameDangerous(String shortName) {
        BackupCreator backupCreator = new BackupCreator(context);
        // A name counts as dangerous when TempFilesChecker flags it as a temporary file or
        // BackupCreator says it could be a backup file.
        return TempFilesChecker.isTmpFile(shortName)
                || backupCreator.canBeBackupFile(shortName);
    }

    private boolean isFileExtensionIsCorrect(String shortName) {
        // Needs more characters than ".xlsx" alone and an ending of .xlsx or .xlsm. "a.xlsx" (6
        // characters) passes, while ".xlsx" (5) and "a.xls" fail. The test is case-sensitive, so
        // "a.XLSX" fails too.
        return shortName.length() > ".xlsx".length()
                && (shortName.endsWith(".xlsx") ||
                shortName.endsWith(".xlsm"));
    }
}
