/*
 * Replaces the local original with the newest remote revision and reloads it on success. When
 * local history records exist and the local file is newer, it skips the download and still reports
 * Success. A missing remote file, or a failed revision listing, gives RemoteFileNotFound.
 */
package com.briratra.pro.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.history.HistoryService;

public class DropboxDownloader extends DropboxOperation {


	public DropboxDownloader(Context context, DropboxAPI<?> api, Completer completer, boolean isSilent) {
		super(context, api, completer, isSilent);
	}

	@Override
	protected Completer.Status doOperation() {
		DropboxAPI.Entry operationEntry = null;
		try {
			operationEntry = getLastRevision();
		} catch (DropboxException e) {
			e.printStackTrace();
		}


		// A DropboxException leaves the entry null, so a network failure is reported the same way
		// as an absent file.
		if (operationEntry == null) {
			return Completer.Status.RemoteFileNotFound;
		}
		// Stores the remote size before the transfer, which is where progress is published.
		setFileSizeBeforeOperation(operationEntry.bytes);

		HistoryService service = new HistoryService(context);
		// With no history records the newer-file check is skipped, so an empty history always
		// takes the remote copy.
		if(service.tryToGetAllRecords().size() != 0) {
			if (isLocalFileIsNewer(operationEntry))
				return Completer.Status.Success;
		}

		return download(getOriginalLocalOStreamProvider(), operationEntry);
	}

	@Override
	protected void onSuccessExecution() {
		reloadGaldatiaFile();
	}

	@Override
	protected int getDialogMessageId() {
		return R.string.dropbox_sync_process_d;
	}

	@Override
	protected int getSuccessMessageId() {
		return R.string.cloud_sync_completed_d;
	}

	@Override
	protected void cancelOperationDetails() {

	}
}
