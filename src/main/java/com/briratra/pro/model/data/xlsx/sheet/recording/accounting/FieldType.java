/*
 * Value types of additional fields, with a mapping to Android input types for editing them.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import android.text.InputType;

public enum FieldType {
    Unknown,
    String,
    Numeric,
    Date,
    ;

    public static int getInputType(FieldType type) {

        // Numeric maps to decimal number input and String maps to plain text. Unknown and Date get
        // TYPE_NULL.
        return type == Numeric ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : type == String ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL;
    }
}
