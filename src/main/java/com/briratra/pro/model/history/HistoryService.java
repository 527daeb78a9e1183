/*
 * Backs the history screen. It loads the data file, lists the categories and accounts, and adds an
 * "all" entry to each. It steps dates by period, filters each flow list by date, account and
 * category and sorts it, and deletes or opens records for editing. If loading fails in the
 * constructor, dataFile stays null. The list methods then return empty results, but deleteRecord
 * does not guard against it.
 */
package com.briratra.pro.model.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowTypeConverter;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.DatesPeriod;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.RecordsFilter;
import com.briratra.pro.view.ActivityEdit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryService {
    private final Context context;
    private DataFile dataFile;
    private RecordsFilter recordsFilter;

    /**
     * StringHelper is initialised before the data file is opened. Any I/O or workbook error is
     * printed and leaves dataFile null.
     */
    public HistoryService(Context context) {
        this.context = context;
        this.recordsFilter = new RecordsFilter();
        try {
            StringHelper.init(context);
            this.dataFile = DataFile.getInstance(context);
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "all" category comes first, followed by expense categories and then profit categories.
     * The list is empty when no data file was loaded.
     */
    public List<Category> getCategories() throws GaldatiaException {
        List<Category> result = new ArrayList<>();
        if (dataFile != null) {
            result.add(getHistoryUnitingCategory());
            result.addAll(dataFile.getExpenseCats());
            result.addAll(dataFile.getProfitCats());
        }
        return result;
    }

    /**
     * A new object is built on each call. filterRecords therefore recognises it only through
     * Category.equals, not by identity.
     */
    public Category getHistoryUnitingCategory() {
        return new Category(getUnitingString(), null, 0.0, 0.0);
    }

    public Calendar incrementDate(Calendar date, PeriodType periodType) {
        return addDate(date, periodType, 1);
    }

    public Calendar decrementDate(Calendar date, PeriodType periodType) {
        return addDate(date, periodType, -1);
    }

    /**
     * The given Calendar is changed in place and returned. Custom, or any other type not listed,
     * leaves it unchanged. Month steps use Calendar.add, so Jan 31 plus one month becomes the last
     * day of February.
     */
    private Calendar addDate(Calendar date, PeriodType periodType, int value) {
        if (periodType == PeriodType.Day)
            date.add(Calendar.DAY_OF_MONTH, value);
        else if (periodType == PeriodType.Week)
            date.add(Calendar.WEEK_OF_YEAR, value);
        else if (periodType == PeriodType.Month)
            date.add(Calendar.MONTH, value);
        else if (periodType == PeriodType.Year)
            date.add(Calendar.YEAR, value);
        return date;
    }

    public List<String> getAccounts() {
        List<String> result = tryToGetAccounts();
        // The "all" account is appended after the real account names, so it appears last.
        result.add(getHistoryUnitingAccount());
        return result;
    }

    public String getHistoryUnitingAccount() {
        return getUnitingString();
    }

    private String getUnitingString() {
        return context.getString(R.string.history_filter_all);
    }

    private List<String> tryToGetAccounts() {
        List<String> result;
        if (dataFile == null)
            result = new ArrayList<>();
        else
            try {
                result = dataFile.getAccountNames();
            } catch (GaldatiaException e) {
                e.printStackTrace();
                result = new ArrayList<>();
            }
        return result;
    }

    public AccountingRecords tryToGetAllRecords() {
        AccountingRecords result;
        try {
            result = getAllRecords();
        } catch (NullPointerException | XlsxException | GaldatiaException e) {
            result = new AccountingRecords();
        }
        return result;
    }

    public AccountingRecords getAllRecords() throws XlsxException, GaldatiaException {
        // The arguments follow the constructor order of expense, profit, transfer.
        return new AccountingRecords(dataFile.getRecords(FlowType.Expense), dataFile.getRecords(FlowType.Profit),
                dataFile.getRecords(FlowType.Transfer));
    }

    public AccountingRecords filterRecords(AccountingRecords records, DatesPeriod datesPeriod, String accountName,
                                           CategoryBase category) {
        // A null account or category, or the "all" entry, becomes null here, which means that
        // filter is not applied.
        String account = null;
        if (accountName != null)
            if (!accountName.equals(getHistoryUnitingAccount()))
                account = accountName;

        CategoryBase cat = null;
        if (category != null)
            if (!category.equals(getHistoryUnitingCategory()))
                cat = category;

        List<AccountingRecord> expense = filterRecordsAndSortByDate(records.getExpense(), datesPeriod, account, cat);
        List<AccountingRecord> profit = filterRecordsAndSortByDate(records.getProfit(), datesPeriod, account, cat);
        List<AccountingRecord> transfer = filterRecordsAndSortByDate(records.getTransfer(), datesPeriod, account, cat);

        return new AccountingRecords(expense, profit, transfer);
    }

    private List<AccountingRecord> filterRecordsAndSortByDate(List<AccountingRecord> records, DatesPeriod period,
                                                              String account, CategoryBase category) {
        // Each flow list is filtered and sorted separately, so the three lists stay apart in the
        // result.
        List<AccountingRecord> result = recordsFilter.filterRecords(records, period, account, category);
        result = sortRecordsByDate(result);
        return result;
    }

    public void deleteRecord(AccountingRecord record) {
        // A flow type other than these three deletes nothing, but the cache refresh below is still
        // requested.
        switch (record.getFlowType()) {
            case Profit:
                dataFile.getSheetProfit().deleteRecord(record);
                break;
            case Expense:
                dataFile.getSheetExpense().deleteRecord(record);
                break;
            case Transfer:
                dataFile.getSheetTransfer().deleteRecord(record);
                break;
        }
        dataFile.refreshCacheInTheFuture();
    }

    public void editRecord(AccountingRecord record) {
        Bundle data = new Bundle();
        // The edit screen gets the flow type as its integer code under "type" and the record's row
        // index under "row".
        data.putInt("type", FlowTypeConverter.convert(record.getFlowType()));
        data.putInt("row", record.getRecordIndex());

        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    private List<AccountingRecord> sortRecordsByDate(List<AccountingRecord> records) {
        // The list is sorted in place and returned. Newest records come first, and records with
        // the same time are ordered expense, profit, transfer, debt.
        Collections.sort(records, new Comparator<AccountingRecord>() {
            @Override
            public int compare(AccountingRecord lhs, AccountingRecord rhs) {
                // Only the sign of the long difference is used, which avoids the overflow that
                // casting it to int could cause.
                long delta = lhs.getDate().getTimeInMillis() - rhs.getDate().getTimeInMillis();
                if (delta == 0)
                    return compareTypes(lhs, rhs);
                else if (delta > 0)
                    return -1;
                else
                    return 1;
            }

            private int compareTypes(AccountingRecord lhs, AccountingRecord rhs) {
                return getFlowPriority(lhs.getFlowType()) - getFlowPriority(rhs.getFlowType());
            }

            private int getFlowPriority(FlowType flowType) {
                // Any flow type not matched keeps 0 and sorts ahead of expenses when times are
                // equal.
                int result = 0;
                switch (flowType) {
                    case Profit:
                        result = 2;
                        break;
                    case Expense:
                        result = 1;
                        break;
                    case Transfer:
                        result = 3;
                        break;
                    case Debt:
                        result = 4;
                        break;
                }
                return result;
            }
        });

        return records;
    }
}
