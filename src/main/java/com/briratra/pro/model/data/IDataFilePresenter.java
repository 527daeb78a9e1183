/*
 * Declares a single callback, refreshViewWithFileReloading, for presenters to implement.
 */
package com.briratra.pro.model.data;

public interface IDataFilePresenter {
    void refreshViewWithFileReloading();
}
