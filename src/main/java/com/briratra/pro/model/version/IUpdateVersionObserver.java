/*
 * Receives progress, an update message with its link, or an error.
 */
package com.briratra.pro.model.version;

public interface IUpdateVersionObserver {
    void showUpdateMessage(String message, String url);
    void notifyInProgress();
    void notifyError();
}
