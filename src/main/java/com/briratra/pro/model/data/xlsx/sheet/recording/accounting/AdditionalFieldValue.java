/*
 * Pairs an additional field with a raw string value, and normalizes the decimal separator only
 * when the value is read and the field is numeric.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import com.briratra.pro.model.utils.NumberCorrector;

public class AdditionalFieldValue {

    private final AdditionalField additionalField;

    private final String value;

    public AdditionalFieldValue(AdditionalField additionalField, String value) {

        this.additionalField = additionalField;
        this.value = value;
    }

    public AdditionalField getAdditionalField() {

        return additionalField;
    }

    public String getValue() {

        // The stored value is never changed. Only Numeric fields are normalized, and every other
        // type returns the raw string.
        return additionalField.getType() == FieldType.Numeric ? NumberCorrector.correctDecimalSeparator(value) : value;
    }
}
