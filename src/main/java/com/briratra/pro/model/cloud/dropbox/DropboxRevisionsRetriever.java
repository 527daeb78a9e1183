/*
 * Fetches the revision dates of the remote file in the background behind a cancellable spinner and
 * passes them to a listener on success. doOperation stores the list in a field that
 * onSuccessExecution reads later, so the listener runs only after a list was returned. A Dropbox
 * error gives null and so UnknownError. Entries whose date cannot be parsed are dropped instead of
 * failing the whole list.
 */
package com.briratra.pro.model.cloud.dropbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.CloudAsyncOperationWithNotifications;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.pro.model.cloud.revisions.IRevisionsProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DropboxRevisionsRetriever extends CloudAsyncOperationWithNotifications {
	
	private final IRevisionsListRetrievedListener revisionsListener;
	protected DropboxAPI<?> api;
	private List<Date> revisions;
	
	/**
	 * Always non-silent; the list starts as null until doOperation fills it.
	 */
	protected DropboxRevisionsRetriever(Context context, Completer completer, DropboxAPI<?> api, IRevisionsListRetrievedListener revisionsListener) {
		super(context, completer, false);
		this.api = api;
		this.revisionsListener = revisionsListener;
		this.revisions = null;
	}
	
	@Override
	protected ProgressDialog initDialog() {
		// Uses a spinner because the listing publishes no byte progress; the Cancel button uses
		// the base class's click listener.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getResources().getString(getDialogMessageId()));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setButton(Dialog.BUTTON_NEGATIVE, context.getResources().getString(android.R.string.cancel), getProgressDialogClickListener());
		return dialog;
	}
	
	@Override
	protected Completer.Status doOperation() {
		revisions = getAvailableRevisions();
		// An empty list still counts as Success; only a null list, from a Dropbox error, fails.
		return revisions != null ? Completer.Status.Success : Completer.Status.UnknownError;
	}

	@Override
	protected int getDialogMessageId() {
		return R.string.cloud_archive_receiving;
	}

	@Override
	protected int getSuccessMessageId() {
		return R.string.cloud_archive;
	}
	
	@Override
	protected void onSuccessExecution() {
		revisionsListener.processRevisionsList(revisions);
	}

	@Override
	protected void cancelOperationDetails() {
		// Require no additional implementation. Operation has no open files, streams, etc
	}

    /**
     * Keeps dates in the order the server returns them, requesting up to MaximumRevisionsCount
     * entries.
     */
    public List<Date> getAvailableRevisions() {
        try {
            List<DropboxAPI.Entry> revs = api.revisions("/" + getRemoteFileName(), IRevisionsProvider.MaximumRevisionsCount);

            List<Date> list = new ArrayList<Date>();
            Date date;
            for(DropboxAPI.Entry revision : revs) {
            	date = DropboxDateParser.getDate(revision);
            	if(date != null)
            		list.add(date);
            }
            return list;

        } catch (DropboxException e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
