/*
 * Silent two-way sync that chooses a direction on each run. With no remote file it uploads, and if
 * the remote date equals the stored date it does nothing. Otherwise it downloads when local
 * history is empty or the remote copy is newer, and uploads when the local file is newer.
 * Downloads go to the cloud temp file and replace the original only on success. Either direction
 * then saves the remote update time, and wasUploaded picks the success message.
 */
package com.briratra.pro.model.cloud.dropbox;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.data.TmpFileManager;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.model.settings.ApplicationInfo;

public class DropboxUpdater extends DropboxUploader {

	private boolean wasUploaded = false;

	protected DropboxUpdater(Context context, DropboxAPI<?> api, Completer completer) {
		super(context, api, completer, true);
	}

	@Override
	protected Completer.Status doOperation() {
		DropboxAPI.Entry remoteFile = null;
		try {
			remoteFile = getLastRevision();
		} catch (DropboxException e) {
			e.printStackTrace();
		}

		// A failed listing also leaves remoteFile null, so it takes the upload path.
		return remoteFile == null ? upload() : updateExisting(remoteFile);
	}

	private Completer.Status updateExisting(DropboxAPI.Entry remoteFile) {
		log("updateExisting");

		// An unchanged remote date means neither side needs a transfer.
		if (isFileDateEquals(DropboxDateParser.getDate(remoteFile)))
			return Completer.Status.Success;

		HistoryService service = new HistoryService(context);
		if(service.tryToGetAllRecords().size() == 0) {
			return download(remoteFile);
		} else {
			return isLocalFileIsNewer(remoteFile) ? upload() : download(remoteFile);
		}
	}

	private Completer.Status download(DropboxAPI.Entry remoteFile) {
		log("download");
		wasUploaded = false;
		// Downloads into the cloud temp file, then, once that succeeded, copies it over the original.
		Completer.Status result = download(getTmpOStreamProvider(), remoteFile);
		if (result == Completer.Status.Success) {
			if (!TmpFileManager.copyCloudTmpToOriginal(context))
				return Completer.Status.LocalFileOperationError;
			saveRemoteFileUpdateTime(DropboxDateParser.getDate(remoteFile));
		}
		return result;
	}

	private Completer.Status upload() {
		log("upload");
		wasUploaded = true;
		Completer.Status result = upload(getTmpIStreamProvider());
		if (result == Completer.Status.Success) {
			try {
				// Reads the newest revision again after uploading, so the stored time is the
				// server's timestamp, not the local clock.
				saveRemoteFileUpdateTime(DropboxDateParser.getDate(getLastRevision()));
			} catch (DropboxException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onSuccessExecution() {
		log("successfully updated");
		// Removes the temp file before reloading, whichever direction ran.
		new TmpFileManager().deleteCloudTmpFile();
		reloadGaldatiaFile();
	}

	@Override
	protected void showResultMessages(Boolean result) {
		// Result messages appear only when debug messages are enabled, which keeps this background
		// sync quiet.
		if(ApplicationInfo.needToShowDebugMessages())
			super.showResultMessages(result);
	}

	@Override
	protected int getSuccessMessageId() {
		return wasUploaded?R.string.cloud_sync_completed_u : R.string.cloud_sync_completed_d;
	}

	private void log(String msg) {
		Log.d("DropboxUpdater", msg);
	}
}
