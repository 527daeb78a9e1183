/*
 * Drives the xlsx engine through the DataFile API, saves, and checks each result twice: by reading
 * the file's parts and sheets with Workbooks, and by reloading through the app. The tests cover
 * text with XML-special characters and padding, and a leap-day date. They also cover sheets added
 * to the template exactly once, and a report sheet inserted first with its merged cells while
 * sheet-local defined names shift. Finally, an older file with fewer header columns is upgraded
 * when the app starts.
 */
package com.briratra.pro.data;

import static com.briratra.pro.data.Workbooks.part;
import static com.briratra.pro.data.Workbooks.row;
import static com.briratra.pro.data.Workbooks.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.data.DataFileSecureOperation;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.pro.model.report.ReportSettings;
import com.briratra.pro.model.report.ReportType;
import com.briratra.pro.model.report.generator.ReportGeneratorFactory;
import com.briratra.pro.view.main.ActivityRoot;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/** The xlsx engine as DataFile drives it: what is saved reads back the same, here and in the file. */
public class XlsxEngineTest extends AppTestBase {
    private final File dataFile = new File(dataFileFolder(), "galdatia.xlsx");

    /**
     * Split with limit -1 keeps trailing empty pieces, so a piece at the very end still counts.
     * For example, count("a,b,", ",") splits into a, b and "", which gives 2.
     */
    private static int count(String text, String piece) {
        return text.split(Pattern.quote(piece), -1).length - 1;
    }

    @Test
    public void stringsNumbersAndDatesReadBackAsSaved() throws Exception {
        ActivityRoot activity = startApp();
        DataFile data = DataFile.getInstance(activity);
        // Leading and trailing spaces, the ampersand, angle brackets and double quotes must all
        // survive escaping and must not be trimmed.
        String account = " Card & <cash> \"x\" ";
        // Adds a non-ASCII letter, a currency sign, an apostrophe and an embedded newline to the
        // same round trip.
        String description = "  Café ₽ & <b>'q'\nline 2 ";
        data.addAccount(account, 5.25);
        // Months count from zero, so this is 29 February. The 23:30 time of day is not expected in
        // the stored cell.
        data.addExpense(new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 23, 30), "1234.56",
                data.getExpenseCats(AccountingPeriod.No).get(0), description, account, new ArrayList<AdditionalFieldValue>());
        data.save(activity);

        // The row reads: date serial, sum, first expense category, empty subcategory, description,
        // account. The date cell holds a whole day number with no time fraction.
        assertEquals("45351|1234.56|Food||" + description + "|" + account, row(sheet(dataFile, "Expense"), 1));
        AccountingRecord record = reloadDataFile(activity).getRecords(FlowType.Expense).get(0);
        assertEquals(description, record.getDescription());
        assertEquals(account, record.getAccount());
        // The sum is compared as a number, because this test does not fix its text form.
        assertEquals(1234.56, Double.parseDouble(record.getSum()), 0);
        Calendar date = record.getDate();
        // Calendar months count from zero, so 1 means February.
        assertEquals("2024-1-29", date.get(Calendar.YEAR) + "-" + date.get(Calendar.MONTH) + "-" + date.get(Calendar.DAY_OF_MONTH));
        // The in-memory account list must keep the exact, untrimmed name as well.
        assertEquals(account, data.getAccountNames().get(0));
    }

    @Test
    public void missingSheetsAreAddedOnceAndTheReportSheetGoesFirstWithItsMerges() throws Exception {
        ActivityRoot activity = startApp();
        DataFile data = DataFile.getInstance(activity);
        data.save(activity);
        // Index 0 is the workbook part, 1 its relationships and 2 the content types. All three
        // must agree about the added sheets.
        String[] parts = {"xl/workbook.xml", "xl/_rels/workbook.xml.rels", "[Content_Types].xml"};
        for (String name : new String[]{"Accounts", "Transfers", "Debts"})
            assertEquals(name, 1, count(part(dataFile, parts[0]), "name=\"" + name + "\""));
        for (int number = 9; number <= 11; number++) {
            // The closing quote in the pattern means only the exact target counts, not a longer
            // name that starts the same way.
            assertEquals(1, count(part(dataFile, parts[1]), "worksheets/sheet" + number + ".xml\""));
            assertEquals(1, count(part(dataFile, parts[2]), "/xl/worksheets/sheet" + number + ".xml\""));
        }
        // Adds a print-titles name tied to sheet index 0. Once Reports is inserted in front, that
        // index has to become 1.
        Workbooks.rewrite(dataFile, parts[0], xml -> xml.replace("</sheets>", "</sheets><definedNames>"
                + "<definedName name=\"_xlnm.Print_Titles\" localSheetId=\"0\">Expense!$1:$1</definedName></definedNames>"));
        data = reloadDataFile(activity);
        // Months 10 and 11 are November and December 2025, both before the January 2026 report
        // date used below.
        for (int month = 10; month <= 11; month++)
            data.addExpense(new GregorianCalendar(2025, month, 15), "10", data.getExpenseCats(AccountingPeriod.No).get(0),
                    "", "", new ArrayList<AdditionalFieldValue>());

        // Generating and saving twice checks that the existing Reports sheet is reused and no
        // second sheet is appended.
        for (int run = 0; run < 2; run++) {
            ReportGeneratorFactory.createGenerator(new DataFileSecureOperation(data), "Reports", ReportType.Monthly)
                    .generateReport(ReportSettings.None, new GregorianCalendar(2026, Calendar.JANUARY, 15));
            data.save(activity);
        }

        String workbook = part(dataFile, parts[0]);
        // Reports must be the first sheet listed in the workbook.
        assertTrue(workbook, workbook.contains("<sheets><sheet name=\"Reports\""));
        assertEquals(1, count(workbook, "name=\"Reports\""));
        // The defined name added earlier now points one sheet further on.
        assertTrue(workbook, workbook.contains("localSheetId=\"1\""));
        String report = part(dataFile, Workbooks.sheetPath(Workbooks.content(dataFile), "Reports"));
        // Exactly one merge is expected, covering C2:D2.
        assertTrue(report, report.contains("<mergeCells count=\"1\">"));
        assertTrue(report, report.contains("<mergeCell ref=\"C2:D2\" />"));
    }

    /**
     * Builds the opening of sheetData and a first row of shared-string cells, one per index, in
     * columns A, B, C and so on. Columns are single letters, so at most 26 fit. sheetData is left
     * unclosed because the rewrite replaces only up to the first </row>. For example header(6)
     * gives <sheetData><row r="1"><c r="A1" t="s"><v>6</v></c></row>.
     */
    private static String header(int... strings) {
        StringBuilder row = new StringBuilder("<sheetData><row r=\"1\">");
        for (int col = 0; col < strings.length; col++)
            row.append("<c r=\"").append((char) ('A' + col)).append("1\" t=\"s\"><v>").append(strings[col]).append("</v></c>");
        return row.append("</row>").toString();
    }

    @Test
    public void updatersAddTheMissingColumnsToAnOlderFile() throws Exception {
        Files.createDirectories(dataFileFolder().toPath());
        Files.write(dataFile.toPath(), Workbooks.template());
        // Four header cells where the upgraded Expense and Profit sheets are expected to have six.
        String flow = header(0, 1, 2, 4);
        // The old Expense row has a date serial, a sum, a shared-string category and an inline
        // description in column D. After the upgrade the description is expected in column E, with
        // an empty subcategory before it.
        String[][] older = {{"sheet1", flow + "<row r=\"2\"><c r=\"A2\"><v>45351</v></c><c r=\"B2\"><v>12.5</v></c>"
                + "<c r=\"C2\" t=\"s\"><v>8</v></c><c r=\"D2\" t=\"str\"><v>old lunch</v></c></row>"},
                {"sheet2", flow}, {"sheet3", header(6)}, {"sheet4", header(6)}, {"sheet5", header(17, 18, 19, 20)}};
        // Each rewrite replaces only the text from <sheetData> through the first </row>, so later
        // rows stay in place. Without (?s) the match cannot cross a line break.
        for (String[] sheetAndData : older)
            Workbooks.rewrite(dataFile, "xl/worksheets/" + sheetAndData[0] + ".xml",
                    xml -> xml.replaceAll("<sheetData>.*?</row>", sheetAndData[1]));

        // Starting the app opens the file and runs the updaters before any sheet below is read.
        ActivityRoot activity = startApp();

        String flowColumns = "Date|Sum|Category|Subcategory|Description|Account";
        assertEquals(flowColumns, row(sheet(dataFile, "Expense"), 0));
        assertEquals("45351|12.5|Food||old lunch", row(sheet(dataFile, "Expense"), 1));
        assertEquals(flowColumns, row(sheet(dataFile, "Profit"), 0));
        assertEquals("Category name|Subcategory|Budget", row(sheet(dataFile, "Expense categories"), 0));
        assertEquals("Category name|Subcategory", row(sheet(dataFile, "Profit categories"), 0));
        assertEquals("Type|Sender|Template name|Template|Account|Target account|Category|Subcategory",
                row(sheet(dataFile, "SMS"), 0));
        AccountingRecord record = DataFile.getInstance(activity).getRecords(FlowType.Expense).get(0);
        assertEquals("old lunch", record.getDescription());
        // The category's shared-string index resolves to Food through the app as well as in the
        // file.
        assertEquals("Food", ((FlowRecord) record).getCategory().getName());
    }
}
