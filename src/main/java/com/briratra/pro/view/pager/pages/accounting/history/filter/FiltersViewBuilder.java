/*
 * Builds one text input per named additional field of the expense, profit and transfer sheets and
 * adds the inputs to a vertical container. The fields are gathered in that sheet order and laid
 * out two per row, with an odd last field on a full-width line of its own. Each input sends its
 * text to the given filter after every edit, so the filter's state follows what the user has
 * typed. Applying the filter to records is left to the caller.
 */
package com.briratra.pro.view.pager.pages.accounting.history.filter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FieldType;

import java.util.ArrayList;
import java.util.List;

public class FiltersViewBuilder {

    private final Context context;
    private final IDataFile dataFile;
    private final IFilterByFields filter;

    public FiltersViewBuilder(Context context, IDataFile dataFile, IFilterByFields filter) {
        this.context = context;
        this.dataFile = dataFile;
        this.filter = filter;
    }

    /**
     * Expense fields come first, then profit fields, then transfer fields, and this order sets
     * where each input appears.
     */
    void addFilters(LinearLayout filtersContainer) {
        List<AdditionalField> allFields = new ArrayList<>();
        addExistingFields(allFields, dataFile.getSheetExpense().getAdditionalFields(context));
        addExistingFields(allFields, dataFile.getSheetProfit().getAdditionalFields(context));
        addExistingFields(allFields, dataFile.getSheetTransfer().getAdditionalFields(context));
        initFiltersView(filtersContainer, allFields);
    }

    /**
     * Fields with a null or empty name are skipped, since the name is used as the input's hint.
     */
    private void addExistingFields(List<AdditionalField> accumulator, List<AdditionalField> sheetFields) {
        for (AdditionalField field : sheetFields) {
            String name = field.getFieldName();
            if (name != null && name.length() != 0)
                accumulator.add(field);
        }
    }

    private void initFiltersView(LinearLayout filtersContainer, List<AdditionalField> allFields) {
        // With no named fields nothing is added; a single field gets a full-width input instead of
        // a half row.
        if (allFields.size() != 0)
            if (allFields.size() == 1)
                createSingleFilterView(filtersContainer, allFields.get(0));
            else
                createFiltersView(filtersContainer, allFields);
    }

    /**
     * Fields are paired in order and any field left over is placed alone. For example 5 fields
     * give rest 1 and rows 2, so fields 0 and 1 share a row, fields 2 and 3 share a row, and field
     * 4 gets its own line.
     */
    private void createFiltersView(LinearLayout filtersContainer, List<AdditionalField> allFields) {
        int size = allFields.size();
        int rest = size % 2;
        int rows = (size - rest) / 2;
        for (int i = 0; i < rows; i++) {
            LinearLayout row = getFiltersRow(allFields.get(i * 2), allFields.get(i * 2 + 1));
            filtersContainer.addView(row);
        }
        if (rest == 1)
            createSingleFilterView(filtersContainer, allFields.get(size - 1));
    }

    private void createSingleFilterView(LinearLayout filtersContainer, AdditionalField additionalField) {
        EditText input = createFilterView(additionalField);
        // The width params replace the weighted params set in createFilterView, so a lone input
        // fills the whole width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(params);
        filtersContainer.addView(input);
    }

    private LinearLayout getFiltersRow(AdditionalField field1, AdditionalField field2) {
        EditText first = createFilterView(field1);
        EditText second = createFilterView(field2);
        LinearLayout row = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(params);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 2 with weight 1 on each input gives each input half of the row.
        row.setWeightSum(2);
        row.addView(first);
        row.addView(second);
        return row;
    }

    private EditText createFilterView(final AdditionalField additionalField) {
        EditText input = getInputView(additionalField);
        // A weight of 1 lets an input take half of a row whose weight sum is 2.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        input.setLayoutParams(params);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.updateFilterByFields(additionalField, s.toString());
            }
        });
        return input;
    }

    private EditText getInputView(AdditionalField additionalField) {
        EditText input = new EditText(context);
        // The input type is derived from the field's type, and the field name is shown as a hint
        // while the input is empty.
        input.setInputType(FieldType.getInputType(additionalField.getType()));
        input.setHint(additionalField.getFieldName());
        return input;
    }
}
