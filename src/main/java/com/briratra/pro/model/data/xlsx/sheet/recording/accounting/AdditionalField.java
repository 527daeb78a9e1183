/*
 * Immutable description of an extra field: an id, the flow type it belongs to, its value type and
 * its display name.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;

public class AdditionalField {

    private final int fieldId;

    private final FlowType flowType;

    private final FieldType type;

    private final String fieldName;

    public AdditionalField(int fieldId, FlowType flowType, FieldType type, String fieldName) {

        this.fieldId = fieldId;
        this.flowType = flowType;
        this.type = type;
        this.fieldName = fieldName;
    }

    public FieldType getType() {

        return type;
    }

    public String getFieldName() {

        return fieldName;
    }

    public int getFieldId() {

        return fieldId;
    }

    public FlowType getFlowType() {

        return flowType;
    }
}
