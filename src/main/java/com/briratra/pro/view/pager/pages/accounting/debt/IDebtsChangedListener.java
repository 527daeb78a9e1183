/*
 * Declares a single callback, onDebtsChanged, with no arguments or result.
 */
package com.briratra.pro.view.pager.pages.accounting.debt;

public interface IDebtsChangedListener {
    void onDebtsChanged();
}
