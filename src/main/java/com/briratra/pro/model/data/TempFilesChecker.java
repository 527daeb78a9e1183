package com.briratra.pro.model.data;

import com.briratra.pro.model.cloud.dropbox.DropboxDateParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Класс для проверки и удаления временных файлов
 * */
public class TempFilesChecker {
    /**
     * Returns the non-temporary files in input order and deletes the temporary ones from disk. A
     * failed delete is ignored, and that file is still left out of the result.
     */
    public List<File> removeTmpArchiveFiles(List<File> dirContent) {
          List<File> actualFiles = new ArrayList<>();
          for(File f : dirContent) {
              String fileName = f.getName();
              boolean isTmp = isTmpFile(fileName);
              if (!isTmp) {
                  actualFiles.add(f);
              }
              else {
                  f.delete();
              }
          }
        return actualFiles;
    }

    /**
     * Проверяет, является ли файл временным: архивной копией с датой в имени или временным файлом синхронизации.
     */
    public static boolean isTmpFile(String filePath) {
        // Expects a bare file name, which is what removeTmpArchiveFiles passes. The sync-file
        // check compares the whole string, so a leading folder never matches.
        boolean isTmpFile = isFileTmpArchiveFile(filePath) || isUpdateTmpFile(filePath);
        return isTmpFile;
    }

    private static boolean isFileTmpArchiveFile(String filePath) {
        // Every ".xlsx" in the name is removed, and the rest must parse as a date.
        filePath = filePath.replace(".xlsx", "");
        Date date = DropboxDateParser.getDate(filePath);
        boolean isNameProperDate = date != null;
        return isNameProperDate;
    }

    private static boolean isUpdateTmpFile(String fileName) {
        // These are the names of TmpFileManager.TmpPath and TmpPathCloud, compared here without
        // regard to case.
        boolean isUpdateTmpFile = fileName.equalsIgnoreCase("galdatia.tmp") || fileName.equalsIgnoreCase("galdatia.cloud.tmp");
        return isUpdateTmpFile;
    }
}
