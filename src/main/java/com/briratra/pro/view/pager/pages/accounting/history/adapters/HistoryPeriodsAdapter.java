/*
 * Base for the summary adapters. It folds records into one statistics object per integer key and
 * shows those objects in ascending key order. Subclasses decide which records count and how a date
 * maps to a key. They must call initStatistics from their constructor, because the map and the key
 * list stay null until then and every adapter method reads them.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters;

import android.widget.BaseAdapter;

import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics.PeriodStatistics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HistoryPeriodsAdapter<T extends PeriodStatistics> extends BaseAdapter {
    protected final String account;
    private Map<Integer, T> historyItems;
    private List<Integer> sortedKeys;

    public HistoryPeriodsAdapter(String account) {
        this.account = account;
    }

    protected void initStatistics(List<AccountingRecord> records) {
        this.historyItems = createStatistics(records);
    }

    private Map<Integer, T> createStatistics(List<AccountingRecord> records) {
        Map<Integer, T> result = new HashMap<Integer, T>();
        for (AccountingRecord record : records) {
            if(isRecordCorresponds(record)) {
                // getStatisticsForDate must store any new object in the map and return the stored
                // one, so later records with the same key add to the same totals.
                T statistics = getStatisticsForDate(result, record.getDate());
                statistics.addRecord(record);
            }
        }
        // Sorting fills the sortedKeys field as a side effect and leaves the map itself unordered.
        sortStatistics(result);
        return result;
    }

    private void sortStatistics(Map<Integer, T> statistics) {
        sortedKeys = new ArrayList<Integer>();
        sortedKeys.addAll(statistics.keySet());
        Collections.sort(sortedKeys, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });
    }

    protected abstract boolean isRecordCorresponds(AccountingRecord record);

    protected abstract T getStatisticsForDate(Map<Integer, T> allStatistics, Calendar date);

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the period keys, a year or a month number, not positions.
        return sortedKeys.get(position);
    }

    @Override
    public T getItem(int position) {
        Integer key = sortedKeys.get(position);
        return historyItems.get(key);
    }
}
