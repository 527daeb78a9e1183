/*
 * Finds, creates and lists the workbook data files in the galdatia folder. The folder path comes
 * from GaldatiaStringConstants and the current file name from DataFileSettings.
 * createDataFileIfNotExists checks isDataFilePresent; if the file is missing, resetFile first
 * tries, on first run, to adopt a workbook already in the folder, and otherwise copies the bundled
 * asset template under the current name. A file qualifies as a data file when its name ends in
 * .xlsx or .xlsm and it is not a temp file or a likely backup. Each method builds a new
 * DataFileSettings, so the current name is read again on every call.
 */
package com.briratra.pro.model.settings;

import android.content.Context;

import com.briratra.pro.model.data.TempFilesChecker;
import com.briratra.pro.model.data.backup.BackupCreator;
import com.briratra.pro.model.data.xlsx.GaldatiaStringConstants;
import com.briratra.pro.model.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Files live in the galdatia folder; the current file name comes from DataFileSettings.
 */
public class DataFileManager {
    /**
     * The context is used to open assets and to build the DataFileSettings, State and
     * BackupCreator objects.
     */
    private final Context context;

    public DataFileManager(Context context) {
        this.context = context;
    }

    /**
     * This method copies the template file from assets to the galdatia folder
     * if the data file is missing.
     */
    public void createDataFileIfNotExists() throws IOException {
        if (!isDataFilePresent())
            resetFile();
    }

    /**
     * Presence is tested by opening and then closing the file. A successful open also tells State
     * that the first-run dialogs are no longer needed.
     */
    public boolean isDataFilePresent() {
        boolean isPresent = false;
        try {
            StreamUtils.close(getDataFileIStream());
            State state = new State(context);
            state.noNeedToShowFirstRunDialogs();
            isPresent = true;
        } catch (FileNotFoundException ignored) {
        }
        return isPresent;
    }

    /**
     * The length check requires at least one character before the extension: "a.xlsx" passes and
     * ".xlsx" fails. endsWith is case-sensitive, so "a.XLSX" fails.
     */
    public boolean isFileExtensionIsCorrect(String fileName) {
        return (fileName.length() > ".xlsx".length() &&
                (fileName.endsWith(".xlsx")
                        || fileName.endsWith(".xlsm")));
    }

    /**
     * The template is copied only when checkForDataFiles did not adopt a file that already exists
     * in the folder.
     */
    public void resetFile() throws IOException {
        if (!checkForDataFiles()) {
            DataFileSettings dataFileSettings = new DataFileSettings(context);
            copyFileFromAssets(dataFileSettings.getDataFileName());
        }
    }

    /**
     * The same asset template is copied whatever fileName is given, and an existing file with that
     * name is overwritten. Closing out flushes the buffered bytes to disk.
     */
    public void copyFileFromAssets(String fileName) throws IOException {
        String assetsFileName = GaldatiaStringConstants.getAssetsFileName();
        InputStream in = new BufferedInputStream(context.getAssets().open(assetsFileName));
        OutputStream out = new BufferedOutputStream(getOutputStream(fileName));
        StreamUtils.copyStream(in, out);
        out.close();
        in.close();

    }

    public FileInputStream getDataFileIStream() throws FileNotFoundException {
        File dataFile = getDataFile();
        return new FileInputStream(dataFile);
    }

    /**
     * The returned stream truncates the current data file, so the caller must write the whole
     * workbook.
     */
    public FileOutputStream getDataFileOStream() throws IOException {
        DataFileSettings dataFileSettings = new DataFileSettings(context);
        return getOutputStream(dataFileSettings.getDataFileName());
    }

    /**
     * mkdirs creates the folder if it is missing, and createNewFile does nothing if the file
     * exists. FileOutputStream opened without append then truncates the file.
     */
    public FileOutputStream getOutputStream(String fileName) throws IOException {
        File path = new File(GaldatiaStringConstants.getGaldatiaFolder());
        path.mkdirs();
        File file = new File(path, fileName);
        file.createNewFile();
        return new FileOutputStream(file);
    }

    public File getDataFile() {
        DataFileSettings dataFileSettings = new DataFileSettings(context);
        File path = new File(GaldatiaStringConstants.getGaldatiaFolder());
        return new File(path, dataFileSettings.getDataFileName());
    }

    /**
     * The result includes the dot, so "book.xlsm" gives ".xlsm". A name with no dot throws
     * RuntimeException.
     */
    public String getDataFileExtension() {
        DataFileSettings dataFileSettings = new DataFileSettings(context);
        String dataFileName = dataFileSettings.getDataFileName();
        int dotIndex = dataFileName.lastIndexOf('.');
        if (dotIndex == -1)
            throw new RuntimeException("Wrong data file extension, change it to .xlsx or .xlsm");
        return dataFileName.substring(dotIndex);
    }

    /**
     * The split is at the last dot, so "my.data.xlsx" gives "my.data".
     */
    public String getDataFileNameBegin() {
        DataFileSettings dataFileSettings = new DataFileSettings(context);
        String dataFileName = dataFileSettings.getDataFileName();
        int dotIndex = dataFileName.lastIndexOf('.');
        if (dotIndex == -1)
            throw new RuntimeException("Wrong data file extension, change it to .xlsx or .xlsm");
        return dataFileName.substring(0, dotIndex);
    }

    /**
     * On first run checks if there is any data file in galdatia folder and if it is then
     * selects the first one as the data file.
     *
     * @return true - if an existing file was selected, false - otherwise.
     */
    private boolean checkForDataFiles() {
        boolean dataFileCreated = false;
        State state = new State(context);
        // Both State conditions must hold. The first file from listFiles is chosen, and
        // File.listFiles gives its entries in no guaranteed order.
        if (state.needToShowFirstRunDialogs()) {
            if (state.isFirstRun()) {
                List<File> availableDataFiles = getAvailableDataFiles();
                if (availableDataFiles.size() != 0) {
                    state.noNeedToShowFirstRunDialogs();
                    DataFileSettings dataFileSettings = new DataFileSettings(context);
                    dataFileSettings.setDataFileName(availableDataFiles.get(0).getName());
                    dataFileCreated = true;
                }
            }
        }
        return dataFileCreated;
    }

    /**
     * listFiles returns null when the folder is missing or cannot be read, and then this method
     * returns an empty list.
     */
    public List<File> getAvailableDataFiles() {
        File galdatiaFolder = new File(GaldatiaStringConstants.getGaldatiaFolder());
        File[] files = galdatiaFolder.listFiles();
        List<File> availableDataFiles = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (isDataFileNameCorrect(file.getName())) {
                    availableDataFiles.add(file);
                }
            }
        }
        return availableDataFiles;
    }

    public boolean isDataFileNameCorrect(String fileName) {
        return isFileExtensionIsCorrect(fileName) && !isNameDangerous(fileName);
    }

    /**
     * A name is treated as dangerous when TempFilesChecker sees it as a temp file or BackupCreator
     * says it can be a backup file.
     */
    public boolean isNameDangerous(String fileName) {
        BackupCreator backupCreator = new BackupCreator(context);
        return TempFilesChecker.isTmpFile(fileName) || backupCreator.canBeBackupFile(fileName);
    }
}
