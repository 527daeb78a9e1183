/*
 * Splits a directory listing into files to keep and temporary files to delete. A name counts as
 * temporary in two cases. In the first, DropboxDateParser finds a date in it once ".xlsx" is
 * removed. In the second, it equals one of TmpFileManager's two fixed names, ignoring case.
 */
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
     * Returns only the kept files, in their original order. Every temporary file is deleted as a
     * side effect.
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
                  // The result of delete is ignored, so a file that could not be removed still
                  // stays out of the returned list.
                  f.delete();
              }
          }
        return actualFiles;
    }

    /**
     * Проверяет, является ли файл временным: архивной копией с датой в имени или временным файлом синхронизации.
     */
    public static boolean isTmpFile(String fileName) {
        return isFileTmpArchiveFile(fileName) || isUpdateTmpFile(fileName);
    }

    private static boolean isFileTmpArchiveFile(String fileName) {
        // replace removes every ".xlsx" in the name, not only a trailing one.
        fileName = fileName.replace(".xlsx", "");
        Date date = DropboxDateParser.getDate(fileName);
        return date != null;
    }

    private static boolean isUpdateTmpFile(String fileName) {
        return fileName.equalsIgnoreCase(TmpFileManager.TmpPath) || fileName.equalsIgnoreCase(TmpFileManager.TmpPathCloud);
    }
}
