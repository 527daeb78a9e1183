/* Stand-in for the Dropbox Core SDK v1 class AndroidAuthSession: sign-in links at once, no browser or server involved. */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this(appKeyPair, accessType, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
        this.accessTokenPair = accessTokenPair;
    }

    /** Links the session immediately with a locally made token pair. */
    public synchronized void startAuthentication(Context context) {
        // The SDK opens the Dropbox app or a browser and gets a token only after the user
        // approves; here a pair is made at once, and a session that already has one keeps it.
        if (accessTokenPair == null)
            accessTokenPair = new AccessTokenPair("stub-" + appKeyPair.key + "-" + System.currentTimeMillis(),
                    "stub-secret-" + accessType.name().toLowerCase());
    }

    /** True once the session is linked. */
    public synchronized boolean authenticationSuccessful() {
        return accessTokenPair != null;
    }

    /** Throws IllegalStateException when the session was never linked. */
    public synchronized void finishAuthentication() {
        if (accessTokenPair == null)
            throw new IllegalStateException("Dropbox authentication was not started or did not succeed");
    }

    public synchronized AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    @Override
    public synchronized boolean isLinked() {
        return accessTokenPair != null;
    }

    @Override
    public synchronized void unlink() {
        accessTokenPair = null;
    }
}
