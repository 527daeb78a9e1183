/*
 * Appends timestamped lines to a log file, but only while ApplicationInfo.needLogToFile() is true.
 * Each line holds the time and the calling class, method and line number, plus an optional
 * message. The file is located through GaldatiaStringConstants and created on first use. Every
 * call opens, writes and closes the file in append mode.
 */
package com.briratra.pro.model.utils;

import com.briratra.pro.model.data.xlsx.GaldatiaStringConstants;
import com.briratra.pro.model.settings.ApplicationInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {
    /**
     * "hh" is a 12-hour hour with no AM/PM marker, so 13:05 and 01:05 print the same.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss.SSS", Locale.getDefault());
    private static final String LogFileName = "mofixlog.log";

    public static void logCall() {
        if (ApplicationInfo.needLogToFile()) {
            Date currentDate = new Date();
            String resultingMessage = dateFormat.format(currentDate) + "| " + getCallingMethodInfo();
            File logFile = getLogFile();
            appendLine(logFile, resultingMessage);
        }
    }

    public static void logMessage(String message) {
        if (ApplicationInfo.needLogToFile()) {
            Date currentDate = new Date();
            String resultingMessage = dateFormat.format(currentDate) + "| " + getCallingMethodInfo() + "| " + message;
            File logFile = getLogFile();
            appendLine(logFile, resultingMessage);
        }
    }

    /**
     * Returns null only when createNewFile reports failure; after an IOException the File is still
     * returned and appendLine's own catch handles the failed open.
     */
    private static File getLogFile() {
        File file = new File(GaldatiaStringConstants.getFilePathInGaldatiaFolder(LogFileName));
        try {
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    file = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private static String getCallingMethodInfo() {
        // Depth 4 assumes exactly one logging frame (logCall or logMessage) sits between this
        // method and the real caller; calling it through another helper would report the wrong
        // frame.
        StackTraceElement traceElement = Thread.currentThread().getStackTrace()[4];
        return traceElement.getClassName() + "." + traceElement.getMethodName() + " at " + traceElement.getLineNumber();
    }

    private static void appendLine(File file, String message) {
        if (file != null) {
            try {
                // String literals are interned, so every append in the process locks the same
                // object and lines do not interleave.
                synchronized (LogFileName) {
                    // The true flag opens in append mode, keeping earlier lines.
                    FileOutputStream fileStream = new FileOutputStream(file, true);
                    OutputStreamWriter osw = new OutputStreamWriter(fileStream);
                    Writer w = new BufferedWriter(osw);
                    w.write(message + "\r\n");
                    // Closing flushes the buffered writer; without it the line could be lost.
                    w.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
