/*
 * Filters accounting records by the values of their additional fields. Filters are kept separately
 * for expense, profit and transfer records, one per field id, and are set by updateFilterByFields
 * as the user types. doFiltering then keeps a record only if each of its flow type's filters is a
 * substring of that record's field value. The common text filter is not used by this class.
 */
package com.briratra.pro.view.pager.pages.accounting.history.filter;

import android.util.SparseArray;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.history.AccountingRecords;

import java.util.ArrayList;
import java.util.List;

public class FilterByAdditionalFields implements IFilterByFields {

    private final IDataFile dataFile;
    /**
     * Filters per flow type, keyed by field id, so typing into the same field again replaces its
     * earlier filter.
     */
    private SparseArray<FilterValue> expenseFilterValues = new SparseArray<>();
    private SparseArray<FilterValue> profitFilterValues = new SparseArray<>();
    private SparseArray<FilterValue> transferFilterValues = new SparseArray<>();

    public FilterByAdditionalFields(IDataFile dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    public void updateFilterByFields(AdditionalField field, String value) {
        // Fields whose flow type has no map here get null, and their input is ignored.
        SparseArray<FilterValue> filterValues = getFilterValues(field.getFlowType());
        if (filterValues != null)
            if (value.length() == 0)
                filterValues.remove(field.getFieldId());
            else
                filterValues.put(field.getFieldId(), new FilterValue(field, value));
    }

    @Override
    public void updateCommonFilter(String commonFilter) {

    }

    private SparseArray<FilterValue> getFilterValues(FlowType flowType) {
        SparseArray<FilterValue> filterValues = null;
        switch (flowType) {
            case Expense: {
                filterValues = expenseFilterValues;
                break;
            }
            case Profit: {
                filterValues = profitFilterValues;
                break;
            }
            case Transfer: {
                filterValues = transferFilterValues;
                break;
            }
        }
        return filterValues;
    }

    @Override
    public AccountingRecords doFiltering(AccountingRecords records) {
        // With no filters at all the same records object is returned, and nothing new is built.
        if (expenseFilterValues.size() != 0 || profitFilterValues.size() != 0 || transferFilterValues.size() != 0) {
            List<AccountingRecord> expense = filterRecords(records.getExpense(), expenseFilterValues);
            List<AccountingRecord> profit = filterRecords(records.getProfit(), profitFilterValues);
            List<AccountingRecord> transfer = filterRecords(records.getTransfer(), transferFilterValues);
            records = new AccountingRecords(expense, profit, transfer);
        }
        return records;
    }

    /**
     * A list whose flow type has no filters is returned as it is, not copied.
     */
    private List<AccountingRecord> filterRecords(List<AccountingRecord> records, SparseArray<FilterValue> filterValues) {
        if (filterValues.size() != 0) {
            List<AccountingRecord> filteredRecords = new ArrayList<>();
            for (AccountingRecord record : records)
                if (isRecordCorresponds(record, filterValues))
                    filteredRecords.add(record);
            records = filteredRecords;
        }
        return records;
    }

    /**
     * Every filter must match (logical AND), and the check is case-sensitive. For example filters
     * "red" and "big" keep a record only if both substrings appear in their fields. The value is
     * looked up in the record's flow sheet by field and record index.
     */
    private boolean isRecordCorresponds(AccountingRecord record, SparseArray<FilterValue> filterValues) {
        for (int i = 0; i < filterValues.size(); i++) {
            FilterValue value = filterValues.valueAt(i);
            AdditionalFieldValue additionalValue = dataFile.getFlowSheet(record.getFlowType()).getAdditionalValueForItem(value.field, record.getRecordIndex());
            if (!additionalValue.getValue().contains(value.value))
                return false;
        }
        return true;
    }
}
