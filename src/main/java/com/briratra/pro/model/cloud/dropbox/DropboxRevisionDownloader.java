/*
 * Restores one chosen revision. It lists up to MaximumRevisionsCount revisions and picks the one
 * whose modified time equals the requested date. It then downloads that entry through an
 * overridable stream provider, which by default writes the original local file. Unlike its parent,
 * it never checks whether the local file is newer.
 */
package com.briratra.pro.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.CloudAsyncOperation;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.cloud.revisions.IRevisionsProvider;

import java.util.Date;
import java.util.List;

public class DropboxRevisionDownloader extends DropboxDownloader {

	private Date revisionDate;

	public DropboxRevisionDownloader(Context context, DropboxAPI<?> api, Completer completer, Date revisionDate) {
		// Restores always run non-silently, so the progress dialog and messages are shown.
		super(context, api, completer, false);
		this.revisionDate = revisionDate;
	}

	@Override
	protected Completer.Status doOperation() {
		DropboxAPI.Entry operationEntry = null;
		try {
			operationEntry = getRevisionByDate();
		} catch (DropboxException e) {
			e.printStackTrace();
		}

		if (operationEntry == null) {
			return Completer.Status.RemoteFileNotFound;
		}
		setFileSizeBeforeOperation(operationEntry.bytes);

		return download(getRevisionsLocalOStreamProvider(), operationEntry);
	}

	protected CloudAsyncOperation.LocalOStreamProvider getRevisionsLocalOStreamProvider() {
		return getOriginalLocalOStreamProvider();
	}

	protected DropboxAPI.Entry getRevisionByDate() throws DropboxException {
		// Returns null both for an empty listing and when no date matches; doOperation then
		// reports RemoteFileNotFound.
		List<DropboxAPI.Entry> revs = api.revisions("/" + getRemoteFileName(), IRevisionsProvider.MaximumRevisionsCount);
		if (revs.size() < 1)
			return null;
		for(DropboxAPI.Entry entry : revs) {
			Date revDate = DropboxDateParser.getDate(entry);
			// Compares exact millisecond values, and the first matching entry wins.
			if(revisionDate.getTime() == revDate.getTime()) {
				return entry;
			}
		}
		return null;
	}
	
	protected String getRevisionTmpFileName() {
		// Names the file after the formatted revision date plus ".xlsx", or returns null when no
		// date was given.
		return revisionDate == null ? null : DropboxDateParser.getDateStr(revisionDate) + ".xlsx";
	}
	
	@Override
	protected int getSuccessMessageId() {
		return R.string.cloud_revision_downloaded;
	}
}
