/*
 * Reloads the data file and refreshes widgets. Failures become a long toast and a false result
 * instead of an exception.
 */
package com.briratra.pro.view.utils;

import android.content.Context;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.IOException;

public class DataFileRefresher {

    public static boolean refresh(Context context) {
        try {
            DataFile.reloadFileAndUpdateWidgets(context);
            return true;
        }
        catch (IOException e) {
            // Only I/O failures also print a stack trace; a format error shows its own message.
            Toast.makeText(context, R.string.error_ioerror, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (XlsxException e) {
            Toast.makeText(context, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
