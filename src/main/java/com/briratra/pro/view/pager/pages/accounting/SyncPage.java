/*
 * Runs save-type Tasks with optional cloud sync around them. startTask checks taskIsValid and then
 * calls beginTask. When needToSync holds, beginTask downloads first; on success or a missing
 * remote file it refreshes the local data file, runs the task and uploads. After doTask, postTask
 * uploads and then calls doPostTask, or calls doPostTask directly, and finishes the activity when
 * asked to close.
 */
package com.briratra.pro.view.pager.pages.accounting;

import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.view.pager.pages.UpdateObserver;
import com.briratra.pro.view.utils.DataFileRefresher;

public abstract class SyncPage extends UpdateObserver {

    protected abstract void updateAfterTask();

    public abstract class Task {

        protected abstract boolean taskIsValid();

        protected abstract void doTask();

        public void doTaskAndPostSync(final boolean needToClose) {
            doTask();
            postTask(needToClose);
        }

        private void postTask(final boolean needToClose) {
            if (needToSync(needToClose))
                getSyncActivity().upload(new Completer() {
                    @Override
                    public void didFinish(Status result) {
                        doPostTask();
                        // The upload callback may arrive after the fragment is detached, so the
                        // activity is finished only while one is still attached.
                        if (needToClose && getActivity() != null)
                            finishActivity();
                    }
                });
            else {
                doPostTask();
                if (needToClose)
                    finishActivity();
            }

        }

        /**
         * Refreshes this page first, then tells the other observers.
         */
        protected void doPostTask() {
            updateAfterTask();
            notifyOthersForUpdate();
        }
    }

    protected void doTaskSaveAndClose(final Task task) {
        startTask(true, task);
    }

    public void doTaskAndSave(final Task task) {
        startTask(false, task);
    }

    private void startTask(final boolean needToClose, final Task task) {
        if (task.taskIsValid()) {
            beginTask(needToClose, task);
        }
    }

    protected void beginTask(final boolean needToClose, final Task task) {
        if (needToSync(needToClose)) {
            getSyncActivity().download(new Completer() {
                @Override
                public void didFinish(Status result) {
                    // If refresh returns false, the task is not run and nothing further happens.
                    if (result == Status.Success
                            || result == Status.RemoteFileNotFound) {
                        // The success cases
                        if (DataFileRefresher.refresh(getActivity())) {
                            notifyOthersForUpdate();
                            task.doTaskAndPostSync(needToClose);
                            FlurryManager.logDropboxComplete();
                        }
                    } else {
                        // On other download results the task still runs locally, without upload,
                        // updateAfterTask or closing.
                        task.doTask();
                        notifyOthersForUpdate();
                    }
                }
            });
        } else
            task.doTaskAndPostSync(needToClose);
    }

    /**
     * A NullPointerException here means no activity is attached, and it is ignored.
     */
    protected void finishActivity() {
        try {
            getActivity().finish();
        } catch (NullPointerException e) {
            // no activity attached to finish
        }
    }

    /**
     * Example: with auto-sync off and sync-before-close on, a plain save gives false (no sync)
     * while save-and-close gives true.
     */
    protected boolean needToSync(boolean needToClose) {
        return cloudSettings.needToAutoSync()
                || (needToClose && cloudSettings.needToSyncBeforeClose());
    }
}
