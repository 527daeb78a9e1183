/*
 * Tests the history page (index 4): choosing a period, stepping dates, account, category and text
 * filters, and drilling from yearly and monthly rows into shorter periods. It also covers editing
 * or deleting records through the row context menu and ActivityEdit. start writes a fixed set of
 * records straight into DataFile, saves it and opens the page on the day period for 10 February
 * 2025. Rows and the summary are filled in after a delay, so assertRows polls the list and
 * compares every row plus the summary line as one string. The page field is set by start and
 * rebuildPage and read by every helper.
 */
package com.briratra.pro.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FieldType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferRecord;
import com.briratra.pro.view.ActivityEdit;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class HistoryTest extends AccountingTestBase {
    /**
     * Positions in the period spinner, from a single day up to a custom range.
     */
    private static final int DAY = 0, WEEK = 1, MONTH = 2, YEAR = 3, CUSTOM = 4;
    private View page;

    private static Calendar day(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // Months are zero-based. Noon keeps the dates away from midnight; the last test covers a
        // 00:30 time on its own.
        date.set(year, month, day, 12, 0, 0);
        return date;
    }

    private static Category category(String name, CategoryType type) {
        return new Category(name, type, 0, 0);
    }

    /** Records of 2024 and 2025 on Cash and Bank, the bus expense with a Shop value; History on Feb 10, 2025. */
    private void start() throws Exception {
        activity = startApp();
        DataFile data = DataFile.getInstance(activity);
        data.addAccount("Cash", 0);
        data.addAccount("Bank", 0);
        // Adds a text field named Shop to the expense sheet. The bus expense below fills it, so
        // its row shows one extra value.
        data.getSheetExpense().addNewField(FieldType.String, "Shop", activity);
        data.addExpense(day(2025, 0, 31), "10", category("Food", CategoryType.Expense), "bread", "Cash", new ArrayList<>());
        data.addExpense(day(2025, 1, 10), "20", category("Transport", CategoryType.Expense), "bus", "Cash", Collections.singletonList(
                new AdditionalFieldValue(data.getSheetExpense().getAdditionalFields(activity).get(0), "Lidl")));
        data.addProfit(day(2025, 1, 10), "100", category("Salary", CategoryType.Profit), "pay", "Bank", new ArrayList<>());
        data.addTransfer(day(2025, 1, 10), "5", "Cash", "Bank", "move", new ArrayList<>());
        // Month 5 is June, so this expense is in 2024, outside every 2025 period.
        data.addExpense(day(2024, 5, 1), "7", category("Food", CategoryType.Expense), "milk", "Cash", new ArrayList<>());
        data.save(activity);
        page = page(4).getView();
        period(DAY);
        pick(R.id.history_button_date, 2025, 1, 10);
    }

    private ListView list() {
        return page.findViewById(R.id.list);
    }

    /** The rows of the list, then the summary line; waits for the page's background loads. */
    private void assertRows(String expected) throws Exception {
        String rows = "";
        // There are up to 300 tries, 10 ms apart, about three seconds. The loop stops early once
        // the text matches, and the final assertion reports the last text seen.
        for (int attempt = 0; attempt < 300 && !rows.equals(expected); attempt++) {
            Thread.sleep(10);
            idle();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < list().getCount(); i++)
                text.append(texts(list().getAdapter().getView(i, null, list())).replaceAll("\\s+", " ").trim()).append('|');
            rows = text.append(text(page, R.id.textViewTotalInfo)).toString();
        }
        assertEquals(expected, rows);
    }

    private void period(int index) {
        ((Spinner) page.findViewById(R.id.spinnerPeriod)).setSelection(index);
        idle();
    }

    private void pick(int button, int year, int month, int day) {
        pickDate(page.findViewById(button), year, month, day);
    }

    /**
     * These are the three records of 10 February. The summary gives income, expense and balance:
     * 100 - 20 = 80. The 5.00 transfer is listed but counted on neither side.
     */
    private static final String FEB_10 = "Feb 10, 2025 20.00 Cash: Transport bus Lidl|Feb 10, 2025 100.00 Bank: Salary pay|"
            + "Feb 10, 2025 5.00 Cash: Bank move|100.00, 20.00, Total balance 80.00";

    @Test
    public void periodsFiltersDrillDownAndSummary() throws Exception {
        start();
        assertRows(FEB_10);
        click(page.findViewById(R.id.history_button_next));
        // The next day, 11 February, has no records, so all three totals are zero.
        assertRows("0.00, 0.00, Total balance 0.00");
        click(page.findViewById(R.id.history_button_prev));
        period(WEEK);
        // The week that holds Monday 10 February runs from Sunday the 9th to Saturday the 15th.
        assertEquals("2/9/25-2/15/25", text(page, R.id.history_button_date));
        assertRows(FEB_10);
        period(MONTH);
        assertEquals("Feb 2025", text(page, R.id.history_button_date));
        select(page.findViewById(R.id.buttonChangeAccount), "Bank");
        // With Bank chosen, the transfer into Bank counts as income: 100 + 5 = 105. No expense
        // touches Bank.
        assertRows("Feb 10, 2025 100.00 Bank: Salary pay|Feb 10, 2025 5.00 Cash: Bank move|105.00, 0.00, Total balance 105.00");
        select(page.findViewById(R.id.buttonChangeAccount), "All");
        select(page.findViewById(R.id.buttonChangeCategory), "Transport");
        assertRows("Feb 10, 2025 20.00 Cash: Transport bus Lidl|0.00, 20.00, Total balance -20.00");
        click(page.findViewById(R.id.buttonChangeCategory));
        // After the category dialog is confirmed, the next result shows that Salary is no longer
        // filtered out.
        ok();
        EditText filter = find(page.findViewById(R.id.expandableLayout), EditText.class);
        // "PA" finds "pay" regardless of case. No other description or category name contains it.
        type(filter, "PA");
        assertRows("Feb 10, 2025 100.00 Bank: Salary pay|100.00, 0.00, Total balance 100.00");
        filter.setText("");

        period(YEAR);
        // The year view shows one row per month that has records. January has the 10.00 bread, and
        // February has 100 and 20, giving 100, 30 and 70 for 2025.
        assertRows("January 2025 0.00, 10.00, Total balance -10.00|February 2025 100.00, 20.00, Total balance 80.00|"
                + "100.00, 30.00, Total balance 70.00");
        choose(list(), "February");
        assertEquals("Feb 2025", text(page, R.id.history_button_date));
        assertRows(FEB_10);

        period(CUSTOM);
        pick(R.id.history_button_date, 2024, 5, 1);
        pick(R.id.history_button_end_date, 2025, 1, 10);
        // From 1 June 2024 to 10 February 2025 the rows are years. 2024 holds the 7.00 milk and
        // 2025 holds the rest, so the totals are 100, 30 + 7 = 37 and 100 - 37 = 63.
        assertRows("2024 0.00, 7.00, Total balance -7.00|2025 100.00, 30.00, Total balance 70.00|100.00, 37.00, Total balance 63.00");
        choose(list(), "2024");
        assertRows("June 2024 0.00, 7.00, Total balance -7.00|0.00, 7.00, Total balance -7.00");
    }

    /** Opens the record's context menu in the list and chooses the item. */
    private void recordMenu(String record, int item) {
        // Rows are matched by their text. Scrolling to the row first lets getChildAt address it by
        // its offset from the first visible position.
        for (int i = 0; i < list().getCount(); i++)
            if (texts(list().getAdapter().getView(i, null, list())).contains(record)) {
                list().setSelection(i);
                idle();
                list().getChildAt(i - list().getFirstVisiblePosition()).performLongClick();
                idle();
                choose(activity.getString(item));
                return;
            }
        throw new AssertionError("no record " + record);
    }

    private ActivityEdit edit(String record) {
        recordMenu(record, R.string.menu_edit);
        // The edit item only records an intent for ActivityEdit. The test builds that activity
        // itself, because Robolectric does not launch started activities.
        return Robolectric.buildActivity(ActivityEdit.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void editExpenseWithTheCalculatorProfitAndTransferInActivityEditThenDelete() throws Exception {
        start();
        assertRows(FEB_10);
        ActivityEdit editor = edit("bus");
        click(editor.findViewById(R.id.button_calc));
        // 20 × 2 turns the bus expense into 40.00.
        calculator(R.id.multiply, R.id.two, R.id.enter_total);
        assertEquals("40.00", text(editor.findViewById(android.R.id.content), R.id.edit_sum));
        select(editor.findViewById(R.id.buttonChangeCategory), "Food");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertTrue(editor.isFinishing());

        editor = edit("pay");
        ((EditText) editor.findViewById(R.id.edit_descr)).setText("bonus");
        select(editor.findViewById(R.id.buttonChangeAccount), "Cash");
        shadowOf(editor).clickMenuItem(R.id.menu_save);

        editor = edit("move");
        // The transfer went from Cash to Bank. Choosing Bank as the source puts Bank on both
        // sides, so the save is refused with save_warning_3.
        select(editor.findViewById(R.id.buttonChangeSrcAccount), "Bank");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertEquals(activity.getString(R.string.save_warning_3), ShadowToast.getTextOfLatestToast());
        select(editor.findViewById(R.id.buttonChangeDstAccount), "Cash");
        shadowOf(editor).clickMenuItem(R.id.menu_save);

        TransferRecord moved = (TransferRecord) data().getRecords(FlowType.Transfer).get(0);
        assertEquals("Bank Cash", moved.getSrcAccount() + " " + moved.getDstAccount());

        recordMenu("move", R.string.menu_delete);
        // After the edits both flow records are on Cash: income 100, expense 40, balance 60. The
        // deleted transfer is gone from the list and from the sheet.
        assertRows("Feb 10, 2025 40.00 Cash: Food bus Lidl|Feb 10, 2025 100.00 Cash: Salary bonus|100.00, 40.00, Total balance 60.00");
        assertEquals(0, data().getRecords(FlowType.Transfer).size());
    }

    private void rebuildPage() {
        // Visiting page 0 and coming back to page 4 gives a page whose view is read again, and the
        // picked dates must still show on it.
        page(0);
        page = page(4).getView();
    }

    @Test
    public void pickedDatesSurviveThePageBeingRebuilt() throws Exception {
        start();
        rebuildPage();
        assertEquals("Feb 10, 2025", text(page, R.id.history_button_date));
        period(CUSTOM);
        pick(R.id.history_button_date, 2025, 1, 12);
        pick(R.id.history_button_end_date, 2025, 2, 1);
        rebuildPage();
        assertEquals("Feb 12, 2025 Mar 1, 2025", text(page, R.id.history_button_date) + " " + text(page, R.id.history_button_end_date));
    }

    @Test
    public void monthDrilledIntoFromThe31stStepsMonthByMonth() throws Exception {
        start();
        // The date starts at 31 January. Stepping on from the drilled February must land on March,
        // not go past it.
        pick(R.id.history_button_date, 2025, 0, 31);
        period(YEAR);
        choose(list(), "February");
        click(page.findViewById(R.id.history_button_next));
        assertEquals("Mar 2025", text(page, R.id.history_button_date));
    }

    @Test
    public void reusedRowShowsOnlyItsOwnRecordsFields() throws Exception {
        start();
        assertRows(FEB_10);
        View row = list().getAdapter().getView(0, null, list());
        assertTrue(texts(row).contains("Lidl"));
        // Row 0's view, which shows the Shop value, is passed back as convertView for the transfer
        // row. Its text must hold only the transfer's fields, without that value.
        assertEquals("Feb 10, 2025\n5.00\nCash: \nBank\nmove\n", texts(list().getAdapter().getView(2, row, list())));
    }

    @Test
    public void anExpenseAtHalfPastMidnightInSummerTimeKeepsItsDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Berlin is two hours ahead of UTC in June, so 00:30 on 1 June is still 31 May in UTC. The
        // row must still show 1 June.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            activity = startApp();
            DataFile data = DataFile.getInstance(activity);
            Calendar date = day(2024, 5, 1);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 30);
            // The empty account name gives a row with no account prefix, as the expected text
            // shows.
            data.addExpense(date, "7", category("Food", CategoryType.Expense), "late tea", "", new ArrayList<>());
            data.save(activity);
            page = page(4).getView();
            period(DAY);
            pick(R.id.history_button_date, 2024, 5, 1);
            assertRows("Jun 1, 2024 7.00 Food late tea|0.00, 7.00, Total balance -7.00");
        } finally {
            // The default time zone is shared by the whole JVM, so it is put back even when the
            // test fails.
            TimeZone.setDefault(zone);
        }
    }
}
