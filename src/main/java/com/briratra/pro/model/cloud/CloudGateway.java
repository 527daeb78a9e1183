/*
 * Shared queueing for cloud back ends. upload, download and update each pass the caller's
 * completer, together with this gateway, into a PendingCompleter, ask the subclass for the
 * matching operation and queue it. When not connected, the gateway starts connecting and the
 * operation waits. After an activity result or a resume, the next queued operation runs if
 * connected, or the whole queue is cleared if not. Listeners learn of connection changes through
 * the notify helpers.
 */
package com.briratra.pro.model.cloud;

import com.briratra.pro.GaldatiaException;

import java.util.LinkedList;
import java.util.Queue;

public abstract class CloudGateway implements ICloudGateway {

    private ICloudConnectionListener connectionListener;

    /**
     * FIFO of operations waiting to run; each dispatch removes only one, so several queued
     * operations need several dispatch calls.
     */
    private Queue<CloudAsyncOperation> operations;

    protected CloudGateway(ICloudConnectionListener cloudConnectionListener) {
        connectionListener = cloudConnectionListener;
        operations = new LinkedList<CloudAsyncOperation>();
    }

    @Override
    public final void upload(Completer completer, boolean isSilent) {
        PendingCompleter pendingCompleter = new PendingCompleter(completer, this);
        CloudAsyncOperation operation = createUploader(pendingCompleter, isSilent);
        executeOperation(operation);
    }

    @Override
    public final void download(Completer completer, boolean isSilent) {
        PendingCompleter pendingCompleter = new PendingCompleter(completer, this);
        CloudAsyncOperation operation = createDownloader(pendingCompleter, isSilent);
        executeOperation(operation);
    }

    @Override
    public void update(Completer completer) {
        PendingCompleter pendingCompleter = new PendingCompleter(completer, this);
        CloudAsyncOperation operation = createUpdater(pendingCompleter);
        executeOperation(operation);
    }

    protected abstract CloudAsyncOperation createUploader(Completer completer, boolean isSilent);

    protected abstract CloudAsyncOperation createDownloader(Completer completer, boolean isSilent);

    protected abstract CloudAsyncOperation createUpdater(Completer completer);

    /**
     * When already connected, dispatch starts the oldest queued operation, which is not always the
     * one just added.
     */
    protected void executeOperation(CloudAsyncOperation operation) {
        operations.add(operation);
        if (!isConnected())
            connectInternal();
        else
            executeNextOperationFromFromQueue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        executeIfConnected();
    }

    @Override
    public void updateOnResume() throws GaldatiaException {
        executeIfConnected();
    }

    /**
     * Clearing drops every waiting operation, so this class never runs them or calls their
     * completers.
     */
    private void executeIfConnected() {
        if (isConnected())
            executeNextOperationFromFromQueue();
        else
            operations.clear();
    }

    public void executeNextOperationFromFromQueue() {
        if (operations.size() != 0) {
            CloudAsyncOperation operation = operations.poll();
            // prepareExecution runs before execute so a dialog can appear before the background
            // work starts; each task leaves the queue here and is executed only once.
            operation.prepareExecution();
            operation.execute();
        }
    }

    public void connect() {
        if (!isConnected())
            connectInternal();
    }

    protected abstract void connectInternal();

    /**
     * Listeners are told of disconnection even when there was no connection to close.
     */
    public final void disconnect() {
        if (isConnected())
            disconnectInternal();
        notifyAboutDisconnection();
    }

    protected abstract void disconnectInternal();

    protected void notifyAboutConnection() {
        if (connectionListener != null)
            connectionListener.onCloudConnected(this);
    }

    protected void notifyAboutDisconnection() {
        if (connectionListener != null)
            connectionListener.onCloudDisconnected(this);
    }

}
