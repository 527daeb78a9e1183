/*
 * Dropbox backend of the cloud gateway. It builds an app-folder auth session, restoring a stored
 * token pair from shared preferences when both halves exist. It then passes the same API object to
 * every uploader, downloader, updater and revision operation it creates. Linking takes two steps:
 * connectInternal starts authentication, and updateOnResume later finishes it, stores the tokens
 * and notifies listeners. Disconnecting unlinks the session and wipes the preferences file. Only
 * one revision-list retrieval can run at a time.
 */
package com.briratra.pro.model.cloud.dropbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.TokenPair;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.cloud.CloudAsyncOperation;
import com.briratra.pro.model.cloud.CloudGateway;
import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.cloud.ICloudConnectionListener;
import com.briratra.pro.model.cloud.revisions.IRevisionDownloadListener;
import com.briratra.pro.model.cloud.revisions.IRevisionsListRetrievedListener;

import java.util.Date;

public class DropboxGateway extends CloudGateway {

    private static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    /**
     * The key and secret share this one preferences file, and clearDropboxKeys clears the whole
     * file, not just these two entries.
     */
    private static final String DROPBOX_ACCOUNT_PREFS_NAME = "prefs";
    private static final String DROPBOX_ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String DROPBOX_ACCESS_SECRET_NAME = "ACCESS_SECRET";
    /**
     * APP_FOLDER restricts the session to the app's own folder, so remote paths such as "/" plus
     * the file name are relative to it.
     */
    private static final Session.AccessType DROPBOX_ACCESS_TYPE = Session.AccessType.APP_FOLDER;

    private Context context;
    private DropboxAPI<AndroidAuthSession> dropboxApi;

    /**
     * True while a revision-list retrieval is running; that operation's completer resets it.
     */
    private boolean isRevisionsTaskLaunched;
       
     public DropboxGateway(Context context, ICloudConnectionListener listener) {
    	super(listener);
        this.context = context;

        // The session is built before the API object so that a previously stored token pair leaves
        // the gateway linked at once.
        AndroidAuthSession session = buildDropboxSession();
        dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
        isRevisionsTaskLaunched = false;
    }

    @Override
    protected void connectInternal() {
    	// Only starts authentication; updateOnResume picks up the result when the activity comes
    	// back.
    	dropboxApi.getSession().startAuthentication(context);
    }

    @Override
    protected void disconnectInternal() {
    	// Unlinks first and then clears the stored keys, so that the next session build cannot
    	// restore the old token.
    	dropboxApi.getSession().unlink();
        clearDropboxKeys();
    }

	@Override
	public boolean isConnected() {
		return dropboxApi.getSession().isLinked();
	}

	@Override
	public CloudType getType() {
		return CloudType.Dropbox;
	}

	@Override
	public void updateOnResume() throws GaldatiaException {
		AndroidAuthSession session = dropboxApi.getSession();

        // Finishing authentication runs only after a successful authentication; ordinary resumes
        // go straight to the base class.
        if (session.authenticationSuccessful()) {
            try {
                session.finishAuthentication();
                TokenPair tokens = session.getAccessTokenPair();
                // Persisting the pair lets buildDropboxSession restore the link on the next start.
                storeDropboxKeys(tokens.key, tokens.secret);
                notifyAboutConnection();
            } catch (IllegalStateException e) {
            	// An IllegalStateException from finishing authentication reaches the caller as a
            	// GaldatiaException.
            	throw new GaldatiaException("Dropbox authorization error");
            }
        }

		// Runs after authentication is finished, so the base resume logic sees an already-linked
		// session.
		super.updateOnResume();
	}

	@Override
	protected CloudAsyncOperation createUploader(Completer completer,
			boolean isSilent) {
		return new DropboxUploader(context, dropboxApi, completer, isSilent);
	}

	@Override
	protected CloudAsyncOperation createDownloader(Completer completer,
			boolean isSilent) {
		return new DropboxDownloader(context, dropboxApi, completer, isSilent);
	}

	@Override
	protected CloudAsyncOperation createUpdater(Completer completer) {
		return new DropboxUpdater(context, dropboxApi, completer);
	}
	
	/**
	 * Dropbox authentication needs no activity-result or new-intent handling, so both hooks are
	 * empty.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode) {
	}
	
	@Override
	public void updateOnNewIntent(Intent intent) {
	}

    /**
     * Returns key and secret as a two-element array. If either one is missing it returns null, so
     * a half-stored pair is treated as not linked.
     */
    private String[] getDropboxKeys() {
        String[] ret = null;
        SharedPreferences prefs = context.getSharedPreferences(DROPBOX_ACCOUNT_PREFS_NAME, 0);
        String key = prefs.getString(DROPBOX_ACCESS_KEY_NAME, null);
        String secret = prefs.getString(DROPBOX_ACCESS_SECRET_NAME, null);
        if (key != null && secret != null) {
            ret = new String[2];
            ret[0] = key;
            ret[1] = secret;
        }

        return ret;
    }

    private void storeDropboxKeys(String key, String secret) {
        SharedPreferences prefs = context.getSharedPreferences(DROPBOX_ACCOUNT_PREFS_NAME, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(DROPBOX_ACCESS_KEY_NAME, key);
        edit.putString(DROPBOX_ACCESS_SECRET_NAME, secret);
        // commit writes synchronously, so the keys are on disk before notifyAboutConnection runs.
        edit.commit();
    }

    private void clearDropboxKeys() {
        SharedPreferences prefs = context.getSharedPreferences(DROPBOX_ACCOUNT_PREFS_NAME, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    private AndroidAuthSession buildDropboxSession() {
        AppKeyPair appKeyPair = new AppKeyPair(DROPBOX_APP_KEY, DROPBOX_APP_SECRET);
        AndroidAuthSession session;

        String[] stored = getDropboxKeys();
        if (stored != null) {
            AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
            session = new AndroidAuthSession(appKeyPair, DROPBOX_ACCESS_TYPE, accessToken);
        } else {
            session = new AndroidAuthSession(appKeyPair, DROPBOX_ACCESS_TYPE);
        }

        return session;
    }

	@Override
	public void getAvailableRevisions(IRevisionsListRetrievedListener listener) {
		// A second request while one is running is dropped, and that request's listener is never
		// called.
		if(isRevisionsTaskLaunched)
			return;
		// Clears the flag whatever the status, so a failed retrieval doesn't block later requests.
		Completer completer = new Completer() {
			@Override
			public void didFinish(Completer.Status result) {
				isRevisionsTaskLaunched = false;
			}
		};
		// Set before execution, so any request made while this one runs is refused.
		isRevisionsTaskLaunched = true;
		CloudAsyncOperation operation = new DropboxRevisionsRetriever(context, completer, dropboxApi, listener);
		executeOperation(operation);
	}
	
	@Override
	public void restoreRevision(Date revision, Completer completer) {
		// Restoring downloads the chosen revision over the original file; showRevision saves it to
		// a separate file instead.
		CloudAsyncOperation restoreRevision = new DropboxRevisionDownloader(context, dropboxApi, completer, revision);
		executeOperation(restoreRevision);
	}

	@Override
	public boolean areRevisionsAvailable() {
		// Dropbox keeps file revisions, so this always reports true.
		return true;
	}

	@Override
	public void showRevision(Date revision, IRevisionDownloadListener downloadListener) {
		CloudAsyncOperation viewer = new DropboxRevisionViewer(context, dropboxApi, revision, downloadListener);
		executeOperation(viewer);
	}
}
