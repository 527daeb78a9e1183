/*
 * Drives account changes on the Expense page through its account context menu, then reads the data
 * file back. accounts() lists each account with its balance, then the account of every expense.
 * The tests compare that line after each step, so every assertion also checks what was written to
 * the file.
 */
package com.briratra.pro.accounting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.galdatia.pro.R;

import org.junit.Test;

public class AccountsTest extends AccountingTestBase {
    /**
     * The Expense page's view, set by each test after its accounts exist.
     */
    private View page;

    private void accountMenu(int item) {
        contextMenu(page.findViewById(R.id.buttonEditAccount), item);
    }

    /**
     * Saving through the options menu records an expense on the chosen account.
     */
    private void expense(String account, String sum) {
        select(page.findViewById(R.id.buttonChangeAccount), account);
        type(page.findViewById(R.id.edit_sum), sum);
        menu(R.id.menu_save);
    }

    private void changeBalance(String balance, int kind) {
        accountMenu(R.string.menu_change_balance);
        type(dialog().findViewById(R.id.editTextBalance), balance);
        ((RadioButton) dialog().findViewById(kind)).setChecked(true);
        ok();
    }

    private void delete(String account, int choice) {
        select(page.findViewById(R.id.buttonChangeAccount), account);
        accountMenu(R.string.menu_delete_account);
        // choice is the row position in the delete dialog's list; the tests use 0, 1 and 2 and
        // check each outcome.
        inDialog(ListView.class).setItemChecked(choice, true);
        ok();
    }

    /** Each account with its balance, then the account of each expense. */
    private String accounts() throws Exception {
        StringBuilder text = new StringBuilder();
        // data() reloads the file on every call, so each balance is read from what is stored.
        for (String account : data().getAccountNames())
            text.append(account).append(' ').append(data().getAccountBal(account, true).toPlainString()).append(", ");
        for (AccountingRecord record : data().getRecords(FlowType.Expense))
            text.append(record.getAccount()).append(' ');
        // trim removes only the last space. With no expenses, the line ends with the last
        // account's comma, as in "Wallet 110.00,".
        return text.toString().trim();
    }

    @Test
    public void addRenameChangeBalanceAndDeleteAccounts() throws Exception {
        activity = startApp();
        addAccount("Cash");
        addAccount("Bank");
        page = page(0).getView();
        expense("Cash", "10");
        changeBalance("100", R.id.radioButtonChangeInitialBalance);
        // Setting Cash's balance to 100 as an initial balance keeps the expense of 10. The initial
        // balance becomes 110 and the balance 100.
        assertEquals("Cash 100.00, Bank 0.00, Cash", accounts());
        changeBalance("80", R.id.radioButtonCorrectBalance);
        // Correcting to 80 keeps the initial balance and adds a second expense of 20 in the
        // correction category.
        assertEquals("Cash 80.00, Bank 0.00, Cash Cash", accounts());
        assertEquals(activity.getString(R.string.correction_category),
                ((FlowRecord) data().getRecords(FlowType.Expense).get(1)).getCategory().getName());

        accountMenu(R.string.menu_rename_account);
        EditText name = inDialog(EditText.class);
        assertEquals("Cash", name.getText().toString());
        name.setText("Wallet");
        ok();
        assertEquals("Wallet 80.00, Bank 0.00, Wallet Wallet", accounts());

        expense("Bank", "5");
        delete("Wallet", 2);
        // Choice 2 on Wallet removed both its expenses but kept the account, whose balance is back
        // to the initial 110. Bank shows -5 from its expense.
        assertEquals("Wallet 110.00, Bank -5.00, Bank", accounts());
        delete("Bank", 1);
        // Choice 1 on Bank removed the account together with its expense.
        assertEquals("Wallet 110.00,", accounts());
        delete("Wallet", 0);
        assertEquals("", accounts());
    }

    @Test
    public void aBalanceEqualToTheRecordsSumDropsTheInitialBalance() throws Exception {
        activity = startApp();
        addAccount("Cash");
        page = page(0).getView();
        expense("Cash", "10");
        changeBalance("100", R.id.radioButtonChangeInitialBalance);
        changeBalance("-10", R.id.radioButtonChangeInitialBalance);
        // The first change makes the initial balance 110. Asking for -10, the sum of the records
        // alone, leaves no initial balance, so the balance is just the -10 expense.
        assertEquals("Cash -10.00, Cash", accounts());
    }
}
