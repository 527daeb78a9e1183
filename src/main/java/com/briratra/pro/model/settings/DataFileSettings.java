/*
 * Keeps the current data file name in the default shared preferences and changes it in three ways:
 * renaming the file, adding a new file from the template, or switching to another name. Each
 * successful change goes through setDataFileName, which clears the additional field types and then
 * reloads the workbook through DataFile.reloadDataFile.
 */
package com.briratra.pro.model.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.GaldatiaStringConstants;
import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.File;
import java.io.IOException;

public class DataFileSettings extends SettingsBase {
    private static final String DataFileName = "data_file";
    public DataFileSettings(Context context) {
        super(context);
    }

    /**
     * Returns true only when the name is valid, no file of that name exists, and File.renameTo
     * succeeds. The stored name changes only after the rename, so a failed rename leaves the
     * settings on the old file.
     */
    public boolean renameCurrentFile(String newFileName) {
        boolean fileRenamed = false;
        if (isNameCorrect(newFileName)) {
            if (!isDataFileExists(newFileName)) {
                String dataFilePath = getDataFileFullPath();
                File currentDataFile = new File(dataFilePath);
                String newDataFileFullPath = GaldatiaStringConstants.getFilePathInGaldatiaFolder(newFileName);
                File newFile = new File(newDataFileFullPath);
                if (currentDataFile.renameTo(newFile)) {
                    setDataFileName(newFileName);
                    fileRenamed = true;
                }
            }
        }
        return fileRenamed;
    }

    /**
     * Invalid or already existing names are ignored without notice. On an IOException the trace is
     * printed and the current file stays selected.
     */
    public void addNewDataFile(String newFileName) {
        if (!isNameCorrect(newFileName))
            return;
        if (isDataFileExists(newFileName))
            return;
        DataFileManager fileManager = new DataFileManager(context);
        try {
            fileManager.copyFileFromAssets(newFileName);
            setDataFileName(newFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field types are cleared and the new name is stored before the reload, so the reload
     * reads the new name with no stale field types. A name equal to the current one, ignoring
     * case, is rejected, so choosing the current file again neither clears the types nor reloads.
     */
    public void setDataFileName(String dataFileName) {
        if (isNameCorrect(dataFileName)) {
            AdditionalFieldsInfoHolder additionalFieldsInfo = new AdditionalFieldsInfoHolder(context);
            additionalFieldsInfo.clearTypes();
            putString(DataFileName, dataFileName);
            /*
              reload data file
             */
            try {
                DataFile.reloadDataFile(context);
            } catch (NullPointerException | IOException | XlsxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With current name "data.xlsx": "Data.xlsx" is rejected as the same name and "x.xlsm" is
     * accepted. Here a bare ".xlsx" also passes, because the length test is >= rather than the >
     * used in DataFileManager.
     */
    public boolean isNameCorrect(String newFileName) {
        return (newFileName != null && newFileName.length() > 0 &&
                !getDataFileName().equalsIgnoreCase(newFileName)
                && newFileName.length() >= ".xlsx".length()
                && (newFileName.endsWith(".xlsx") ||
                newFileName.endsWith(".xlsm")));
    }

    public static boolean isDataFileExists(String newFileName) {
        String fileFullPath = GaldatiaStringConstants.getFilePathInGaldatiaFolder(newFileName);
        File file = new File(fileFullPath);
        return file.exists();
    }

    public String getDataFileFullPath() {
        return GaldatiaStringConstants.getFilePathInGaldatiaFolder(getDataFileName());
    }

    /**
     * If no name has been stored, GaldatiaStringConstants.FileName is returned.
     */
    public String getDataFileName() {
        return getString(DataFileName, GaldatiaStringConstants.FileName);
    }

    @Override
    protected SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
