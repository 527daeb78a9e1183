/*
 * Computes month-by-month report figures from accounting records: month lists, sums per category,
 * per description or over all records, plus description lists and shared-string cells. Every month
 * series walks a first-of-month cursor from the earliest record's month until it passes a day-2
 * bound in the last month. So getMonths, getSumsForMonths and getSumByDescriptions yield lists of
 * equal length for the same records, and index i means the same month in each. The optional
 * lastMonth, set beforehand with setLastMonth, stretches that bound. Records are cast to
 * FlowRecord wherever a category is read, so those lists must hold flow records.
 */
package com.briratra.pro.model.report;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.internal.XlsxStrings;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.RecordsFilter;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportHelper {

    /**
     * The month of the report's last column. Every month span runs at least to it, so all blocks
     * put a month in the same column. Null leaves each span ending at its own last record.
     */
    private Calendar lastMonth;

    /**
     * Stored as given, not copied; getMaximumDate reads it on each call, so set it before asking
     * for month series.
     */
    public void setLastMonth(Calendar lastMonth) {
        this.lastMonth = lastMonth;
    }

    /**
     * Builds an ordered list of non-empty descriptions, unique ignoring case. It first takes those
     * in the latest record's month whose category matches, with subcategories when asked, then any
     * others whose category equals category exactly. An empty record list gives an empty list.
     */
    public List<String> getDescriptions(CategoryBase category, List<AccountingRecord> records, boolean withSubcategories) {
        ArrayList<String> result = new ArrayList<>();
        Calendar lastDate = getLastDate(records);
        for (AccountingRecord r : records) {
            CategoryBase cat = ((FlowRecord) r).getCategory();
            // Only the month field is compared, so a record from the same month of an earlier year
            // also passes this test.
            if (lastDate.get(Calendar.MONTH) != r.getDate().get(Calendar.MONTH)) {
                continue;
            }
            if (isCategoryCorresponds(category, cat, withSubcategories)) {
                if (findString(r.getDescription(), result) == -1) {
                    if (!r.getDescription().equals("")) {
                        result.add(r.getDescription());
                    }
                }
            }
        }
        // The second pass appends older descriptions of the exact category after the current
        // month's ones, keeping current-month entries at the front.
        for (AccountingRecord r : records) {
            if (r.getDescription().equals("")) {
                continue;
            }
            if (findString(r.getDescription(), result) == -1) {
                if (((FlowRecord) r).getCategory().equals(category)) {
                    result.add(r.getDescription());
                }
            }
        }
        return result;
    }

    /**
     * Returns one Calendar per month, from the first day of the earliest record's month through
     * the latest record's month, or the last month when that is later. Each entry is a separate copy, so advancing currentDate leaves it
     * unchanged. With no records the list holds only the last month, or the current time when
     * none is set.
     */
    public List<Calendar> getMonths(List<AccountingRecord> records) {

        ArrayList<Calendar> result = new ArrayList<>();
        Calendar currentDate = Calendar.getInstance();
        Calendar date;

        Calendar min = getFirstDate(records);
        if (min != null) {
            currentDate = getFirstDayOfFirstMonth(records);
            date = getMaximumDate(records);
            // Trace: records from Jan 15 to Mar 20 give cursors Jan 1, Feb 1 and Mar 1; Apr 1 is
            // after the Mar 2 bound, so three months are returned. The loop adds before testing,
            // so at least one month is always returned.
            while (true) {
                // A fresh copy is needed because currentDate is advanced in place on the next
                // step.
                Calendar newDate = Calendar.getInstance();
                newDate.setTime(currentDate.getTime());
                result.add(newDate);
                currentDate.add(Calendar.MONTH, 1);
                if (currentDate.after(date)) {
                    break;
                }
            }
        }
        else
            result.add(lastMonth != null ? (Calendar) lastMonth.clone() : currentDate);
        return result;
    }

    /**
     * Sums each month for cat and every category it contains. A null cat or no records give an
     * empty list; otherwise there is one entry per getMonths month, with zero for months without
     * matches.
     */
    public ArrayList<BigDecimal> getSumsForMonths(CategoryBase cat, List<AccountingRecord> allRecords) {
        ArrayList<BigDecimal> results = new ArrayList<>();
        if(cat==null)
            return results;
        Calendar cal = getFirstDate(allRecords);
        if(cal==null)
            return results;
        cal = getFirstDayOfFirstMonth(allRecords);
        Calendar maxDate = getMaximumDate(allRecords);

        while (true) {
            BigDecimal sum = BigDecimal.ZERO;
            for (AccountingRecord r : allRecords) {
                if (isRecordInDate(cal, r)) {
                    CategoryBase cat2 = ((FlowRecord) r).getCategory();
                    // Unlike getSumByDescriptions, subcategories are always included here.
                    if (!(cat.equals(cat2) || cat.containsCategory(cat2)))
                        continue;
                    try {
                        // Sums are parsed from their text; a value BigDecimal cannot parse is left
                        // out of the month total instead of failing the whole series.
                        sum = sum.add(new BigDecimal(r.getSum()));
                    } catch (NumberFormatException e) {
                    }
                }
            }
            results.add(sum);
            cal = getNextMonth(cal);
            if (cal.after(maxDate))
                break;
        }
        return results;
    }

    //Сумма всех записей по месяцам за все время
    public ArrayList<BigDecimal> getTotalSumsByMonths(List<AccountingRecord> allRecords) {
        // Both bounds come from allRecords, and getMaximumDate already applies lastMonth. With no
        // records the first date is null and the result is empty.
        return getTotalSumsByMonths(allRecords, getFirstDate(allRecords), getMaximumDate(allRecords));
    }

    //Сумма всех записей по месяцам за период
    public ArrayList<BigDecimal> getTotalSumsByMonths(List<AccountingRecord> allRecords, Calendar firstDate, Calendar lastDate) {
        ArrayList<BigDecimal> results = new ArrayList<>();
        if (firstDate == null) //Без начальной даты результат пустой
            return results;

        Calendar maxDate = lastDate;
        Calendar cal = getFirstDayOfMonth(firstDate);

        // Второй день последнего месяца, чтобы первое число этого месяца вошло в диапазон
        maxDate.set(Calendar.DAY_OF_MONTH, 2);
        while (true)
        {
            BigDecimal sum = BigDecimal.ZERO;
            for (AccountingRecord r : allRecords)
            {
                if (isRecordInDate(cal, r))
                {
                    try
                    {
                        sum = sum.add(new BigDecimal(r.getSum()));
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
            }
            results.add(sum);
            cal = getNextMonth(cal);

            if (cal.after(maxDate)) break;
        }
        return results;
    }

    /**
     * For each month, adds records whose category matches, with subcategories when asked, and
     * whose description equals description ignoring case. It uses the same month span as getMonths
     * and is empty when there are no records.
     */
    public List<BigDecimal> getSumByDescriptions(CategoryBase category, String description, List<AccountingRecord> records, boolean withSubcategories) {
        ArrayList<BigDecimal> result = new ArrayList<>();
        if (getFirstDate(records) != null) {
            Calendar maxDate = getMaximumDate(records);
            for (Calendar calendar = getFirstDayOfFirstMonth(records); ; ) {
                BigDecimal sum = BigDecimal.ZERO;
                for (AccountingRecord r : records) {
                    if (isRecordInDate(calendar, r)) {
                        CategoryBase cat = ((FlowRecord) r).getCategory();
                        if (isCategoryCorresponds(category, cat, withSubcategories)) {
                            if (description.equalsIgnoreCase(r.getDescription())) {
                                try {
                                    sum = sum.add(new BigDecimal(r.getSum()));
                                } catch (NumberFormatException ex) {
                                }
                            }
                        }
                    }
                }
                result.add(sum);
                calendar = getNextMonth(calendar);

                if (calendar.after(maxDate)) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True for the same category, or for one it contains when withSubcategories is set.
     */
    private boolean isCategoryCorresponds(CategoryBase category, CategoryBase cat, boolean withSubcategories) {
        return category.equals(cat) || (withSubcategories && category.containsCategory(cat));
    }

    /**
     * Linear, case-insensitive search that returns the index of the first match, or -1.
     */
    private int findString(String str, ArrayList<String> strings) {
        for (int i = 0; i < strings.size(); i++)
        {
            if (str.equalsIgnoreCase(strings.get(i)))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first category equal to cat, or -1.
     */
    private int findCategory(CategoryBase cat, ArrayList<CategoryBase> categories) {
        for (int i = 0; i < categories.size(); i++) {
            if (cat.equals(categories.get(i)))
                return i;
        }
        return -1;
    }

    /**
     * Year and month must both match, so the same month of another year falls outside.
     */
    private boolean isRecordInDate(Calendar cal, AccountingRecord r) {

        return (cal.get(Calendar.YEAR) == r.getDate().get(Calendar.YEAR))
                && (cal.get(Calendar.MONTH) == r.getDate().get(Calendar.MONTH));
    }

    private Calendar getFirstDayOfFirstMonth(List<AccountingRecord> allRecords) {
        return getFirstDayOfMonth(getFirstDate(allRecords));
    }

    /**
     * Works on a copy so the record's own Calendar is not moved by later add calls. The time of
     * day is kept, which the day-2 bound allows for.
     */
    private Calendar getFirstDayOfMonth(Calendar firstDate) {
        Calendar result = Calendar.getInstance();
        result.setTime(firstDate.getTime());
        result.set(Calendar.DAY_OF_MONTH, 1);
        return result;
    }

    /**
     * Copy of the latest date, or of the last month when that is later, moved to day 2, so a
     * first-of-month cursor in that month is not after it while the next month's cursor is. Null
     * when there are no records.
     */
    private Calendar getMaximumDate(List<AccountingRecord> allRecords) {
        Calendar lastDate = getLastDate(allRecords);
        if(lastDate==null)
            return null;
        if (lastMonth != null && lastMonth.after(lastDate))
            lastDate = lastMonth;
        Calendar maxDate = Calendar.getInstance();
        maxDate.setTime(lastDate.getTime());
        // Второй день последнего месяца, чтобы первое число этого месяца вошло в диапазон
        maxDate.set(Calendar.DAY_OF_MONTH, 2);
        return maxDate;
    }

    /**
     * Moves cal in place and returns the same object; callers pass only cursors they created
     * themselves.
     */
    private Calendar getNextMonth(Calendar cal) {
        cal.add(Calendar.MONTH, 1);
        return cal;
    }

    /**
     * Returns the record's own Calendar, not a copy, or null for an empty list. On ties the
     * earlier list entry wins.
     */
    private Calendar getFirstDate(List<AccountingRecord> records) {
        Calendar result = null;
        for (AccountingRecord r : records) {
            if (result == null) {
                result = r.getDate();
            } else if (r.getDate().before(result)) {
                result = r.getDate();
            }
        }
        return result;
    }

    /**
     * Same as getFirstDate but for the latest date; null for an empty list.
     */
    private Calendar getLastDate(List<AccountingRecord> records) {
        Calendar result = null;
        for (AccountingRecord r : records) {
            if (result == null) {
                result = r.getDate();
            } else if (r.getDate().after(result)) {
                result = r.getDate();
            }
        }
        return result;
    }

    public Cell createCellWithStyle(String str, String style, XlsxStrings strings) {
        Cell cell = createCell(str, strings);
        cell.setStyle(style);
        return cell;
    }

    /**
     * Type "s" marks a shared-string cell, so the value is the index returned by addString, not
     * the text.
     */
    public Cell createCell(String str, XlsxStrings strings) {
        Cell cell = new Cell();
        cell.setType("s");
        int i = strings.addString(str);
        String value = String.valueOf(i);
        cell.setValue(value);
        return cell;
    }

    /**
     * Monthly reports use every record of the flow type; Detailed ones pass them through
     * RecordsFilter with selectedDate.
     */
    public List<AccountingRecord> getRecords(IDataFile dataFile, FlowType type, ReportType reportType, Calendar selectedDate) throws XlsxException, GaldatiaException {
        List<AccountingRecord> result = dataFile.getRecords(type);
        if (reportType == ReportType.Detailed) {
            result = new RecordsFilter().filterRecordsByDate(selectedDate, result, true);
        }
        return result;
    }
}
