/*
 * Common Yandex Disk REST steps for the upload, download and update operations. Each request
 * builds a new RestClient from the shared credentials, aims it at one file in the disk root, and
 * maps the SDK's exceptions to Completer statuses. Subclasses implement doOperation with
 * getRemoteDate, upload and download. Progress goes through the base class's
 * setFileSizeBeforeOperation and publishProgress. download fills a memory buffer before it touches
 * the local stream.
 */
package com.briratra.pro.model.cloud.yandex;

import android.content.Context;
import android.util.Log;

import com.briratra.pro.model.cloud.CloudAsyncOperation;
import com.briratra.pro.model.cloud.CloudAsyncOperationWithNotifications;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.settings.DataFileManager;
import com.yandex.disk.rest.Credentials;
import com.yandex.disk.rest.DownloadListener;
import com.yandex.disk.rest.OkHttpClientFactory;
import com.yandex.disk.rest.ProgressListener;
import com.yandex.disk.rest.ResourcesArgs;
import com.yandex.disk.rest.RestClient;
import com.yandex.disk.rest.exceptions.ServerException;
import com.yandex.disk.rest.exceptions.http.NotFoundException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Base for Yandex Disk operations. The data file lives in the root of the disk under the data
 * file's name. The REST server is the system property yandex.disk.server, read on
 * every request, by default the SDK's own address.
 */
public abstract class YandexOperation extends CloudAsyncOperationWithNotifications {
    private static final String ServerUrlProperty = "yandex.disk.server";
    /**
     * The address RestClient uses when none is given.
     */
    private static final String DefaultServerUrl = "https://cloud-api.yandex.net";
    /**
     * Prefix of every remote path. getRemotePath appends the file name, so a name x.xlsx becomes
     * "disk:/x.xlsx".
     */
    private static final String RemoteFolder = "disk:/";

    private final Credentials credentials;

    protected YandexOperation(Credentials credentials, Context context, Completer completer, boolean isSilent) {
        super(context, completer, isSilent);
        this.credentials = credentials;
    }

    private RestClient getRestClient() {
        // Nothing is cached between requests; both the REST client and the HTTP client are created
        // again for each call.
        return new RestClient(credentials, OkHttpClientFactory.makeClient(),
                System.getProperty(ServerUrlProperty, DefaultServerUrl));
    }

    private String getRemotePath() {
        return RemoteFolder + getRemoteFileName();
    }

    /**
     * Overwrites the remote copy with the local data file. An empty local file is never sent.
     * Operations that are ProgressListeners get the upload progress.
     */
    protected Completer.Status upload() {
        File localFile = new DataFileManager(context).getDataFile();
        // File.length is also 0 when the file does not exist, so a missing file is rejected the
        // same way as an empty one.
        if (localFile.length() == 0)
            return Completer.Status.LocalFileOperationError;
        setFileSizeBeforeOperation(localFile.length());
        try {
            RestClient client = getRestClient();
            client.uploadFile(client.getUploadLink(getRemotePath(), true), false, localFile,
                    this instanceof ProgressListener ? (ProgressListener) this : null);
            return Completer.Status.Success;
        } catch (IOException e) {
            // IOException counts as a network failure and ServerException as a remote failure;
            // both are logged and returned as a status, never thrown.
            log(e);
            return Completer.Status.NetworkError;
        } catch (ServerException e) {
            log(e);
            return Completer.Status.RemoteFileOperationError;
        }
    }

    /**
     * The whole remote file is buffered in memory before the local stream is opened, so a failed
     * transfer leaves the local file untouched. An empty remote file never replaces local data.
     */
    protected Completer.Status download(CloudAsyncOperation.LocalOStreamProvider localOStreamProvider) {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            getRestClient().downloadFile(getRemotePath(), new DownloadListener() {
                @Override
                public OutputStream getOutputStream(boolean append) {
                    // The SDK writes into the memory buffer, whatever the append flag says.
                    return buffer;
                }

                @Override
                public void updateProgress(long loaded, long total) {
                    // The total is known only once the transfer is running, so the size used for
                    // progress is set again on each update.
                    setFileSizeBeforeOperation(total);
                    publishProgress(loaded);
                }
            });
        } catch (NotFoundException e) {
            // A missing remote file is an ordinary case, so it is returned without logging.
            return Completer.Status.RemoteFileNotFound;
        } catch (IOException e) {
            log(e);
            return Completer.Status.NetworkError;
        } catch (ServerException e) {
            log(e);
            return Completer.Status.RemoteFileOperationError;
        }
        // An empty body counts as a remote error, so a zero-byte response never truncates the
        // local file.
        if (buffer.size() == 0)
            return Completer.Status.RemoteFileOperationError;
        try {
            // The size is reset to the buffered byte count, so the progress of the local copy runs
            // from 0 to that count.
            setFileSizeBeforeOperation(buffer.size());
            copyStreamWithProgressAndClose(new ByteArrayInputStream(buffer.toByteArray()),
                    localOStreamProvider.getLocalStream());
            return Completer.Status.Success;
        } catch (IOException e) {
            log(e);
            return Completer.Status.LocalFileOperationError;
        }
    }

    /**
     * Last modification of the remote copy; null when there is none or it cannot be read.
     */
    protected Date getRemoteDate() {
        try {
            // Asks only for the file's metadata, not its content; getModified is the modification
            // time the server reports.
            return getRestClient().getResources(new ResourcesArgs.Builder().setPath(getRemotePath()).build())
                    .getModified();
        } catch (NotFoundException e) {
            return null;
        } catch (IOException | ServerException e) {
            log(e);
            return null;
        }
    }

    protected int getProgressPercent(long loaded, long total) {
        // Clamped to 0..100, and a total of 0 or less gives 0. For example, 300 of 1200 bytes
        // gives 300 * 100 / 1200 = 25. The product loaded * 100 is computed in long.
        if (total <= 0)
            return 0;
        return (int) Math.max(0, Math.min(100, loaded * 100 / total));
    }

    /**
     * Does nothing by default; the downloader and the updater reload the data file in their
     * overrides.
     */
    @Override
    protected void onSuccessExecution() {
    }

    private void log(Exception e) {
        Log.w("YandexOperation", e.toString());
    }
}
