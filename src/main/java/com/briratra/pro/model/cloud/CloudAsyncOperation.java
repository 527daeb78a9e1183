/*
 * Base for cloud upload and download tasks that run on an AsyncTask. A subclass implements
 * doOperation on the background thread and reports byte counts through
 * copyStreamWithProgressAndClose; the base turns those counts into percentages, then on the UI
 * thread calls onSuccessExecution and the Completer with the resulting status. It also supplies
 * stream providers over the live data file or over a cloud temp copy. It decides whether to sync
 * by comparing the local file's modification time and the remote date with the pair of times that
 * CloudState stored at the last sync.
 */
package com.briratra.pro.model.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.briratra.pro.model.data.TmpFileManager;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.settings.DataFileManager;
import com.briratra.pro.model.settings.DataFileSettings;
import com.briratra.pro.model.utils.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public abstract class CloudAsyncOperation
        extends AsyncTask<Void, Long, Boolean> {

    protected Context context;
    private Completer completer;

    private long fileSize;
    private boolean isCanceled = false;
    /**
     * Starts as UnknownError and is replaced by the result of doOperation; onPostExecute reports
     * whatever value it holds.
     */
    private Completer.Status operationStatus;

    protected CloudAsyncOperation(Context context, Completer completer) {
        this.context = context;
        this.completer = completer;
        operationStatus = Completer.Status.UnknownError;
    }


    /**
     * Hook the gateway calls just before execute; it is empty here and overridden to show UI.
     */
    public void prepareExecution() {

    }

    /**
     * Runs on the worker thread; the Boolean handed to onPostExecute is true only for
     * Status.Success.
     */
    @Override
    protected final Boolean doInBackground(Void... params) {
        operationStatus = doOperation();
        return operationStatus == Completer.Status.Success;
    }

    /**
     * Subclasses must set the expected total before copying, because onProgressUpdate divides by
     * it; if it stays 0, every update reports 0 percent.
     */
    protected final void setFileSizeBeforeOperation(long size) {
        fileSize = size;
    }

    protected final long getFileSize() {
        return fileSize;
    }

    @Override
    protected final void onProgressUpdate(Long... progress) {
        int percentage = 0;
        if (fileSize != 0)
            percentage = (int)((progress[0] * 100d / fileSize) + 0.5d);
        updateProgress(percentage);
    }

    protected void updateProgress(int percent) {
    }

    /**
     * Copies in 1 KB chunks and publishes the running total after each write, so onProgressUpdate
     * can turn it into a percentage on the UI thread. Output is flushed and closed before input.
     * These closes run only when the loop ends normally; an IOException from read or write
     * propagates with both streams still open.
     */
    protected void copyStreamWithProgressAndClose(InputStream in, OutputStream out) throws IOException {

        int read;
        byte[] buffer = new byte[1024];
        Long stored = 0L;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            stored += read;
            publishProgress(stored);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Returns false without closing anything when either stream is null. Otherwise both streams
     * are closed in the finally block, output first, and the result is false after the error is
     * printed if the copy fails.
     */
    protected boolean copyStreamAndClose(InputStream in, OutputStream out) {
        boolean result = false;
        if (in != null && out != null) {
            try {
                StreamUtils.copyStream(in, out);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.close(out);
                StreamUtils.close(in);
            }
        }

        return result;
    }

    /**
     * onSuccessExecution runs only when the task returned true and the status is Success. The
     * completer is told in every case, and a RuntimeException it throws is caught here.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            if (operationStatus == Completer.Status.Success)
                onSuccessExecution();
        }
        try {
            if (completer != null)
                completer.didFinish(operationStatus);
        }
        catch (RuntimeException e) {
        }
    }


    /**
     * Each method builds a new DataFileManager, so the stream and the size reflect the data file
     * at the time of the call, not when the provider was made.
     */
    protected LocalIStreamProvider getOriginalLocalIStreamProvider() {
        return new LocalIStreamProvider() {
            @Override
            public InputStream getLocalStream() throws IOException {
                DataFileManager fileManager = new DataFileManager(context);
                return fileManager.getDataFileIStream();
            }

            @Override
            public long getStreamSize() {
                DataFileManager fileManager = new DataFileManager(context);
                return fileManager.getDataFile().length();
            }
        };
    }

    /**
     * The temp provider copies the data file into the cloud temp location as soon as it is
     * constructed, so reads see a snapshot taken when this method is called.
     */
    protected LocalIStreamProvider getTmpIStreamProvider() {
        return new LocalTmpIStreamProvider();
    }

    protected LocalOStreamProvider getOriginalLocalOStreamProvider() {
        return new LocalOStreamProvider() {
            @Override
            public OutputStream getLocalStream() throws IOException {
                DataFileManager fileManager = new DataFileManager(context);
                return fileManager.getDataFileOStream();
            }

            @Override
            public long getStreamSize() {
                DataFileManager fileManager = new DataFileManager(context);
                return fileManager.getDataFile().length();
            }
        };
    }

    protected LocalOStreamProvider getTmpOStreamProvider() {
        return new LocalTmpOStreamProvider();
    }

    /**
     * Any exception from reloading the file and refreshing widgets is printed and swallowed, so
     * the caller carries on regardless.
     */
    protected void reloadGaldatiaFile() {
        try {
            DataFile.reloadFileAndUpdateWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract Completer.Status doOperation();

    protected abstract void onSuccessExecution();

    /**
     * Ends true only when the local file is not newer and the stored sync times don't match; the
     * first branch never changes the result. Example: local modified at 500, remote dated 800 and
     * a stored remote time of 700 give true.
     */
    protected boolean needToDownload(Date remoteFileUpdateDate) {
        boolean result = true;
        if (!isLocalFileIsNewer(remoteFileUpdateDate)) {
            if (isFileDateEquals(remoteFileUpdateDate))
                result = true;
        }
        if (isLocalFileIsNewer(remoteFileUpdateDate) || isFileDateEquals(remoteFileUpdateDate))
            result = false;
        return result;
    }

    /**
     * Ends true only when the local file is strictly newer than the remote date and the stored
     * sync times don't match. A null remote date counts as local-newer, so the result is then true
     * unless the stored times match.
     */
    protected boolean needToUpload(Date remoteFileUpdateDate) {
        boolean result = true;
        if (isLocalFileIsNewer(remoteFileUpdateDate)) {
            if (isFileDateEquals(remoteFileUpdateDate))
                result = false;
        }
        if (!isLocalFileIsNewer(remoteFileUpdateDate) || isFileDateEquals(remoteFileUpdateDate))
            result = false;
        return result;
    }

    protected boolean isLocalFileIsNewer(Date remoteFileUpdateDate) {
        DataFileManager fileManager = new DataFileManager(context);
        return isLocalFileIsNewer(fileManager.getDataFile(), remoteFileUpdateDate);
    }

    /**
     * True when the remote date is null; otherwise true only when the local modification time is
     * strictly later, so equal times of 1000 and 1000 give false.
     */
    protected boolean isLocalFileIsNewer(File localFile, Date remoteFileUpdateDate) {
        boolean result = true;
        if (remoteFileUpdateDate != null) {
            long remoteUpdateDate = remoteFileUpdateDate.getTime();
            long fileTime = localFile.lastModified();
            if (fileTime <= remoteUpdateDate) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True only when neither side has changed since saveRemoteFileUpdateTime: the given remote
     * time must equal the stored one, and the data file's current modification time must equal the
     * local time stored with it. A null remote date compares as 0.
     */
    protected boolean isFileDateEquals(Date remoteFileUpdateDate) {
        long remoteUpdateDate;
        if (remoteFileUpdateDate == null)
            remoteUpdateDate = 0;
        else
            remoteUpdateDate = remoteFileUpdateDate.getTime();
        CloudState cloudState = new CloudState(context);
        long lastUpdateOfRemoteFile = cloudState.getLastUpdateOfRemoteFile();
        long correspondingLocalUpdate = cloudState.getCorrespondingLocalUpdate();
        DataFileManager fileManager = new DataFileManager(context);
        long actualLocalUpdate = fileManager.getDataFile().lastModified();
        return lastUpdateOfRemoteFile == remoteUpdateDate && actualLocalUpdate == correspondingLocalUpdate;
    }

    /**
     * Null or zero dates are ignored. The remote time and the data file's current modification
     * time are stored as a pair, so a later change to the local file stops isFileDateEquals from
     * matching.
     */
    protected void saveRemoteFileUpdateTime(Date toSet) {
        if (toSet != null && toSet.getTime() != 0) {
            CloudState cloudState = new CloudState(context);
            cloudState.setLastUpdateOfRemoteFile(toSet.getTime());
            DataFileManager fileManager = new DataFileManager(context);
            cloudState.saveCorrespondingLocalUpdate(fileManager.getDataFile().lastModified());
        }
    }

    protected String getRemoteFileName() {
        DataFileSettings dataFileSettings = new DataFileSettings(context);
        return dataFileSettings.getDataFileName();
    }

    public static interface LocalIStreamProvider {
        public InputStream getLocalStream() throws IOException;
        public long getStreamSize();
    }

    /**
     * An IOException from the copy is kept and rethrown from getLocalStream, so construction never
     * fails; getStreamSize still reports the temp file's length after a failed copy.
     */
    private class LocalTmpIStreamProvider implements LocalIStreamProvider {

        private TmpFileManager tmpFileManager;
        private IOException copyError;

        private LocalTmpIStreamProvider() {
            tmpFileManager = new TmpFileManager();
            try {
                tmpFileManager.copyGaldatiaToCloudTmp(context);
            } catch (IOException e) {
                e.printStackTrace();
                copyError = e;
            }
        }

        @Override
        public InputStream getLocalStream() throws IOException {
            if (copyError != null)
                throw copyError;
            return tmpFileManager.getCloudTmpIStream();
        }

        @Override
        public long getStreamSize() {
            return tmpFileManager.getCloudTmpFile().length();
        }
    }


    public static interface LocalOStreamProvider {
        public OutputStream getLocalStream() throws IOException;
        public long getStreamSize();
    }

    /**
     * Unlike the input provider, it copies nothing; it only hands out the cloud temp file's output
     * stream and length.
     */
    private class LocalTmpOStreamProvider implements LocalOStreamProvider {

        private TmpFileManager tmpFileManager;

        private LocalTmpOStreamProvider() {
            tmpFileManager = new TmpFileManager();
        }

        @Override
        public OutputStream getLocalStream() throws IOException {
            return tmpFileManager.getCloudTmpOStream();
        }

        @Override
        public long getStreamSize() {
            return tmpFileManager.getCloudTmpFile().length();
        }
    }
}
