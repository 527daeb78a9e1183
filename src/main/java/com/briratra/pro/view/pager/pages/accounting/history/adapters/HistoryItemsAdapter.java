/*
 * Shows each accounting record from the given list as a HistoryItemView, in list order. For each
 * row it asks the data file for that record's additional field values, keyed by flow type and
 * record index, and binds the record and the values to the view.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;

import java.util.List;

public class HistoryItemsAdapter extends BaseAdapter {
    private final IDataFile dataFile;
    private List<AccountingRecord> historyItems;
    private final Context context;

    public HistoryItemsAdapter(List<AccountingRecord> items, IDataFile dataFile, Context context) {
        this.historyItems = items;
        this.dataFile = dataFile;
        this.context = context;
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public AccountingRecord getItem(int position) {
        return historyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not stay with a record if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryItemView view;
        // A recycled row can be cast back to HistoryItemView because this adapter makes only that
        // view type, and setRecord overwrites its contents.
        if(convertView != null)
            view = (HistoryItemView) convertView;
        else
            view = HistoryItemView.inflate(parent.getContext());
        AccountingRecord record = getItem(position);
        view.setRecord(record, getAdditionalValues(record));
        return view;
    }

    private List<AdditionalFieldValue> getAdditionalValues(AccountingRecord record) {
        // This lookup runs on every getView call, including each time a row scrolls back into
        // view.
        return dataFile.getAdditionalValues(context, record.getFlowType(), record.getRecordIndex());
    }
}
