/*
 * Pairs an additional field with the text its values must contain. The fields are package-private
 * and are read by FilterByAdditionalFields.
 */
package com.briratra.pro.view.pager.pages.accounting.history.filter;

import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalField;

public class FilterValue {

    final AdditionalField field;
    final String value;

    public FilterValue(AdditionalField field, String value) {
        this.field = field;
        this.value = value;
    }
}
