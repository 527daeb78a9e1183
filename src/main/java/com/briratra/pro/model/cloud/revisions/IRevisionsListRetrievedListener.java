package com.briratra.pro.model.cloud.revisions;

import java.util.Date;
import java.util.List;

/**
 * Callback that receives the retrieved list of revision dates.
 */
public interface IRevisionsListRetrievedListener {
    void processRevisionsList(List<Date> revisions);
}
