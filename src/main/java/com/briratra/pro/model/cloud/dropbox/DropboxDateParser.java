/*
 * Converts between Date values and the timestamp text Dropbox entries carry in their modified
 * field. The pattern holds weekday, day, month, year, time to whole seconds and a zone offset.
 */
package com.briratra.pro.model.cloud.dropbox;

import com.dropbox.client2.DropboxAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DropboxDateParser {

    public static Date getDate(DropboxAPI.Entry remoteFile) {
        return getDate(remoteFile.modified);
    }

    /**
     * Returns null when the text doesn't match the pattern; the ParseException is only printed.
     */
    public static Date getDate(String date) {
        SimpleDateFormat format = getDateFormat();
        Date parsedDate = null;
        try {
            parsedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }

    public static String getDateStr(Date date) {
        SimpleDateFormat dateFormat = getDateFormat();
        return dateFormat.format(date);
    }

    /**
     * Builds a new formatter on every call, so no SimpleDateFormat instance is shared between
     * calls. The US locale keeps day and month names in English whatever the device language.
     */
    private static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    }
}
