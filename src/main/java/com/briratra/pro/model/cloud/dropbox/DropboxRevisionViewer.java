/*
 * Only the output target of the revision restore changes here. The provider creates a fresh file
 * named from the revision date and records its absolute path. onSuccessExecution then passes that
 * path to the listener, which relies on the provider having run first.
 */
package com.briratra.pro.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.briratra.pro.model.cloud.CloudAsyncOperation;
import com.briratra.pro.model.cloud.revisions.IRevisionDownloadListener;
import com.briratra.pro.model.data.xlsx.GaldatiaStringConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Saves a revision to its own file in the Galdatia folder and gives the path to the listener instead
 * of replacing the original. It has no completer.
 */
public class DropboxRevisionViewer extends DropboxRevisionDownloader {
	
	private final IRevisionDownloadListener downloadListener;
	/**
	 * Set when the local stream opens; stays null if the operation ends before that point.
	 */
	private String resultPath;
	
	public DropboxRevisionViewer(Context context, DropboxAPI<?> api, Date revisionDate, IRevisionDownloadListener downloadListener) {
		super(context, api, null, revisionDate);
		this.downloadListener = downloadListener;
	}
	
	@Override
	protected CloudAsyncOperation.LocalOStreamProvider getRevisionsLocalOStreamProvider() {
		return new CloudAsyncOperation.LocalOStreamProvider() {
			
			@Override
			public OutputStream getLocalStream() throws IOException {
				File path = new File(GaldatiaStringConstants.getGaldatiaFolder());
		    	// Creates the folder if needed. An existing file with the same name is deleted and
		    	// recreated, so the copy starts from an empty file.
		    	path.mkdirs();
		    	File file = new File(path, getRevisionTmpFileName());
		    	if (file.exists())
		    		file.delete();
		    	file.createNewFile();
		    	resultPath = file.getAbsolutePath();
				return new FileOutputStream(file);
			}
			
			@Override
			public long getStreamSize() {
				// Reports zero, because no size is known for a file that is only now being
				// created.
				return 0;
			}
		};
	}

	@Override
	protected void onSuccessExecution() {
		downloadListener.onRevisionDownloaded(resultPath);
	}
}
