/*
 * Manages up to five user-defined extra columns that sit directly after the right-most standard
 * column of an accounting sheet. Row 0 holds each field's name, and a field's id is its offset
 * from the first extra column, so id 0 is the column just past the standard ones. Field types are
 * stored per id through AdditionalFieldsInfoHolder, and when none is stored the type is inferred
 * from the column's cells. The field list is built lazily from the header row and cached.
 * changeField and deleteField reset the cache to null, so the next read rebuilds it from the
 * sheet.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import android.content.Context;

import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowDateConverter;
import com.briratra.pro.model.settings.AdditionalFieldsInfoHolder;
import com.briratra.pro.model.utils.FileLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FlowSheetWithVarFields extends AccountingSheet {
    /**
     * Upper bound on extra fields, and also the number of header cells scanned when the field list
     * is rebuilt.
     */
    public static final int MaximumAdditionalFieldsCount = 5;
    /**
     * Cached field list, null until first built and again after any change or delete; each field's
     * id equals its list position.
     */
    private List<AdditionalField> additionalFields;

    public FlowSheetWithVarFields(DataFile parent, XlsxSheet sheet) throws IOException, XlsxException {
        super(parent, sheet);
    }

    /**
     * Does nothing when canAddAdditionalField is false, for example once five fields exist. The
     * new id is the current field count, and its type is stored under that id before the field
     * joins the cached list.
     */
    public void addNewField(FieldType fieldType, String fieldName, Context context) {
        if (canAddAdditionalField(context)) {
            addNewColumn(fieldName);
            int fieldId = additionalFields.size();
            AdditionalFieldsInfoHolder infoHolder = new AdditionalFieldsInfoHolder(context);
            infoHolder.setFieldType(fieldId, fieldType);
            additionalFields.add(new AdditionalField(fieldId, getFlowType(), fieldType, fieldName));
        }
    }

    private void addNewColumn(String fieldName) {
        int column = getColumnCount();
        setTitle(fieldName, column);
    }

    /**
     * Also builds the cached list when it is null, so after this call additionalFields is
     * non-null.
     */
    public boolean canAddAdditionalField(Context context) {
        initAdditionalFieldIfNeeded(context);
        return (additionalFields.size() < MaximumAdditionalFieldsCount);
    }

    /**
     * Only the header text and the stored type change, and the cells already in the column are
     * left as they are. Clearing the cache makes the next read pick up the new name and type.
     */
    public void changeField(int fieldId, String fieldName, FieldType fieldType, Context context) {
        int column = getColumnIndexByFieldId(fieldId, context);
        if (column != -1) {
            setTitle(fieldName, column);
            AdditionalFieldsInfoHolder infoHolder = new AdditionalFieldsInfoHolder(context);
            infoHolder.setFieldType(fieldId, fieldType);
            additionalFields = null;
        }
    }

    public void deleteField(int fieldId, Context context) {
        int column = getColumnIndexByFieldId(fieldId, context);
        // getColumnIndexByFieldId has already built the list, and the second check keeps the
        // removal and the type shifts inside the list's bounds.
        if (column != -1 && fieldId < additionalFields.size()) {
            removeColumn(column);
            AdditionalFieldsInfoHolder infoHolder = new AdditionalFieldsInfoHolder(context);
            // The highest id's stored type is cleared, the field is dropped, and each later
            // field's type is stored again one id lower. For example, with ids 0 to 3 and id 1
            // deleted, id 3 becomes Unknown, id 1 takes the old type of 2, and id 2 takes the old
            // type of 3.
            infoHolder.setFieldType(additionalFields.size() - 1, FieldType.Unknown);
            additionalFields.remove(fieldId);
            for (int i = fieldId; i < additionalFields.size(); i++) {
                AdditionalField field = additionalFields.get(i);
                infoHolder.setFieldType(i, field.getType());
            }
            additionalFields = null;
        }
    }

    private int getColumnIndexByFieldId(int fieldId, Context context) {
        initAdditionalFieldIfNeeded(context);
        // The column is the first extra column plus the id, so last standard column 3 and id 1
        // give column 5. The method returns -1 only when the id exceeds the field count.
        return (fieldId > additionalFields.size()) ? -1 : getLastStandardColumnPosition() + 1 + fieldId;
    }

    private void setTitle(String title, int column) {
        Cell cell = createCell(title, getBoldStyle());
        setCellWithCheck(cell, 0, column);
    }

    public List<AdditionalField> getAdditionalFields(Context context) {
        initAdditionalFieldIfNeeded(context);
        return additionalFields;
    }

    /**
     * Returns Numeric only when every non-empty data cell parses as a number, and String for any
     * other column.
     */
    private FieldType getColumnType(int column) {
        if (isNumber(column)) {
            return FieldType.Numeric;
        } else if (isString(column)) {
            return FieldType.String;
        }
        else
            return FieldType.String;
    }

    /**
     * Scans data rows from row 1 and skips null and empty text, so an empty column counts as
     * numeric.
     */
    private boolean isNumber(int column) {
        boolean result = true;
        for (int row = 1; row < getRowCount(); row++) {
            String strVal = getStringValue(row, column);
            if (strVal != null && strVal.length() != 0 && !isNumber(strVal)) {
                result = false;
                break;
            }
        }
        return result;
    }

    private boolean isDate(int column) {
        boolean result = true;
        for (int row = 1; row < getRowCount(); row++) {
            String strVal = getStringValue(row, column);
            if (strVal != null && strVal.length() != 0) {
                if (FlowDateConverter.isDate(strVal)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True as soon as any data cell has the cell type "s".
     */
    private boolean isString(int column) {
        boolean result = false;
        for (int row = 1; row < getRowCount(); row++) {
            Cell cell = getCell(row, column);
            if (cell != null && cell.getType() != null && cell.getType().equals("s")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Each value goes to the first extra column plus its field's id, so last standard column 3 and
     * id 2 write column 6.
     */
    protected void saveAdditionalValues(List<AdditionalFieldValue> values, int row) {
        int column = getLastStandardColumnPosition() + 1;
        for (AdditionalFieldValue value : values) {
            addValue(row, column + value.getAdditionalField().getFieldId(), value);
        }
    }

    /**
     * Returns one value per cached field, in id order, for the given row.
     */
    public List<AdditionalFieldValue> getAdditionalValuesForItem(Context context, int rowIndex) {
        initAdditionalFieldIfNeeded(context);
        int column = getFirstAdditionalColumn();
        List<AdditionalFieldValue> values = new ArrayList<>();
        for (AdditionalField field : additionalFields) {
            AdditionalFieldValue value = getAdditionalValueForItem(field, rowIndex, column);
            values.add(value);
        }
        return values;
    }

    /**
     * Does not build the field cache, because it relies only on the passed field's id and type.
     */
    public AdditionalFieldValue getAdditionalValueForItem(AdditionalField field, int rowIndex) {
        int firstAdditionalColumn = getFirstAdditionalColumn();
        return getAdditionalValueForItem(field, rowIndex, firstAdditionalColumn);
    }

    private AdditionalFieldValue getAdditionalValueForItem(AdditionalField field, int rowIndex, int firstAdditionalColumn) {
        String value = getAdditionalValue(field.getType(), field.getFieldId(), rowIndex, firstAdditionalColumn);
        return new AdditionalFieldValue(field, value);
    }

    /**
     * Counts how often each non-empty value occurs in the field's column across the data rows, so
     * values "a", "b", "a" give {a=2, b=1}. An id outside the field list yields an empty map.
     */
    public Map<String, Integer> getFieldDictionaryWithFrequency(Context context, int fieldId) {
        initAdditionalFieldIfNeeded(context);
        Map<String, Integer> dictionary = new HashMap<>();
        if (fieldId < additionalFields.size()) {
            AdditionalField field = additionalFields.get(fieldId);
            FieldType type = field.getType();
            int column = getFirstAdditionalColumn();
            for (int row = 1; row < sheet.getRowCount(); row++) {
                String word = getAdditionalValue(type, fieldId, row, column);
                if (word != null && word.length() != 0) {
                    if (!dictionary.containsKey(word)) {
                        dictionary.put(word, 1);
                    } else {
                        Integer wordCount = dictionary.get(word);
                        dictionary.put(word, ++wordCount);
                    }
                }
            }
        }
        return dictionary;
    }

    /**
     * On XlsxException the list is left empty.
     */
    private void initAdditionalFieldIfNeeded(Context context) {
        // The list is built only while the cache is null, so repeated reads reuse one list until a
        // change clears it.
        if (additionalFields == null) {
            try {
                additionalFields = initAdditionalFields(context);
            } catch (XlsxException ex) {
                FileLogger.logMessage("Exception in additional fields: " + ex.getMessage());
                ex.printStackTrace();
                additionalFields = new ArrayList<>();
            }
        }
    }

    /**
     * Returns an empty list when no standard column was located, which gives position -1.
     */
    private List<AdditionalField> initAdditionalFields(Context context) throws XlsxException {
        List<String> fields = new ArrayList<>();
        int lastStandardColumn = getLastStandardColumnPosition();
        if (lastStandardColumn == -1) {
            return new ArrayList<AdditionalField>();
        }
        int column = lastStandardColumn + 1;
        int lastNotEmptyField = -1;
        for (int i = 0; i < MaximumAdditionalFieldsCount; i++) {
            String name = getStringCellValue(0, column + i);
            if (name != null && name.length() > 0) {
                lastNotEmptyField = i;
            }
            fields.add(name);
        }
        // Slots up to the last named one are kept, including unnamed ones in between, so ids stay
        // equal to column offsets. For example, names "A", "", "C", "", "" give three fields with
        // ids 0, 1 and 2.
        return getAdditionalFields(lastNotEmptyField, column, fields, context);
    }

    private List<AdditionalField> getAdditionalFields(int lastNotEmptyField, int firstAdditionalColumn, List<String> fields, Context context) {
        List<AdditionalField> additionalFields = new ArrayList<>();
        if (lastNotEmptyField != -1) {
            AdditionalFieldsInfoHolder infoHolder = new AdditionalFieldsInfoHolder(context);
            for (int i = 0; i <= lastNotEmptyField; i++) {
                additionalFields.add(getField(fields.get(i), firstAdditionalColumn, i, infoHolder));
            }
        }
        return additionalFields;
    }

    private AdditionalField getField(String name, int firstAdditionalColumnIndex, int fieldId, AdditionalFieldsInfoHolder infoHolder) {
        FieldType fieldType = infoHolder.getFieldType(fieldId);
        // A stored type wins. Unknown, meaning nothing was stored or deleteField cleared it, falls
        // back to inferring the type from the column contents.
        if (fieldType == FieldType.Unknown) {
            fieldType = getColumnType(firstAdditionalColumnIndex + fieldId);
        }
        return new AdditionalField(fieldId, getFlowType(), fieldType, name);
    }

    protected abstract FlowType getFlowType();

    private void addValue(int row, int column, AdditionalFieldValue value) {
        Cell cell;
        // Numeric fields become number cells in the default style, and other fields go through
        // createDefaultStyleOrGetNull.
        if (value.getAdditionalField().getType() == FieldType.Numeric) {
            cell = createNumberCell(value.getValue(), getDefaultStyle());
        } else {
            cell = createDefaultStyleOrGetNull(value.getValue());
        }
        setCellWithCheck(cell, row, column);
    }

    private int getFirstAdditionalColumn() {
        return getLastStandardColumnPosition() + 1;
    }

    private int getLastStandardColumnPosition() {
        return getLastColumnIndex();
    }

    /**
     * The text "null" in any letter case counts as numeric, as does anything Double.parseDouble
     * accepts, such as "12.5". Text like "abc" does not.
     */
    private boolean isNumber(String value) {
        if (!value.equalsIgnoreCase("null")) {
            try {
                Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extra fields start right after the largest of the four standard column positions, and
     * subclasses with more standard columns widen this.
     */
    protected int getLastColumnIndex() {
        int lastColumn = Math.max(sumColumn, dateColumn);
        lastColumn = Math.max(lastColumn, descriptionColumn);
        lastColumn = Math.max(lastColumn, accountColumn);
        return lastColumn;
    }

    /**
     * String fields read the string value and Numeric fields the raw cell value, while any other
     * type yields null.
     */
    private String getAdditionalValue(FieldType type, int fieldId, int row, int column) {
        int fieldPosition = column + fieldId;
        return (type == FieldType.String) ? getStringValue(row, fieldPosition) :
                (type == FieldType.Numeric) ? getCellValue(row, fieldPosition) : null;
    }

    private String getCellValue(int row, int column) {
        Cell cell = getCell(row, column);
        // A missing cell or value becomes "" rather than null.
        return (cell != null && cell.getValue() != null) ? cell.getValue() : "";
    }
}
