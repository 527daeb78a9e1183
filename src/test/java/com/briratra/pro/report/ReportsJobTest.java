/*
 * Tests the reports tab. Records are added through DataFile relative to the current month, the tab
 * is selected, and taps on buttons and the date picker are simulated. The report sheet is then
 * read back from the file with Workbooks. The checks cover per-month columns and totals,
 * subcategory and description lines in the detailed report for one chosen month, and a pie chart's
 * drawing, chart, relationship and content-type parts. They also check that a report sheet edited
 * outside the app survives a resume and a save.
 */
package com.briratra.pro.report;

import static com.briratra.pro.data.Workbooks.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.data.Workbooks;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.utils.MonthPresenter;
import com.briratra.pro.view.main.ActivityRoot;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Reports tab: each report is written into its sheet of the data file, read back here. */
public class ReportsJobTest extends AppTestBase {
    /**
     * No record in these tests has additional field values.
     */
    private static final List<AdditionalFieldValue> NONE = new ArrayList<>();
    private ActivityRoot activity;
    private final File dataFile = new File(dataFileFolder(), "galdatia.xlsx");

    /**
     * Expenses: Food 10.50 two months ago; Transport 20 and Food:Cafe 4.50 last month. Profit:
     * Salary 100 two months ago. Nothing yet in the current month.
     */
    private void startWithRecords() throws Exception {
        activity = startApp();
        DataFile data = DataFile.getInstance(activity);
        // Adds Cafe as a subcategory under the first category. The subcategory reports list it
        // below Food.
        data.addExpenseCat("Food", "Cafe");
        List<Category> expenseCats = data.getExpenseCats(AccountingPeriod.No);
        // The reports asserted later show the first expense category as Food and the second as
        // Transport.
        Category food = expenseCats.get(0);
        data.addExpense(month(-2), "10.5", food, "bread", "", NONE);
        data.addExpense(month(-1), "20", expenseCats.get(1), "bus", "", NONE);
        data.addExpense(month(-1), "4.5", food.getSubcategories().get(0), "coffee", "", NONE);
        data.addProfit(month(-2), "100", data.getProfitCats(AccountingPeriod.No).get(0), "pay", "", NONE);
        data.save(activity);
        // Opens the tab at index 7, which holds the report buttons used below.
        selectTab(activity, 7);
    }

    private static Calendar month(int offset) {
        Calendar date = Calendar.getInstance();
        // Day 15 is set before shifting, so each shifted date lands on the 15th inside the
        // intended month and no short month clamps it.
        date.set(Calendar.DAY_OF_MONTH, 15);
        date.add(Calendar.MONTH, offset);
        return date;
    }

    private static String monthName(int offset) {
        // The month label the tests expect as a column header.
        return MonthPresenter.getMonth(month(offset));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void chooseReportMonth(int offset) {
        click(R.id.detailedReportDateButton);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = month(offset);
        // Day 3 is picked only to fill the picker. Only the month and year are shown on the button
        // and checked.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String shown = ((Button) activity.findViewById(R.id.detailedReportDateButton)).getText().toString();
        assertEquals(new SimpleDateFormat("MM.yyyy", Locale.US).format(date.getTime()), shown);
    }

    @Test
    public void monthlyReportSumsEachMonthInOneColumnPerMonthAndOpensTheFile() throws Exception {
        startWithRecords();
        click(R.id.generateReportButton);

        String[][] grid = Workbooks.sheet(dataFile, "Reports");
        // An empty label column comes first, then the months newest first: this month, one month
        // back, two months back.
        String months = "|" + monthName(0) + "|" + monthName(-1) + "|" + monthName(-2);
        assertEquals("Expense", row(grid, 0));
        assertEquals(months, row(grid, 2));
        // Last month totals 20 + 4.50 = 24.50 and two months back 10.50. The current month's cell
        // is empty, so it shows as "".
        assertEquals("Total||24.50|10.50", row(grid, 3));
        // Without subcategories, Cafe's 4.50 is counted under Food.
        assertEquals("Food||4.50|10.50", row(grid, 4));
        assertEquals("Transport||20.00", row(grid, 5));
        assertEquals("Profit", row(grid, 8));
        assertEquals(months, row(grid, 10));
        assertEquals("Total|||100.00", row(grid, 11));
        assertEquals("Salary|||100.00", row(grid, 12));
        // Each month's balance is profit minus expense. Last month gives 0 − 24.50 = −24.50, and
        // two months back gives 100 − 10.50 = 89.50.
        assertEquals("Total balance||-24.50|89.50", row(grid, 15));
        // Rows 0 to 15, so nothing is written after the balance line.
        assertEquals(16, grid.length);

        // After generating, the app asks a viewer to open the data file itself.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(dataFile), viewer.getData());
    }

    @Test
    public void monthlyReportWithSubcategoriesListsThemUnderTheirCategory() throws Exception {
        startWithRecords();
        ((CheckBox) activity.findViewById(R.id.checkBoxShowSubcategories)).setChecked(true);
        click(R.id.generateReportButton);

        String[][] grid = Workbooks.sheet(dataFile, "Reports");
        assertEquals("Food||4.50|10.50", row(grid, 4));
        // Subcategory lines carry a "- " prefix and push Transport, and everything after it, down
        // by one row.
        assertEquals("- Cafe||4.50", row(grid, 5));
        assertEquals("Transport||20.00", row(grid, 6));
        assertEquals("Profit", row(grid, 9));
    }

    @Test
    public void detailedReportWithSubcategoriesCoversTheChosenMonthDownToDescriptions() throws Exception {
        startWithRecords();
        chooseReportMonth(-1);
        ((CheckBox) activity.findViewById(R.id.checkBoxShowSubcategoriesInDetailedReport)).setChecked(true);
        click(R.id.makeDetailedReportButton);

        String[][] grid = Workbooks.sheet(dataFile, "Reports");
        assertEquals("|" + monthName(-1), row(grid, 2));
        assertEquals("Total|24.50", row(grid, 3));
        assertEquals("Food|4.50", row(grid, 4));
        assertEquals("- Cafe|4.50", row(grid, 5));
        // Description lines carry "--" and two spaces and repeat the record's sum.
        assertEquals("--  coffee|4.50", row(grid, 6));
        assertEquals("Transport|20.00", row(grid, 7));
        assertEquals("--  bus|20.00", row(grid, 8));
        assertEquals("Profit", row(grid, 11));
        assertEquals("|" + monthName(-1), row(grid, 13));
        // The balance for the chosen month only: 0 − 24.50.
        assertEquals("Total balance|-24.50", row(grid, 17));
    }

    @Test
    public void detailedReportWithPieChartChartsTheExpenseCategoriesOfItsSheet() throws Exception {
        startWithRecords();
        chooseReportMonth(-1);
        ((EditText) activity.findViewById(R.id.editTextSheetForReport)).setText("My report");
        ((CheckBox) activity.findViewById(R.id.checkBoxGenerateDiagram)).setChecked(true);
        click(R.id.makeDetailedReportButton);

        // Without subcategories, Food and Transport sit at grid rows 4 and 5.
        String[][] grid = Workbooks.sheet(dataFile, "My report");
        assertEquals("Food|4.50", row(grid, 4));
        assertEquals("Transport|20.00", row(grid, 5));
        String sheet = Workbooks.sheetPath(Workbooks.content(dataFile), "My report");
        String sheetName = sheet.substring(sheet.lastIndexOf('/') + 1);
        // The chain runs from sheet to drawing relationship rId1, to drawing1, to chart
        // relationship rId1, to chart1. The content types must register both new parts.
        assertTrue(Workbooks.part(dataFile, sheet).contains("<drawing r:id=\"rId1\" />"));
        assertTrue(Workbooks.part(dataFile, "xl/worksheets/_rels/" + sheetName + ".rels")
                .contains("Id=\"rId1\" Target=\"../drawings/drawing1.xml\""));
        assertTrue(Workbooks.part(dataFile, "xl/drawings/_rels/drawing1.xml.rels")
                .contains("Id=\"rId1\" Target=\"../charts/chart1.xml\""));
        assertTrue(Workbooks.part(dataFile, "xl/drawings/drawing1.xml").contains("r:id=\"rId1\""));
        String types = Workbooks.part(dataFile, "[Content_Types].xml");
        assertTrue(types.contains("drawing+xml\" PartName=\"/xl/drawings/drawing1.xml\""));
        assertTrue(types.contains("chart+xml\" PartName=\"/xl/charts/chart1.xml\""));
        String chart = Workbooks.part(dataFile, "xl/charts/chart1.xml");
        // A5:A6 and B5:B6 are the one-based rows of grid rows 4 and 5. The sheet name is quoted
        // because it contains a space. The caches hold two points each.
        assertTrue(chart, chart.contains("<c:f>'My report'!$A$5:$A$6</c:f><c:strCache><c:ptCount val=\"2\"/>"
                + "<c:pt idx=\"0\"><c:v>Food</c:v></c:pt><c:pt idx=\"1\"><c:v>Transport</c:v></c:pt>"));
        assertTrue(chart, chart.contains("<c:f>'My report'!$B$5:$B$6</c:f>"));
        assertTrue(chart, chart.contains("<c:pt idx=\"0\"><c:v>4.50</c:v></c:pt><c:pt idx=\"1\"><c:v>20.00</c:v></c:pt>"));
    }

    @Test
    public void saveAfterAnOutsideChangeKeepsTheReloadedReportSheet() throws Exception {
        startWithRecords();
        click(R.id.generateReportButton);
        String reportPath = Workbooks.sheetPath(Workbooks.content(dataFile), "Reports");
        // With (?s), .* spans lines and the greedy match takes everything from the first
        // <sheetData> to the last </sheetData>. The report is left with one inline-string cell.
        Workbooks.rewrite(dataFile, reportPath, xml -> xml.replaceAll("(?s)<sheetData>.*</sheetData>",
                "<sheetData><row r=\"1\"><c r=\"A1\" t=\"str\"><v>edited outside</v></c></row></sheetData>"));
        // The resume comes before the save, so the app has seen the outside edit.
        rootController.pause().resume();
        idle();

        DataFile.getInstance(activity).save(activity);

        // The save writes the sheet as reloaded from the outside edit, not the report the app
        // generated earlier.
        assertEquals("edited outside", row(Workbooks.sheet(dataFile, "Reports"), 0));
    }
}
