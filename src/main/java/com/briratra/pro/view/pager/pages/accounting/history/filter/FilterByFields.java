/*
 * Filters accounting records by one common text against each record's description and additional
 * field values. updateCommonFilter stores the text in lower case, and doFiltering keeps a record
 * if the text is found, ignoring case, in its description or in any of its additional values.
 * Per-field updates are ignored by this class.
 */
package com.briratra.pro.view.pager.pages.accounting.history.filter;

import android.content.Context;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.history.AccountingRecords;

import java.util.ArrayList;
import java.util.List;

public class FilterByFields implements IFilterByFields {

    private final Context context;
    private final IDataFile dataFile;
    /**
     * Stored in lower case, so every comparison lowers the other side too.
     */
    private String commonFilter = "";

    public FilterByFields(Context context, IDataFile dataFile) {
        this.context = context;
        this.dataFile = dataFile;
    }

    /**
     * True while no common text has been entered.
     */
    public boolean isFilterEmpty() {
        return commonFilter.length() == 0;
    }

    @Override
    public void updateFilterByFields(AdditionalField field, String value) {

    }

    @Override
    public void updateCommonFilter(String value) {
        commonFilter = value.toLowerCase();
    }

    @Override
    public AccountingRecords doFiltering(AccountingRecords records) {
        // An empty filter returns the same records object unchanged.
        if (commonFilter.length() != 0) {
            List<AccountingRecord> expense = filterRecords(records.getExpense());
            List<AccountingRecord> profit = filterRecords(records.getProfit());
            List<AccountingRecord> transfer = filterRecords(records.getTransfer());
            records = new AccountingRecords(expense, profit, transfer);
        }
        return records;
    }

    private List<AccountingRecord> filterRecords(List<AccountingRecord> records) {
        List<AccountingRecord> filteredRecords = new ArrayList<>();
        for (AccountingRecord record : records)
            if (isRecordCorresponds(record))
                filteredRecords.add(record);
        return filteredRecords;
    }

    /**
     * A match in the description is enough, and the additional values are read only when the
     * description does not match.
     */
    private boolean isRecordCorresponds(AccountingRecord record) {
        return correspondsByDescription(record) || correspondsByAdditionalValues(record);
    }

    private boolean correspondsByDescription(AccountingRecord record) {
        // An empty filter matches every description.
        return commonFilter.length() <= 0 || record.getDescription().toLowerCase().contains(commonFilter);
    }

    private boolean correspondsByAdditionalValues(AccountingRecord record) {
        // The record's flow type picks the sheet, and the record index picks its row of additional
        // values.
        List<AdditionalFieldValue> additionalValues = dataFile.getFlowSheet(record.getFlowType())
                .getAdditionalValuesForItem(context, record.getRecordIndex());
        for (AdditionalFieldValue value : additionalValues) {
            if (value.getValue().toLowerCase().contains(commonFilter))
                return true;
        }
        return false;
    }
}
