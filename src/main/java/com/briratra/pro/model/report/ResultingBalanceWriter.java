/*
 * Writes the report's total-balance row: a bold label in column 0, then one cell per month holding
 * income minus expenses. Expense and profit records are fetched through ReportHelper, which
 * narrows them for Detailed reports. A common period is formed that covers the selected date and
 * all records of both kinds, and monthly totals for that period are subtracted. Months are placed
 * from the right, so the latest month lands in column 1, and months whose balance is near zero are
 * left blank.
 */
package com.briratra.pro.model.report;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.internal.XlsxStrings;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ResultingBalanceWriter {

    private final IDataFile dataFile;
    private XlsxSheet sheetReports;
    private ReportHelper reportHelper;
    private final String boldStyle;
    private final XlsxStrings strings;

    public ResultingBalanceWriter(IDataFile dataFile, XlsxSheet sheetReports, ReportHelper reportHelper, String boldStyle) {
        this.dataFile = dataFile;
        this.sheetReports = sheetReports;
        this.reportHelper = reportHelper;
        this.boldStyle = boldStyle;
        strings = dataFile.getStrings();
    }

    public void generateResultingBalance(int yCoordinate, ReportType reportType, Calendar selectedDate) throws GaldatiaException, XlsxException {

        //Создай ячейку "Итого"
        final Cell cellItogo = reportHelper.createCellWithStyle(StringHelper.getString(R.string.total_balance), boldStyle, strings);
        sheetReports.setCellWithCheck(cellItogo, yCoordinate, 0);

        final List<AccountingRecord> expenses = reportHelper.getRecords(dataFile, FlowType.Expense, reportType, selectedDate);
        final List<AccountingRecord> profits = reportHelper.getRecords(dataFile, FlowType.Profit, reportType, selectedDate);

        // Both kinds share one period, so their monthly lists line up by index.
        ReportPeriod period = getReportPeriod(expenses, profits, selectedDate);

        //Считаем расходы за период
        List<BigDecimal> expensesSums = reportHelper.getTotalSumsByMonths(expenses, period.getStart(), period.getEnd());
        //Считаем доходы за период
        List<BigDecimal> profitsSums = reportHelper.getTotalSumsByMonths(profits, period.getStart(), period.getEnd());

        // Высчитывается итоговый баланс
        List<BigDecimal> resultingBalances = getResultingBalances(expensesSums, profitsSums);

        // Columns run newest first: with 3 months, i=0 (the earliest) goes to column 3 and i=2
        // (the latest) to column 1.
        for (int i = 0; i < resultingBalances.size(); i++) {
            // BigDecimal.equals also compares scale. Small balances are replaced by ZERO itself in
            // getResultingBalances, so they match here and are skipped.
            if (resultingBalances.get(i).equals(BigDecimal.ZERO))
                continue;
            Cell itogoBalance = new Cell();
            itogoBalance.setValue(resultingBalances.get(i).toPlainString());
            sheetReports.setCellWithCheck(itogoBalance, yCoordinate, resultingBalances.size() - i);
        }
    }

    /**
     * Takes the earlier of the two starts and the later of the two ends; when they are equal, the
     * profit period's value is used.
     */
    private ReportPeriod getReportPeriod(List<AccountingRecord> expenses, List<AccountingRecord> profits, Calendar selectedDate) {
        ReportPeriod expensesPeriod = getPeriod(expenses, selectedDate);
        ReportPeriod profitsPeriod = getPeriod(profits, selectedDate);
        Calendar periodStart;
        if (expensesPeriod.getStart().before(profitsPeriod.getStart())) {
            periodStart = expensesPeriod.getStart();
        } else {
            periodStart = profitsPeriod.getStart();
        }
        Calendar periodEnd;
        if (expensesPeriod.getEnd().after(profitsPeriod.getEnd())) {
            periodEnd = expensesPeriod.getEnd();
        } else {
            periodEnd = profitsPeriod.getEnd();
        }
        return new ReportPeriod(periodStart, periodEnd);
    }

    /**
     * Starts from a single-day span at selectedDate and widens it to the earliest and latest
     * record dates, so the selected month is covered even with no records. The ends may be the
     * records' own Calendar objects.
     */
    private ReportPeriod getPeriod(List<AccountingRecord> records, Calendar selectedDate) {
        Calendar periodStart = Calendar.getInstance();
        periodStart.setTimeInMillis(selectedDate.getTimeInMillis());
        Calendar periodEnd = Calendar.getInstance();
        periodEnd.setTimeInMillis(selectedDate.getTimeInMillis());
        for (AccountingRecord r : records) {
            if (r.getDate().before(periodStart)) {
                periodStart = r.getDate();
            }
            if (r.getDate().after(periodEnd)) {
                periodEnd = r.getDate();
            }
        }
        return new ReportPeriod(periodStart, periodEnd);
    }

    /**
     * Pads both lists with zeros to the longer length before subtracting, so a missing month
     * counts as no flow. For example, profits [100, 50] and expenses [30] give [70, 50].
     */
    private List<BigDecimal> getResultingBalances(List<BigDecimal> expenses, List<BigDecimal> profits) {
        List<BigDecimal> result = new ArrayList<>();
        int maximumSize = Math.max(expenses.size(), profits.size());
        // Приведение двух помесячных массивов к одному размеру
        maximize(expenses, maximumSize);
        maximize(profits, maximumSize);
        // Баланс = доходы - расходы
        for (int i=0; i<maximumSize; i++) {
            BigDecimal balance = profits.get(i).subtract(expenses.get(i));
            // Не отображаются маленькие (до 1 копейки) значения
            if (balance.abs().compareTo(new BigDecimal(0.01)) < 0)
                balance = BigDecimal.ZERO;
            result.add(balance);
        }
        return result;
    }

    // Увеличивает размер массива до заданного
    private void maximize(List<BigDecimal> arrayList, int size) {
        // Appends zeros in place, so the caller's list grows too.
        if (size > arrayList.size()) {
            for (int i=arrayList.size(); i<size; i++) {
                arrayList.add(new BigDecimal(0));
            }
        }
    }

    /**
     * Holds the start and end of a period as given, without copying them.
     */
    private class ReportPeriod {

        private Calendar start;
        private Calendar end;

        public ReportPeriod(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
        }

        public Calendar getStart() {
            return start;
        }

        public Calendar getEnd() {
            return end;
        }
    }
}
