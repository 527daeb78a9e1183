/*
 * Saves a FieldType for each numbered additional field as the enum constant's name, under a key
 * built from the field index, in the store that getPreferences picks. clearTypes sets every index
 * from 0 up to FlowSheetWithVarFields.MaximumAdditionalFieldsCount to Unknown, and getFieldType
 * returns Unknown for an index that was never written.
 */
package com.briratra.pro.model.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FieldType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;

public class AdditionalFieldsInfoHolder extends SettingsBase {

    private static final String FieldTypeBegin = "field_type_";

    public AdditionalFieldsInfoHolder(Context context) {
        super(context);
    }

    public void clearTypes() {
        for (int i = 0; i < FlowSheetWithVarFields.MaximumAdditionalFieldsCount; i++) {
            setFieldType(i, FieldType.Unknown);
        }
    }

    /**
     * A null type is stored as Unknown, so the value written is always a constant name that
     * valueOf in getFieldType can parse.
     */
    public void setFieldType(int fieldId, FieldType fieldType) {
        if (fieldType == null) {
            fieldType = FieldType.Unknown;
        }
        putString(getFieldTypeKey(fieldId), fieldType.name());
    }

    public FieldType getFieldType(int fieldIndex) {
        String fieldTypeName = getString(getFieldTypeKey(fieldIndex), FieldType.Unknown.name());
        return FieldType.valueOf(fieldTypeName);
    }
    
    /**
     * The key is the prefix followed by the decimal index, so index 3 gives "field_type_3".
     */
    private String getFieldTypeKey(int fieldID) {
        return FieldTypeBegin + fieldID;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getPrivatePreferences();
    }
}
