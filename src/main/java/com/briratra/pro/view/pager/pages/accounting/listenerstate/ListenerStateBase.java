/*
 * Gates listener registration behind a serializable flag. setNeedToRegisterAsListener must be
 * called before registerListener does anything, and unregisterListener clears the flag again.
 * Subclasses supply the actual register and unregister calls.
 */
package com.briratra.pro.view.pager.pages.accounting.listenerstate;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public abstract class ListenerStateBase implements Serializable {
    private boolean needToRegisterAsListener = false;

    public void setNeedToRegisterAsListener() {
        needToRegisterAsListener = true;
    }

    public final void registerListener(Activity activity, Fragment listener) {
        if (needToRegisterAsListener) {
            registerListenerInternal(activity, listener);
        }
    }

    /**
     * The flag is cleared before the internal call, so it stays cleared even if that call throws,
     * and unregistering runs whether or not registering ever happened.
     */
    public final void unregisterListener(Activity activity, Fragment listener) {
        needToRegisterAsListener = false;
        unregisterListenerInternal(activity, listener);
    }

    protected abstract void registerListenerInternal(Activity activity, Fragment listener);

    protected abstract void unregisterListenerInternal(Activity activity, Fragment listener);
}
