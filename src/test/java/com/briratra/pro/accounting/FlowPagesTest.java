/*
 * Exercises the expense page (index 0) and the profit page (index 1). The tests enter sums by
 * keyboard and by calculator, choose a date, category and account, and save. Saved records are
 * read back from the data file by flow type. The category and account pickers are checked for
 * monthly totals and balances, and favourites and description suggestions are checked as they are
 * built from earlier records. expensesSaved prepares the four records shared by the last two
 * tests.
 */
package com.briratra.pro.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class FlowPagesTest extends AccountingTestBase {

    @Test
    public void addExpenseWithCalculatorDateCategoryAndAccount() throws Exception {
        activity = startApp();
        addAccount("Cash");
        View page = page(0).getView();
        type(page.findViewById(R.id.edit_sum), "12.345");
        // A third decimal is not kept, so the field holds two.
        assertEquals("12.34", text(page, R.id.edit_sum));

        click(page.findViewById(R.id.button_calc));
        // 12.34 + 8 gives 20.34, which the total key writes back into the sum field.
        calculator(R.id.addition, R.id.eight, R.id.enter_total);
        assertEquals("20.34", text(page, R.id.edit_sum));

        Calendar day = Calendar.getInstance();
        // The current year and month are used so the record falls in this month. The category
        // dialog's monthly totals further down depend on that.
        pickDate(page.findViewById(R.id.button_date), day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
        select(page.findViewById(R.id.buttonChangeCategory), "Food");
        select(page.findViewById(R.id.buttonChangeAccount), "Cash");
        type(page.findViewById(R.id.edit_descr), "bread");
        menu(R.id.menu_save);

        List<?> records = data().getRecords(FlowType.Expense);
        assertEquals(1, records.size());
        FlowRecord record = (FlowRecord) records.get(0);
        assertEquals("20.34 Food Cash bread 1", record.getSum() + " " + record.getCategory().getName() + " "
                + record.getAccount() + " " + record.getDescription() + " " + record.getDate().get(Calendar.DAY_OF_MONTH));
        // The sum field is emptied after each save.
        assertEquals("", text(page, R.id.edit_sum));

        click(page.findViewById(R.id.buttonChangeCategory));
        String categories = dialogText(dialog());
        // Only this expense exists, so both the month total and Food show 20.34. The message
        // argument prints the dialog text if the check fails.
        assertTrue(categories, categories.contains("Total for the month: 20.34") && categories.contains("Food: 20.34"));
        dialog().dismiss();
        click(page.findViewById(R.id.buttonChangeAccount));
        String accounts = dialogText(dialog());
        // The account starts at zero, so one 20.34 expense leaves -20.34.
        assertTrue(accounts, accounts.contains("Balance -20.34") && accounts.contains("Cash: -20.34"));
    }

    @Test
    public void addProfitRefusesAnEmptySumThenSavesAndExits() throws Exception {
        activity = startApp();
        addAccount("Bank");
        View page = page(1).getView();
        select(page.findViewById(R.id.buttonChangeCategory), "Salary");
        select(page.findViewById(R.id.buttonChangeAccount), "Bank");
        menu(R.id.menu_save);
        // With no sum the save is refused with a toast, and the profit sheet stays empty.
        assertEquals(activity.getString(R.string.save_warning_enter_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(0, data().getRecords(FlowType.Profit).size());

        type(page.findViewById(R.id.edit_sum), "1500");
        type(page.findViewById(R.id.edit_descr), "June");
        // Save-and-exit stores the record and then finishes the activity, and both are checked
        // below.
        menu(R.id.menu_save_and_exit);
        FlowRecord record = (FlowRecord) data().getRecords(FlowType.Profit).get(0);
        assertEquals("1500.00 Salary Bank June", record.getSum() + " " + record.getCategory().getName() + " "
                + record.getAccount() + " " + record.getDescription());
        assertTrue(activity.isFinishing());
    }

    /** Four expenses of 5 under Food from Cash: bread twice, beer and milk. */
    private View expensesSaved() {
        activity = startApp();
        addAccount("Cash");
        View page = page(0).getView();
        select(page.findViewById(R.id.buttonChangeCategory), "Food");
        // The category chosen once stays for every save. The sum and description are typed each
        // time, because the sum is emptied after a save.
        for (String description : new String[]{"bread", "beer", "bread", "milk"}) {
            type(page.findViewById(R.id.edit_sum), "5");
            type(page.findViewById(R.id.edit_descr), description);
            menu(R.id.menu_save);
        }
        return page;
    }

    @Test
    public void favouriteOperationFillsThePage() {
        View page = expensesSaved();
        // Transport is chosen first, so filling from the favourite visibly puts Food back.
        select(page.findViewById(R.id.buttonChangeCategory), "Transport");
        click(page.findViewById(R.id.textViewFavoriteOperations));
        ListView favourites = inDialog(ListView.class);
        // Only bread was saved twice. The list holds one row, and its text shows that count as
        // "(2)".
        assertEquals(1, favourites.getCount());
        View row = favourites.getAdapter().getView(0, null, favourites);
        assertTrue(texts(row), texts(row).contains("(2)"));
        click(row.findViewById(R.id.selectSum));
        choose("5.00");
        // Food and Cash show the total of the four 5.00 expenses, 20.00 and -20.00, next to the
        // favourite's description and the chosen sum.
        assertEquals("Food: 20.00 Cash: -20.00 bread 5.00", text(page, R.id.buttonChangeCategory) + " "
                + text(page, R.id.buttonChangeAccount) + " " + text(page, R.id.edit_descr) + " " + text(page, R.id.edit_sum));
    }

    @Test
    public void descriptionAutofillOffersTheMostFrequentMatches() throws Exception {
        View page = expensesSaved();
        AutoCompleteTextView description = page.findViewById(R.id.edit_descr);
        type(description, "b");
        // The suggestions arrive after a delay. The loop polls up to 200 times, 10 ms apart, about
        // two seconds, until two entries are offered.
        ListAdapter offered = description.getAdapter();
        for (int i = 0; i < 200 && offered.getCount() != 2; i++) {
            Thread.sleep(10);
            idle();
        }
        // Both descriptions starting with "b" are offered, beer first and bread second, and milk
        // is left out.
        assertEquals("beer bread", offered.getItem(0) + " " + offered.getItem(1));
    }
}
