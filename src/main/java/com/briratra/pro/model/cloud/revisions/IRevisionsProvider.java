/*
 * Contract for cloud file revisions, each named by its date: check availability, list dates, show
 * or restore one. Results arrive through listeners or a Completer, not return values.
 */
package com.briratra.pro.model.cloud.revisions;

import com.briratra.pro.model.cloud.Completer;

import java.util.Date;

public interface IRevisionsProvider {
    int MaximumRevisionsCount = 1000;
    boolean areRevisionsAvailable();
    void showRevision(Date date, IRevisionDownloadListener onDownloadFinishedListener);
    void restoreRevision(Date date, Completer completer);
    void getAvailableRevisions(IRevisionsListRetrievedListener listener);
}
