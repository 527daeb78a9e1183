/*
 * Adds nothing to DropboxRevisionDownloader; it only passes the context, API, completer and
 * revision date through.
 */
package com.briratra.pro.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.briratra.pro.model.cloud.Completer;

import java.util.Date;

public class RevisionsViewer extends DropboxRevisionDownloader {

    public RevisionsViewer(Context context, DropboxAPI<?> api, Completer completer, Date revisionDate) {
        super(context, api, completer, revisionDate);
    }
}
