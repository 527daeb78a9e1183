/*
 * Lays out a report sheet as an expense block, then a profit block, then a resulting balance row.
 * generateReport clears the sheet, finds the latest month among all records (or the report date)
 * and hands it to ReportHelper. Each block then writes a title, a year row, a month row, a total
 * row, and a row for each category with a non-zero sum. Subcategory rows and, in detailed reports,
 * description rows can follow. Column 0 holds labels and months run right to left, the first month
 * in helper order taking the rightmost column. Every write method takes a row index and returns
 * the next free row; subclasses change behaviour through writeSums and getReportType.
 */
package com.briratra.pro.model.report.generator;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.internal.XlsxStrings;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.Merge;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.report.ReportHelper;
import com.briratra.pro.model.report.ReportSettings;
import com.briratra.pro.model.report.ReportSheet;
import com.briratra.pro.model.report.ReportType;
import com.briratra.pro.model.report.ResultingBalanceWriter;
import com.briratra.pro.model.utils.MonthPresenter;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class ReportGenerator {
    private XlsxStrings strings;
    protected ReportSheet sheetReports;
    protected IDataFile dataFile;
    protected ReportHelper helper;
    /**
     * Style of the profit sheet's top-left cell, else the expense sheet's, else null; it is used
     * for every bold cell and bold value.
     */
    protected String boldStyle;

    public ReportGenerator(IDataFile dataFile, String reportSheetName) {
        strings = dataFile.getStrings();
        sheetReports = dataFile.getSheetReports(reportSheetName);
        this.dataFile = dataFile;
        helper = new ReportHelper();
        boldStyle = getBoldStyle(dataFile);
    }

    /**
     * A NullPointerException anywhere in the profit chain falls back to the expense sheet, and a
     * second failure leaves the style null.
     */
    private String getBoldStyle(IDataFile dataFile) {
        String style;
        try {
            style = dataFile.getSheetProfit().getSheet().getCell(0, 0).getStyle();
        } catch (NullPointerException e) {
            try {
                style = dataFile.getSheetExpense().getSheet().getCell(0, 0).getStyle();
            } catch (NullPointerException e1) {
                style = null;
            }
        }
        return style;
    }

    /**
     * Subcategories are shown only for ShowSubcategories; every other setting gets the plain
     * category layout here.
     */
    public void generateReport(ReportSettings settings, Calendar detailedReportDate) throws XlsxException, IOException, GaldatiaException {
        boolean needToShowSubcategories = settings == ReportSettings.ShowSubcategories;
        sheetReports.clear();

        // The balance row ends at the latest record or the report date; every block ends there too.
        Calendar lastMonth = detailedReportDate;
        // The scan starts from detailedReportDate and only later record dates replace it, so
        // lastMonth is never earlier than the report date.
        for (FlowType flowType : new FlowType[]{FlowType.Expense, FlowType.Profit})
            for (AccountingRecord record : getRecords(flowType, detailedReportDate))
                if (record.getDate().after(lastMonth))
                    lastMonth = record.getDate();
        helper.setLastMonth(lastMonth);

        int row = 0;
        // Leaves two empty rows between blocks: if the expense block returns next free row 10, the
        // profit title goes to row 12.
        row = generateSubReport(row, FlowType.Expense, needToShowSubcategories, detailedReportDate) + 2;
        row = generateSubReport(row, FlowType.Profit, needToShowSubcategories, detailedReportDate) + 2;
        generateResultingBalance(row, detailedReportDate);
    }

    /**
     * ResultingBalanceWriter gets the same sheet, helper and bold style, so it sees the last month
     * set in generateReport.
     */
    protected void generateResultingBalance(int row, Calendar detailedReportDate) throws GaldatiaException, XlsxException {
        ResultingBalanceWriter resultingBalanceWriter = new ResultingBalanceWriter(dataFile, sheetReports, helper, boldStyle);
        resultingBalanceWriter.generateResultingBalance(row, getReportType(), detailedReportDate);
    }

    /**
     * Title at row, years at row + 1, months at row + 2, sums from row + 3. For example, starting
     * at 0 puts the total row at 3.
     */
    protected int generateSubReport(int row, FlowType flowType, boolean needToShowSubcategories, Calendar detailedReportDate)
            throws GaldatiaException, IOException, XlsxException {
        List<AccountingRecord> records = getRecords(flowType, detailedReportDate);
        setTitle(flowType, row);
        row++;
        writeMonths(records, row);
        row += 2;
        return writeSums(records, flowType, needToShowSubcategories, row);
    }

    /**
     * Called in generateReport's latest-month scan and again in generateSubReport, so records of
     * each flow type are fetched twice per run.
     */
    protected List<AccountingRecord> getRecords(FlowType flowType, Calendar detailedReportDate) throws GaldatiaException, XlsxException {
        return helper.getRecords(dataFile, flowType, getReportType(), detailedReportDate);
    }

    protected void setTitle(FlowType flowType, int row) {
        Cell nameCell;
        if (flowType == FlowType.Expense) {
            nameCell = createBoldCell(StringHelper.getString(R.string.new_templ_types_expense));
        } else {
            nameCell = createBoldCell(StringHelper.getString(R.string.new_templ_types_profit));
        }

        sheetReports.setCellWithCheck(nameCell, row, 0);
    }

    /**
     * Consecutive months with the same year value are merged into one year cell. Because columns
     * are mirrored, a run from index a to b covers sheet columns size - b to size - a. With four
     * months where indexes 0 to 2 share a year, index 3 merges columns 2 to 4. Index 3 then starts
     * a new run of one month, which is not merged.
     */
    protected void writeMonths(List<AccountingRecord> records, int row) {
        List<Calendar> months = helper.getMonths(records);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        int columnToStartMerge = 0;
        int columnToEndMerge = 0;
        String year = "";
        for (int col = 0; col < months.size(); col++) {
            Calendar calendar = months.get(col);
            String value = dateFormat.format(calendar.getTime());
            Cell cell = createCell(value);
            sheetReports.setCellWithCheck(cell, row, months.size() - col);

            // A run grows while the new cell's value equals the run's value; the empty initial
            // value lets the first month open the first run.
            if (cell.getValue().equals(year)) {
                columnToEndMerge = col;
            } else {
                if (columnToEndMerge - columnToStartMerge > 0) {
                    Merge merge = new Merge(row, months.size() - columnToEndMerge, row, months.size() - columnToStartMerge);
                    sheetReports.merges.add(merge);
                }
                columnToStartMerge = col;
                columnToEndMerge = col;
                year = cell.getValue();
            }

            value = MonthPresenter.getMonth(calendar);
            cell = createBoldCell(value);
            sheetReports.setCellWithCheck(cell, row + 1, months.size() - col);
        }

        // Closes the final run, which the loop merges only when a different year follows it.
        if (columnToEndMerge - columnToStartMerge > 0) {
            Merge merge = new Merge(row, months.size() - columnToEndMerge, row, months.size() - columnToStartMerge);
            sheetReports.merges.add(merge);
        }
    }

    /**
     * The total row comes first, then categories of the matching flow type in the order dataFile
     * returns them. Each category takes rows only when it has a non-zero sum.
     */
    protected int writeSums(List<AccountingRecord> records, FlowType flowType, boolean needToShowSubcategories, int row) throws GaldatiaException {
        writeTotalSums(records, row);
        row++;

        List<Category> categories;
        if (flowType == FlowType.Expense) {
            categories = dataFile.getExpenseCats(AccountingPeriod.No);
        } else {
            categories = dataFile.getProfitCats(AccountingPeriod.No);
        }

        for (Category c : categories) {
            row = writeCategorySum(c, records, needToShowSubcategories, row);
        }
        return row;
    }

    /**
     * Zero months are left empty instead of showing 0, and columns are mirrored the same way as in
     * writeMonths.
     */
    protected void writeTotalSums(List<AccountingRecord> records, int row) {
        Cell nameCell = createBoldCell(StringHelper.getString(R.string.reports_total));
        sheetReports.setCellWithCheck(nameCell, row, 0);

        List<BigDecimal> sums = helper.getTotalSumsByMonths(records);
        for (int col = 0; col < sums.size(); col++) {
            if (!sums.get(col).equals(BigDecimal.ZERO)) {
                Cell cell = new Cell();
                cell.setValue(sums.get(col).toPlainString());
                sheetReports.setCellWithCheck(cell, row, sums.size() - col);
            }
        }
    }

    /**
     * Category rows are bold in detailed reports or when subcategories are shown, which sets them
     * apart from the plain subcategory rows. The subcategory loop runs whether or not the category
     * itself wrote a row.
     */
    protected int writeCategorySum(Category category, List<AccountingRecord> records, boolean needToShowSubcategories, int row) {
        boolean bold = getReportType() == ReportType.Detailed || needToShowSubcategories;
        row = writeCategorySumInternal(category, records, bold, bold, needToShowSubcategories, row);

        if (needToShowSubcategories) {
            for (Subcategory subcat : category.getSubcategories()) {
                row = writeSubcategorySum(subcat, records, row);
            }
        }
        return row;
    }

    protected int writeSubcategorySum(Subcategory subcategory, List<AccountingRecord> records, int row) {
        return writeCategorySumInternal(subcategory, records, false, false, true, row);
    }

    /**
     * Returns row unchanged when nothing was written, so empty categories take no space; in
     * detailed reports, description rows follow the sum row.
     */
    protected int writeCategorySumInternal(CategoryBase category, List<AccountingRecord> records, boolean boldName, boolean boldValues, boolean needToShowSubcategories, int row) {
        boolean hasSum = writeCategorySum(category, records, boldName, boldValues, row);
        if (hasSum) {
            row++;
            if (getReportType() == ReportType.Detailed) {
                row = writeCategoryDetails(category, records, needToShowSubcategories, row);
            }
        }
        return row;
    }

    /**
     * Returns true when any month is non-zero. Subcategory names get a leading "- " to tell them
     * apart from top-level Category rows.
     */
    protected boolean writeCategorySum(CategoryBase category, List<AccountingRecord> records, boolean boldName, boolean boldValues, int row) {
        boolean hasSum = false;
        List<BigDecimal> sums = helper.getSumsForMonths(category, records);
        if (needToWrite(sums)) {
            String name;
            if (category instanceof Category) {
                name = category.getName();
            } else {
                name = "- " + category.getName();
            }

            Cell nameCell;
            if (boldName) {
                nameCell = createBoldCell(name);
            } else {
                nameCell = createCell(name);
            }

            sheetReports.setCellWithCheck(nameCell, row, 0);

            for (int col = 0; col < sums.size(); col++) {
                if (!sums.get(col).equals(BigDecimal.ZERO)) {
                    Cell cell = new Cell();
                    cell.setValue(sums.get(col).toPlainString());
                    if (boldValues)
                        cell.setStyle(boldStyle);

                    sheetReports.setCellWithCheck(cell, row, sums.size() - col);
                }
            }
            hasSum = true;
        }
        return hasSum;
    }

    /**
     * Uses compareTo, so zero at any scale counts as zero; an empty list gives false.
     */
    protected boolean needToWrite(List<BigDecimal> sums) {
        for (BigDecimal sum : sums) {
            if (sum.compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * ReportHelper receives the inverse of needToShowSubcategories. Each description takes one
     * row, with its label in column 0 after a "--  " prefix and its non-zero monthly sums in
     * mirrored columns.
     */
    protected int writeCategoryDetails(CategoryBase category, List<AccountingRecord> records, boolean needToShowSubcategories, int row) {
        List<String> descriptions = helper.getDescriptions(category, records, !needToShowSubcategories);
        for (String description : descriptions) {
            Cell cell = createCell("--" + "  " + description);
            sheetReports.setCellWithCheck(cell, row, 0);

            List<BigDecimal> descriptionSums = helper.getSumByDescriptions(category, description, records, !needToShowSubcategories);
            for (int col = 0; col < descriptionSums.size(); col++) {
                if (!descriptionSums.get(col).equals(BigDecimal.ZERO)) {
                    Cell descriptionCell = new Cell();
                    descriptionCell.setValue(descriptionSums.get(col).toPlainString());
                    sheetReports.setCellWithCheck(descriptionCell, row, descriptionSums.size() - col);
                }
            }
            row++;
        }
        return row;
    }

    /**
     * boldStyle may be null when neither source sheet had a styled first cell.
     */
    protected Cell createBoldCell(String value) {
        return helper.createCellWithStyle(value, boldStyle, strings);
    }

    private Cell createCell(String value) {
        return helper.createCell(value, strings);
    }

    /**
     * Decides bolding and description rows in the category writers, and is passed on to the record
     * lookup and the balance writer.
     */
    protected abstract ReportType getReportType();
}
