/*
 * Base class for Dropbox transfers: holds the shared API client and offers newest-revision lookup,
 * a date check against the local file, and a two-stage download. The download first buffers the
 * whole remote revision in memory, publishing progress every 200 ms. Only then does it copy the
 * buffer into whatever local stream the caller's provider opens. Subclasses choose the entry and
 * the provider.
 */
package com.briratra.pro.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.briratra.pro.model.cloud.CloudAsyncOperation;
import com.briratra.pro.model.cloud.CloudAsyncOperationWithNotifications;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public abstract class DropboxOperation extends CloudAsyncOperationWithNotifications {
	
	protected DropboxAPI<?> api;
	
	protected DropboxOperation(Context context, DropboxAPI<?> api, Completer completer, boolean isSilent) {
		super(context, completer, isSilent);
		this.api = api;
	}
	
	protected DropboxAPI.Entry getLastRevision() throws DropboxException {
		// Asks for at most three revisions and takes the first entry as the newest; an empty list
		// gives null.
		List<DropboxAPI.Entry> revs = api.revisions("/" + getRemoteFileName(), 3);
		return revs.size() < 1 ? null : revs.get(0);
	}
	
	protected boolean isLocalFileIsNewer (DropboxAPI.Entry remoteFile) {
		return isLocalFileIsNewer(DropboxDateParser.getDate(remoteFile));
	}
	
	protected Completer.Status download(CloudAsyncOperation.LocalOStreamProvider localOStreamProvider, DropboxAPI.Entry operationEntry) {
		Completer.Status status;

		// A zero-byte remote file counts as an error and is not copied, so it never overwrites
		// local data.
		if (operationEntry.bytes == 0) {
			status = Completer.Status.RemoteFileOperationError;
		} else {
			try {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				api.getFile(operationEntry.path, operationEntry.rev, outputStream, new ProgressListener() {
					@Override
					public long progressInterval() {
						return 200;
					}

					@Override
					public void onProgress(long bytes, long total) {
						publishProgress(bytes);
					}
				});
				outputStream.close();
				// The local stream opens only after the remote read has finished, so a failed
				// network read leaves the local file untouched.
				ByteArrayInputStream bais = new ByteArrayInputStream(outputStream.toByteArray());
				try {
					OutputStream localOutput = localOStreamProvider.getLocalStream();
					copyStreamWithProgressAndClose(bais, localOutput);

				} catch (IOException e) {
					e.printStackTrace();
					StreamUtils.close(bais);
					// Errors opening or writing the local stream map to LocalFileOperationError;
					// any other exception, including Dropbox errors from getFile, becomes
					// UnknownError.
					return Completer.Status.LocalFileOperationError;
				}
				status = Completer.Status.Success;

			} catch (Exception e) {
				status = Completer.Status.UnknownError;
			}
		}
		return status;
	}
}
