/*
 * Connects the app to Yandex Disk through a browser sign-in and keeps the resulting OAuth token in
 * private shared preferences. connectInternal launches the sign-in page. The redirect that reaches
 * updateOnNewIntent stores the token, announces the connection and resumes the queued operations.
 * Every uploader, downloader and updater gets the same credentials object, which reads the token
 * from preferences on each request, so removing the token in disconnectInternal affects the next
 * call. The revision calls throw, matching areRevisionsAvailable returning false.
 */
package com.briratra.pro.model.cloud.yandex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.briratra.pro.model.cloud.CloudAsyncOperation;
import com.briratra.pro.model.cloud.CloudGateway;
import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.cloud.ICloudConnectionListener;
import com.briratra.pro.model.cloud.revisions.IRevisionDownloadListener;
import com.briratra.pro.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.yandex.disk.rest.Credentials;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Yandex Disk gateway. Connected while an OAuth token is stored. Sign-in opens the Yandex OAuth
 * page (implicit grant); the redirect back to the app carries the token in its data
 * ("...#access_token=TOKEN&token_type=bearer&expires_in=...") and reaches updateOnNewIntent.
 * Revisions are not supported.
 */
public class YandexDiskGateway extends CloudGateway {
    private static final String YANDEX_CLIENT_ID = "YOUR_YANDEX_CLIENT_ID";
    private static final String YANDEX_AUTH_URL =
            "https://oauth.yandex.ru/authorize?response_type=token&client_id=" + YANDEX_CLIENT_ID;
    /**
     * The lazy group stops at the first & or at the end. For example,
     * "...#access_token=abc&token_type=bearer" gives group 1 "abc", and a token at the very end of
     * the data is taken whole.
     */
    private static final Pattern TokenPattern = Pattern.compile("access_token=(.*?)(&|$)");

    /**
     * Preference file and key that hold the token; isConnected, the credentials and
     * disconnectInternal all go through this one key.
     */
    private static final String YANDEX_ACCOUNT_PREFS_NAME = "yandex_disk_prefs";
    private static final String YANDEX_TOKEN_NAME = "ACCESS_TOKEN";

    private final Context context;
    /**
     * Reads the stored token on each request, so operations queued before sign-in run with the
     * token that sign-in stores.
     */
    private final Credentials credentials = new StoredTokenCredentials();

    public YandexDiskGateway(Context context, ICloudConnectionListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected void connectInternal() {
        // Opens the sign-in page in whatever app handles ACTION_VIEW. The result comes back later
        // through updateOnNewIntent, not from this call.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YANDEX_AUTH_URL));
        // The context may be the application's, which needs a new task to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a browser the sign-in simply does not start; the listener is not told here.
            Log.w("YandexDiskGateway", "no browser for sign-in: " + e.getMessage());
        }
    }

    @Override
    protected void disconnectInternal() {
        // Removing the token alone disconnects, since isConnected and the credentials both read
        // it. commit writes before returning.
        getPreferences().edit().remove(YANDEX_TOKEN_NAME).commit();
    }

    @Override
    public boolean isConnected() {
        // Reads preferences on each call. Any stored token counts as connected; no request is made
        // to the server.
        return credentials.getToken() != null;
    }

    @Override
    public CloudType getType() {
        return CloudType.YandexDisk;
    }

    /**
     * Takes the token from the sign-in redirect. Intents without one are ignored.
     */
    @Override
    public void updateOnNewIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null)
            return;
        Matcher matcher = TokenPattern.matcher(data.toString());
        // An empty match such as "access_token=&..." is ignored, so an empty token is never
        // stored.
        if (matcher.find() && matcher.group(1).length() != 0) {
            // commit writes synchronously, so the token is saved before the connection is announced.
            getPreferences().edit().putString(YANDEX_TOKEN_NAME, matcher.group(1)).commit();
            notifyAboutConnection();
            // Runs only after the token is saved, so the queued operation finds it through the
            // credentials.
            executeNextOperationFromFromQueue();
        }
    }

    @Override
    protected CloudAsyncOperation createUploader(Completer completer, boolean isSilent) {
        // Each operation gets the shared credentials object rather than a token string, so it sees
        // a later sign-in or sign-out.
        return new YandexUploader(credentials, context, completer, isSilent);
    }

    @Override
    protected CloudAsyncOperation createDownloader(Completer completer, boolean isSilent) {
        return new YandexDownloader(credentials, context, completer, isSilent);
    }

    @Override
    protected CloudAsyncOperation createUpdater(Completer completer) {
        return new YandexUpdater(credentials, context, completer);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(YANDEX_ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean areRevisionsAvailable() {
        return false;
    }

    @Override
    public void getAvailableRevisions(IRevisionsListRetrievedListener listener) {
        // These three revision calls always throw. Callers must check areRevisionsAvailable, which
        // is false here.
        throw new RuntimeException("Revisions control not implemented in Yandex Disk");
    }

    @Override
    public void restoreRevision(Date revision, Completer completer) {
        throw new RuntimeException("Revisions control not implemented in Yandex Disk");
    }

    @Override
    public void showRevision(Date revision, IRevisionDownloadListener downloadListener) {
        throw new RuntimeException("Revisions control not implemented in Yandex Disk");
    }

    /**
     * An inner class, so that it can reach getPreferences. The token given to the base constructor
     * is not read by getToken, which is overridden.
     */
    private class StoredTokenCredentials extends Credentials {
        StoredTokenCredentials() {
            super("", null);
        }

        @Override
        public String getToken() {
            // Null when no token is stored; this is how isConnected recognises the signed-out
            // state.
            return getPreferences().getString(YANDEX_TOKEN_NAME, null);
        }
    }
}
