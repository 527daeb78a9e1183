/* Stand-in for the Google Play services class GoogleApiClient: connecting succeeds at once, locally. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Connects at once; like the real client, calls onConnected on every callback later, on the main
     * looper, never from within connect(). Does nothing when already connected.
     */
    public void connect() {
        synchronized (this) {
            if (connected)
                return;
            // Set before onConnected runs, so isConnected is true once connect returns; the
            // library reports true only when the connection completes.
            connected = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectionCallbacks c : new ArrayList<>(callbacks))
                c.onConnected(null);
        });
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** There is no account to forget locally; the connection state stays as it is. */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        Status ok = new Status(0);
        return () -> ok;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Connecting never fails in the stand-in, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            // No API check here; the library's build throws IllegalStateException when addApi was
            // never called.
            return new GoogleApiClient(new ArrayList<>(callbacks));
        }
    }
}
