/*
 * Callback that receives a downloaded revision's file URL string.
 */
package com.briratra.pro.model.cloud.revisions;

public interface IRevisionDownloadListener {
    void onRevisionDownloaded(String fileUrl);
}
