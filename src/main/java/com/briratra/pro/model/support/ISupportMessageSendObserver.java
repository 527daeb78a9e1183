/*
 * Callbacks through which a support message send reports success or an error text.
 */
package com.briratra.pro.model.support;

public interface ISupportMessageSendObserver {
    void notifyOnUiThread(String errorMessage);

    void notifySupportMessageSendSuccess();

    void notifySupportMessageSendError(String errorMessage);
}
