/*
 * Picks the list adapter for the history page from the period type and its bounds, and installs
 * it. A custom range that spans different years becomes a list of years. A Year period, or a
 * custom range within one year that crosses months, becomes a list of months. Anything else lists
 * the records themselves. Each branch also sets the list's behaviour: summary lists drop the
 * context menu and drill down on a tap by changing the page's period, while the records list gets
 * the context menu back and loses the tap listener.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.model.history.PeriodType;
import com.briratra.pro.view.pager.pages.accounting.history.HistoryPage;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics.MonthStatistics;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.statistics.YearStatistics;

import java.util.Calendar;
import java.util.List;

public class HistoryAdaptersFactory {
    private final IDataFile dataFile;
    private final Context context;
    private final ListView historyList;
    private final HistoryPage historyPage;
    private final HistoryService historyService;

    public HistoryAdaptersFactory(IDataFile dataFile, Context context, ListView historyList, HistoryPage historyPage, HistoryService historyService) {
        this.dataFile = dataFile;
        this.context = context;
        this.historyList = historyList;
        this.historyPage = historyPage;
        this.historyService = historyService;
    }

    public BaseAdapter createAdapter(PeriodType periodType, String account, Calendar periodStart, Calendar periodEnd, List<AccountingRecord> records) {
        BaseAdapter historyListAdapter;
        // The year test runs first, so a custom range from March of one year to February of the
        // next gives a years list even though the months also differ. A range from the 5th to the
        // 20th of a single month passes neither test and lists records.
        if (needToShowYearsList(periodType, periodStart, periodEnd))
            historyListAdapter = initYearsList(records, account, periodStart);
        else if (needToShowMonthList(periodType, periodStart, periodEnd))
            historyListAdapter = initMonthList(records, account, periodStart);
        else
            historyListAdapter = initRecordsList(records);
        // The adapter is attached to the ListView here as well as returned, so the caller gets it
        // already in place.
        historyList.setAdapter(historyListAdapter);
        return historyListAdapter;
    }

    private boolean needToShowYearsList(PeriodType periodType, Calendar periodStart, Calendar periodEnd) {
        return periodType == PeriodType.Custom && periodStart.get(Calendar.YEAR) != periodEnd.get(Calendar.YEAR);
    }

    private boolean needToShowMonthList(PeriodType periodType, Calendar periodStart, Calendar periodEnd) {
        // && binds tighter than ||, so this reads as Year, or Custom with differing months. A Year
        // period always gives months, whatever its bounds.
        return periodType == PeriodType.Year || periodType == PeriodType.Custom && periodStart.get(Calendar.MONTH) != periodEnd.get(Calendar.MONTH);
    }

    private BaseAdapter initYearsList(List<AccountingRecord> records, String selectedAccountName, final Calendar periodStart) {
        String account = selectedAccountName;
        // When the selected name equals the uniting account, the statistics are given null instead
        // of that name.
        if (historyService.getHistoryUnitingAccount().equals(selectedAccountName))
            account = null;
        final BaseAdapter historyListAdapter = new HistoryYearsAdapter(account, records);
        // Year rows have no context menu. A tap sets the period begin year to that row's year and
        // switches the page to Year, which createAdapter maps to a month list.
        historyPage.unregisterForContextMenu(historyList);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YearStatistics statistics = ((HistoryYearsAdapter) historyListAdapter).getItem(position);
                historyPage.setPeriodBeginField(Calendar.YEAR, statistics.getYear());
                historyPage.setSelectedPeriod(PeriodType.Year);
            }
        });
        return historyListAdapter;
    }

    private BaseAdapter initRecordsList(List<AccountingRecord> records) {
        BaseAdapter historyListAdapter = new HistoryItemsAdapter(records, dataFile, context);
        historyPage.registerForContextMenu(historyList);
        // The same ListView may still hold a drill-down listener from an earlier years or months
        // adapter, so it is cleared here.
        historyList.setOnItemClickListener(null);
        return historyListAdapter;
    }

    private BaseAdapter initMonthList(List<AccountingRecord> records, String selectedAccountName, final Calendar periodStart) {
        String account = selectedAccountName;
        if (historyService.getHistoryUnitingAccount().equals(selectedAccountName))
            account = null;
        // Months are built only for the start's year. Any Custom range that reaches this point
        // lies within one year, so that year covers the whole range.
        final BaseAdapter historyListAdapter = new HistoryMonthsAdapter(account, records, periodStart.get(Calendar.YEAR));
        historyPage.unregisterForContextMenu(historyList);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MonthStatistics statistics = ((HistoryMonthsAdapter) historyListAdapter).getItem(position);
                // The month number is set on the period's begin field and the page switches to
                // Month. The day goes to 1 first, so the 31st does not roll over into the next
                // month.
                historyPage.setPeriodBeginField(Calendar.DAY_OF_MONTH, 1);
                historyPage.setPeriodBeginField(Calendar.MONTH, statistics.getMonthNumber());
                historyPage.setSelectedPeriod(PeriodType.Month);
            }
        });
        return historyListAdapter;
    }
}
