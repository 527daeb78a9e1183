/*
 * Orders files newest first by repeated selection: each pass takes the most recently modified file
 * that is left and moves it to the result.
 */
package com.briratra.pro.model.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupFilesSorter {
    public BackupFilesSorter() {
    }

    /**
     * The caller's list is emptied as a side effect, because each chosen file is removed from it
     * until it is empty.
     */
    public List<File> sortFilesByDate(List<File> backupFiles) {
        List<File> sortedList = new ArrayList<>(backupFiles.size());
        while (backupFiles.size() > 0) {
            File latestFile = getLatestFile(backupFiles);
            sortedList.add(latestFile);
            backupFiles.remove(latestFile);
        }
        return sortedList;
    }

    /**
     * The search starts at 0 and compares with >=, so a file whose lastModified is 0 is still
     * picked, and among equal timestamps the later one in the list wins.
     */
    private File getLatestFile(List<File> backupFiles) {
        long latestFileDate = 0;
        File latestFile = null;
        for (File backupFile : backupFiles) {
            if (backupFile.lastModified() >= latestFileDate) {
                latestFileDate = backupFile.lastModified();
                latestFile = backupFile;
            }
        }
        return latestFile;
    }
}
