/*
 * Contract for record filters that are updated from user input and then applied to a set of
 * accounting records.
 */
package com.briratra.pro.view.pager.pages.accounting.history.filter;

import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.pro.model.history.AccountingRecords;

public interface IFilterByFields {

    void updateFilterByFields(AdditionalField field, String value);

    void updateCommonFilter(String filter);

    /**
     * Returns the records to show, either the same object or a new filtered set.
     */
    AccountingRecords doFiltering(AccountingRecords records);
}
