/*
 * Builds the detailed report and, when the settings ask for a diagram, a chart of expense category
 * totals. generateReport resets the per-run state and runs the base layout. For expenses without
 * subcategories, the base calls the overridden writeSums, which switches to writeSumsForExpense.
 * That method writes one bold name and value row per non-zero category, caches each name and
 * value, and records the first and last row of the block. After layout, createDiagramIfNeeded
 * gives the cached lists and row range to the report sheet to build the chart.
 */
package com.briratra.pro.model.report.generator;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.report.ReportSettings;
import com.briratra.pro.model.report.ReportType;
import com.briratra.pro.model.report.diagram.chart.ChartValues;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DetailedReportGenerator extends ReportGenerator {

    private List<String> namesCache;
    private List<String> valuesCache;
    /**
     * First and last sheet rows of the expense category block, -1 until writeSumsForExpense runs.
     */
    private int rowStart;
    private int rowEnd;
    /**
     * Chart source columns, matching where writeCategorySumAndSaveCache puts names (0) and values
     * (1).
     */
    private int categoriesColumn;
    private int valuesColumn;
    /**
     * When true, category description rows are skipped. This keeps the rows between rowStart and
     * rowEnd to category rows only, which is the range the chart reads.
     */
    private boolean needToCreateDiagram = false;

    public DetailedReportGenerator(IDataFile dataFile, String reportSheetName) {
        super(dataFile, reportSheetName);
    }

    @Override
    public void generateReport(ReportSettings settings, Calendar detailedReportDate) throws XlsxException, GaldatiaException, IOException {
        // Must run before super.generateReport, because the caches and row range are filled during
        // the base layout through the overridden writeSums.
        initDataBeforeGeneration();
        needToCreateDiagram = (settings == ReportSettings.GenerateDiagram);
        super.generateReport(settings, detailedReportDate);

        createDiagramIfNeeded();
    }

    private void initDataBeforeGeneration() {
        categoriesColumn = 0;
        valuesColumn = 1;
        rowStart = -1;
        rowEnd = -1;
        namesCache = new ArrayList<>();
        valuesCache = new ArrayList<>();
        sheetReports.clear();
    }

    @Override
    protected int writeSums(List<AccountingRecord> records, FlowType flowType, boolean needToShowSubcategories, int rowIndex) throws GaldatiaException {
        // Only expense blocks without subcategories take the caching path; profit blocks and
        // subcategory views use the base layout unchanged.
        return (flowType == FlowType.Expense && !needToShowSubcategories) ?
                writeSumsForExpense(records, rowIndex) : super.writeSums(records, flowType, needToShowSubcategories, rowIndex);
    }

    /**
     * The total row sits at rowIndex and category rows start at rowIndex + 1, which becomes
     * rowStart.
     */
    protected int writeSumsForExpense(List<AccountingRecord> records, int rowIndex) throws GaldatiaException {
        writeTotalSums(records, rowIndex);
        int row = rowIndex + 1;
        rowStart = row;

        List<Category> categories = dataFile.getExpenseCats(AccountingPeriod.No);
        for (Category c : categories) {
            row = writeCategorySumForExpense(c, records, row);
        }

        // If no category has a non-zero sum, row never advances and rowEnd ends one below
        // rowStart. For example, rowStart 5 gives rowEnd 4.
        rowEnd = row - 1;
        return row;
    }

    protected int writeCategorySumForExpense(Category category, List<AccountingRecord> records, int rowIndex) {
        return writeCategorySumForExpenseInternal(category, records, rowIndex);
    }

    /**
     * Moves down one row only when a sum row was written; description rows follow only when no
     * diagram is built.
     */
    protected int writeCategorySumForExpenseInternal(Category category, List<AccountingRecord> records, int rowIndex) {
        boolean hasSum = writeCategorySumAndSaveCache(category, records, rowIndex);
        if (hasSum) {
            rowIndex++;
            if (!needToCreateDiagram) {
                rowIndex = writeCategoryDetails(category, records, false, rowIndex);
            }
        }
        return rowIndex;
    }

    private boolean writeCategorySumAndSaveCache(Category category, List<AccountingRecord> records, int rowIndex) {
        boolean hasSum = false;
        List<BigDecimal> sums = helper.getSumsForMonths(category, records);
        if (needToWrite(sums)) {
            namesCache.add(category.getName());
            Cell nameCell = createBoldCell(category.getName());
            sheetReports.setCellWithCheck(nameCell, rowIndex, 0);


            // Only column 1 is written here, so any count other than one aborts generation with a
            // RuntimeException. An empty list never reaches this point, because needToWrite
            // returns false for it.
            if (sums.size() != 1)
                throw new RuntimeException("DetailedReportGenerator.writeCategorySumAndSaveCache() - too mach sums: " + sums.size());

            BigDecimal monthSum = sums.get(0);
            valuesCache.add(monthSum.toPlainString());

            Cell cell = new Cell();
            cell.setValue(monthSum.toPlainString());
            cell.setStyle(boldStyle);
            sheetReports.setCellWithCheck(cell, rowIndex, 1);

            hasSum = true;
        }
        return hasSum;
    }

    /**
     * Runs after the whole layout, so the caches and row range cover every category written in
     * this run.
     */
    private void createDiagramIfNeeded() {
        if (needToCreateDiagram) {
            ChartValues categories = new ChartValues(categoriesColumn, rowStart, rowEnd, namesCache);
            ChartValues values = new ChartValues(valuesColumn, rowStart, rowEnd, valuesCache);
            sheetReports.createDiagram(categories, values);
        }
    }

    @Override
    protected ReportType getReportType() {
        return ReportType.Detailed;
    }
}
