/*
 * Filters accounting records by calendar day or month, by an inclusive time period, and by account
 * and category. Transfers and flow records are matched by different rules. A transfer passes only
 * when no category is chosen, and then by either of its two accounts.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.sheet.recording.Record;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordsFilter {
    private final static int MillisInSeconds = 1000;

    /**
     * Year and month must match, and the day of month must also match unless OnlyMonth is true.
     */
    public List<AccountingRecord> filterRecordsByDate(Calendar date, List<AccountingRecord> list, boolean OnlyMonth) {
        ArrayList<AccountingRecord> result = new ArrayList<>();
        for (AccountingRecord record : list) {
            Calendar itemDate = record.getDate();
            if ((itemDate.get(Calendar.YEAR) == date.get(Calendar.YEAR))
                    && (itemDate.get(Calendar.MONTH) == date.get(Calendar.MONTH))
                    && ((itemDate.get(Calendar.DATE) == date.get(Calendar.DATE)) || OnlyMonth))
                result.add(record);
        }
        return result;
    }

    public List<AccountingRecord> filterRecords(List<AccountingRecord> list, DatesPeriod period, String account, CategoryBase category) {
        ArrayList<AccountingRecord> result = new ArrayList<>();
        for (AccountingRecord record : list) {
            // A null account or a null category places no restriction on that criterion.
            if (correspondsByDate(record, period) && corresponds(record, category, account))
                result.add(record);
        }
        return result;
    }

    public static <T extends Record> List<T> filterRecordsByDate(List<T> list, DatesPeriod period) {
        ArrayList<T> result = new ArrayList<>();
        for (T record : list) {
            if (correspondsByDate(record, period))
                result.add(record);
        }
        return result;
    }

    private static boolean correspondsByDate(Record record, DatesPeriod period) {
        Calendar itemDate = record.getDate();
        return isDateInPeriod(itemDate, period.getStart(), period.getEnd());
    }

    /**
     * Times are compared in whole seconds with both ends inclusive, so milliseconds are dropped.
     * An item at 10:00:00.700 still falls inside a period ending at 10:00:00.000.
     */
    private static boolean isDateInPeriod(Calendar date, Calendar start, Calendar end) {
        long itemTime = date.getTimeInMillis() / MillisInSeconds;
        long periodStart = start.getTimeInMillis() / MillisInSeconds;
        long periodEnd = end.getTimeInMillis() / MillisInSeconds;
        return periodStart <= itemTime && itemTime <= periodEnd;
    }

    /**
     * Records that are neither transfers nor flow records never match, and transfers are rejected
     * whenever a category is given.
     */
    private boolean corresponds(AccountingRecord item, CategoryBase category, String account) {
        if (item instanceof TransferRecord && category == null)
            return corresponds((TransferRecord) item, account);
        if (item instanceof FlowRecord)
            return corresponds((FlowRecord) item, category, account);
        return false;
    }

    private boolean corresponds(TransferRecord transfer, String account) {
        if (account == null)
            return true;
        // A transfer matches when the account is either its source or its destination.
        return transfer.getDstAccount().equals(account) || transfer.getSrcAccount().equals(account);
    }

    private boolean corresponds(FlowRecord record, CategoryBase category, String account) {
        return ((account == null) || record.getAccount().equals(account))
                && isCategoryCorresponds(record, category);
    }

    /**
     * Matches the selected category itself or any category it contains.
     */
    private boolean isCategoryCorresponds(FlowRecord record, CategoryBase selectedCategory) {
        return (selectedCategory == null) ||
                record.getCategory().equals(selectedCategory) ||
                selectedCategory.containsCategory(record.getCategory());
    }
}
