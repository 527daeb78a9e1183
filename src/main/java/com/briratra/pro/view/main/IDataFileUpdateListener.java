/*
 * Callback run when the data file has been updated.
 */
package com.briratra.pro.view.main;

public interface IDataFileUpdateListener {
    void onFileUpdated();
}
