/*
 * Asks the system to open an xlsx data file in another app, using a view intent with a file URI.
 */
package com.briratra.pro.view.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.briratra.pro.flurry.FlurryManager;

import java.io.File;

public class FileViewer {

    @SuppressWarnings("UnusedDeclaration")
    public static void openDataFileWithExternalProgram(String path, Context context) throws ActivityNotFoundException {
        final String extension = "xlsx";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // If the platform has no MIME mapping for xlsx, the wildcard type is used so any viewer
        // can be offered.
        if (mimeType == null) {
            mimeType = "*/*";
        }

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);

        final File file = new File(path);
        final Uri uri = Uri.fromFile(file);

        intent.setDataAndType(uri, mimeType);

        // The event is logged before startActivity, so it is recorded even when no app handles the
        // intent and ActivityNotFoundException reaches the caller.
        FlurryManager.logEvent("xlsxOpen start");
        context.startActivity(intent);
    }
}
