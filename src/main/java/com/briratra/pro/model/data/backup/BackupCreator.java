/*
 * Copies the app's data file into timestamped backup files in a storage folder, and copies a
 * chosen backup back over the data file. Backups are found by listing that folder and keeping
 * names made of the data file prefix, a date stamp that CalendarSerializer accepts, and the data
 * file extension. The list then passes through TempFilesChecker and is sorted by
 * BackupFilesSorter. makeBackup() writes a new backup and then deletes every backup past the first
 * ten in that sorted list, while restoreFromBackup() without an argument restores the first entry.
 */
package com.briratra.pro.model.data.backup;

import android.content.Context;

import com.briratra.pro.model.data.TempFilesChecker;
import com.briratra.pro.model.data.xlsx.GaldatiaStringConstants;
import com.briratra.pro.model.settings.BackupFilesSorter;
import com.briratra.pro.model.settings.CalendarSerializer;
import com.briratra.pro.model.settings.DataFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BackupCreator {
    /**
     * Context handed to every DataFileManager this class creates.
     */
    private final Context context;

    public BackupCreator(Context context) {
        this.context = context;
    }

    /**
     * Restores from the first backup of the sorted list; with no backups it throws
     * IllegalStateException instead of touching the data file.
     */
    public void restoreFromBackup() throws IOException {
        File backup = getLastBackupFile();

        if (backup == null)
            throw new IllegalStateException("restoreFromBackup: no backup files");

        restoreFromBackup(backup);
    }

    /**
     * Overwrites the current data file with the chosen one; an IOException from the copy is
     * printed and passed to the caller.
     */
    public void restoreFromBackup(File chosenFile) throws IOException {
        File currentFile = getCurrentFile();

        try {
            copyFile(chosenFile, currentFile);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Pruning runs after the copy; a backup whose copy failed is deleted first, so it takes no
     * older backup's place.
     */
    public void makeBackup() {
        File currentFile = getCurrentFile();

        // getFileForBackup() builds prefix, current timestamp and extension, so the new file
        // matches the pattern that isBackupFile() checks and is counted when pruning.
        File backup = getFileForBackup();

        try {
            copyFile(currentFile, backup);
        } catch (IOException e) {
            e.printStackTrace();
            backup.delete();
        }

        removeRedundantFiles();
    }

    // Keeps only the newest backups; the list is sorted newest first
    private void removeRedundantFiles() {
        List<File> files = getAvailableBackupFiles();

        final int maximumFilesCount = 10;

        // With 13 backups, indexes 10, 11 and 12 are deleted and the first ten stay; with ten or
        // fewer nothing is deleted.
        if (files.size() > maximumFilesCount)
            for (int i = maximumFilesCount; i < files.size(); ++i)
                files.get(i).delete();
    }

    /**
     * FileOutputStream creates or truncates dest before the transfer. The source channel is
     * assigned before dest is opened, so if opening dest fails, the finally block still closes the
     * source channel.
     */
    private static void copyFile(File source, File dest) throws IOException {
        FileChannel in = null, out = null;
        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(dest).getChannel();

            out.transferFrom(in, 0, in.size());
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }

    private File getFileForBackup() {
        DataFileManager fileManager = new DataFileManager(context);
        String dateTime = getCurrentDateTime();
        // The name is prefix, then the serialized current time, then the extension: the same three
        // parts that isBackupFile() splits apart.
        String fileName = fileManager.getDataFileNameBegin() + dateTime + fileManager.getDataFileExtension();
        File path =  new File(getStoragePath());
        File backupFile = new File(path, fileName);

        // Deleting first means a leftover file with the same name is replaced by a new empty one.
        backupFile.delete();

        try {
            backupFile.createNewFile();
        } catch (IOException e) {
            // TODO something when unable to create file
            e.printStackTrace();
        }

        return backupFile;
    }

    private File getLastBackupFile() {
        List<File> backupFiles = getAvailableBackupFiles();

        // Returns the first entry of the sorted list, or null when there are no backups.
        return backupFiles.size() == 0 ? null : backupFiles.get(0);
    }

    public List<File> getAvailableBackupFiles() {
        File exportDir = new File(getStoragePath());

        List<File> list;

        // listFiles() returns null when the folder doesn't exist or can't be read;
        // noBackupDirectoryExists() maps that case to an empty list.
        File[] files = exportDir.listFiles();

        if (noBackupDirectoryExists(files)) {
            list = emptyFilesList();
        } else {
            list = createList(files);

            BackupFilesSorter sorter = new BackupFilesSorter();

            // Restore and pruning both rely on the order of this sorted list.
            list = sorter.sortFilesByDate(list);
        }

        return list;
    }

    private List<File> createList(File[] files) {
        List<File> result = new ArrayList<>(files.length);

        for (File file : files)
            if (isBackupFile(file))
                result.add(file);

        // Files that pass the name check are then run through TempFilesChecker, whose returned
        // list becomes the result.
        return deleteTmpFiles(result);
    }

    public boolean isBackupFile(File file) {
        String fileShortName = file.getName();
        return isBackupFile(fileShortName);
    }

    public boolean isBackupFile(String fileShortName) {
        boolean result = false;
        DataFileManager dataFileManager = new DataFileManager(context);
        String fileNameBegin = dataFileManager.getDataFileNameBegin();
        String dataFileExtension = dataFileManager.getDataFileExtension();
        // Because startsWith holds, indexOf(fileNameBegin) is 0, so the date starts right after
        // the prefix and ends at the first occurrence of the extension.
        if(fileShortName.startsWith(fileNameBegin) && fileShortName.endsWith(dataFileExtension)) {
            int expectedDateBegin = fileShortName.indexOf(fileNameBegin)+fileNameBegin.length();
            int expectedDateEnd = fileShortName.indexOf(dataFileExtension);
            // When prefix and extension overlap, begin exceeds end and the name is rejected, so
            // substring() never throws. For example, prefix "ab" and extension "bc" on "abc" give
            // begin 2 and end 1.
            if(expectedDateBegin <= expectedDateEnd) {
                String expectedDate = fileShortName.substring(expectedDateBegin, expectedDateEnd);
                result = CalendarSerializer.isDate(expectedDate);
            }
        }
        return result;
    }

    // Checks whether the name ends with a date stamp followed by the data file extension
    public boolean canBeBackupFile(String fileShortName) {
        boolean result = false;
        // Names shorter than 20 characters (5 for the extension, 15 for the stamp) are rejected
        // without parsing. For a 26-character name, the last 5 are dropped and characters 6 to 20
        // are checked, with no prefix required, unlike isBackupFile().
        if(fileShortName.length() >= ".xlsm".length()+ "yyyyMMdd_HHmmss".length()) {
            String fileNameWithoutExtension = fileShortName.substring(0, fileShortName.length()-".xlsm".length());
            String date = fileNameWithoutExtension.substring(fileNameWithoutExtension.length() - "yyyyMMdd_HHmmss".length());
            result = CalendarSerializer.isDate(date);
        }
        return result;
    }

    private List<File> deleteTmpFiles(List<File> files) {
        TempFilesChecker cleaner = new TempFilesChecker();

        return cleaner.removeTmpArchiveFiles(files);
    }

    private boolean noBackupDirectoryExists(File[] files) {
        return files == null;
    }

    private ArrayList<File> emptyFilesList() {
        return new ArrayList<>();
    }

    /**
     * Folder used both for listing and for new backups; it is also shown to the user when no
     * backups are found.
     */
    public String getStoragePath() {
        return GaldatiaStringConstants.getGaldatiaFolder();
    }

    /**
     * The data file that backups are copied from and that restores overwrite.
     */
    private File getCurrentFile() {
        DataFileManager dataFileManager = new DataFileManager(context);

        return dataFileManager.getDataFile();
    }

    /**
     * The timestamp text comes from CalendarSerializer, the same class that isBackupFile() uses to
     * recognise it.
     */
    private String getCurrentDateTime() {
        return CalendarSerializer.serialize(Calendar.getInstance());
    }
}
