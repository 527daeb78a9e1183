/*
 * Lists the revision operations an activity offers: checking for support, listing revisions, and
 * restoring or showing one revision identified by its date.
 */
package com.briratra.pro.view.cloud;

import com.briratra.pro.model.cloud.revisions.IRevisionsListRetrievedListener;

import java.util.Date;

public interface ICloudRevisionsActivity {
    boolean areRevisionsAvailable();

    void getRevisions(final IRevisionsListRetrievedListener listener);

    void restoreRevision(final Date date);

    void showRevision(final Date date);
}
