/*
 * Expense entry page of the pager. It fills in the abstract hooks of the flow page by tying them
 * to the expense fields of the shared state object, the expense parts of the data file and the
 * expense tab id. Adding a flow writes the expense through the data file together with the page's
 * extra field values, then clears those fields. It also adds a context-menu item on the category
 * edit button. That item opens a dialog to set or remove the selected category's budget, and the
 * new value is applied inside a task handed to doTaskAndSave.
 */
package com.briratra.pro.view.pager.pages.accounting.flow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.pro.view.categories.expense.ExpenseCatSelectDialog;
import com.briratra.pro.view.pager.DecimalDigitsInputFilter;
import com.briratra.pro.view.pager.pages.accounting.SyncPage;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.util.Calendar;
import java.util.List;

public class ExpensePage extends FlowPageWithFavoriteOperations implements View.OnClickListener {

    @Override
    protected void initiateChangingCategory() {
        // Category choice happens in a separate dialog fragment tagged "expense_cat"; this method
        // only shows that dialog.
        ExpenseCatSelectDialog dialog = new ExpenseCatSelectDialog();
        dialog.show(this.getFragmentManager(), "expense_cat");
    }

    /**
     * Each save and getSaved method on this page reads or writes only the expense fields of state.
     */
    @Override
    protected void saveDate(Calendar date) {
        state.setExpenseDate(date);
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Expense;
    }

    @Override
    protected Float getSavedSum() {
        return state.getExpenseSum();
    }

    @Override
    protected List<Category> getCategories() throws GaldatiaException {
        // The category list is scoped to the period returned by getAccountingPeriod.
        return dataFile.getExpenseCats(getAccountingPeriod());
    }

    @Override
    protected String getFlowDescription() {
        return state.getExpenseDescription();
    }

    @Override
    protected int getSavedAccount() {
        return state.getExpenseAccount();
    }

    @Override
    protected void saveSelectedAccount(int account) {
        state.setExpenseAccount(account);
    }

    @Override
    protected Calendar getSavedDate() {
        return state.getExpenseDate();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.buttonEditCategory) {
            // ChangeBudgetMenuId in this page's group is the one onContextItemSelected matches, so the
            // group and the id must stay in step with that check.
            menu.add(getPageId(), ChangeBudgetMenuId, 2,
                    this.getString(R.string.menu_change_budget));
        }
    }

    @Override
    protected void addFlow(Calendar date, String sum, CategoryBase cat, String description, String account) throws GaldatiaException {
        // The extra field values are read before anything is cleared.
        dataFile.addExpense(date, sum, cat, description, account, getAdditionalValues());
        // This runs only if addExpense returns without throwing, so a failed add keeps what the
        // user typed in the extra fields.
        clearAdditionalFields();
    }

    @Override
    protected void saveSum(float sum) {
        state.setExpenseSum(sum);
    }

    @Override
    protected void saveDescription(String description) {
        state.setExpenseDescription(description);
    }

    @Override
    protected void clearFlow() {
        state.clearExpense();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Android offers a context item to fragments until one returns true, so items from another
        // page's group are passed on with false.
        if (item.getGroupId() != this.getPageId()) {
            return false;
        }
        // The result of super is ignored, and any item in this page's group ends up reported as
        // handled.
        super.onContextItemSelected(item);
        int menuItemIndex = item.getItemId();

        if (menuItemIndex == ChangeBudgetMenuId) {
            // Editing a budget needs a selected category; without one, a warning toast shows and
            // no dialog opens.
            if (selectedCategory == null) {
                Toast.makeText(getActivity(), R.string.save_warning_4,
                        Toast.LENGTH_LONG).show();
            } else {
                showChangeCategoryBudgetDialog();
            }
        }

        return true;
    }

    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Expense;
    }

    protected void showChangeCategoryBudgetDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());

        alert.setTitle(R.string.dialog_change_category_budget_caption);
        alert.setMessage(R.string.dialog_change_category_budget_message);

        final EditText input = new EditText(this.getActivity());
        // The device model "ST27i" gets phone-class input, and every other model gets number input
        // that allows a sign and a decimal point.
        if (Build.MODEL.equals("ST27i")) {
            input.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            input.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

        // Double.MAX_VALUE marks a category without a budget
        double budget = selectedCategory.getBudget();
        // For example, a budget of 1500 opens the field as "1500.0".
        if (budget == Double.MAX_VALUE) {
            input.setText("");
        } else {
            input.setText(Double.toString(budget));
        }

        alert.setView(input);

        alert.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Commas become points, so "12,5" parses as 12.5. The text is copied into
                        // a final local before the field is cleared, so the task still gets the
                        // typed value.
                        final String value = input.getText().toString()
                                .replace(",", ".");
                        input.setText("");
                        // The task always reports itself valid, and its doTask runs
                        // changeCategoryBudget with the captured text.
                        SyncPage.Task changeCategoryBudget = new SyncPage.Task() {
                            @Override
                            protected boolean taskIsValid() {
                                return true;
                            }

                            @Override
                            protected void doTask() {
                                changeCategoryBudget(value);
                            }
                        };
                        doTaskAndSave(changeCategoryBudget);
                    }
                });
        // Cancel only closes the dialog and leaves the budget unchanged.
        alert.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        Dialog dialog = alert.create();
        dialog.show();
    }


    /**
     * Empty or unparseable text throws NumberFormatException and stores Double.MAX_VALUE, which
     * removes the budget.
     */
    private void changeCategoryBudget(String budget) {
        try {
            double budgetValue = Double.parseDouble(budget);
            dataFile.changeExpenseCatBudget(budgetValue,
                    selectedCategory);
        } catch (NumberFormatException ex) {
            dataFile.changeExpenseCatBudget(Double.MAX_VALUE,
                    selectedCategory);
        }
        // This runs after either branch, so a removed budget is saved the same way as a new value.
        tryToSaveFile();
    }


    @Override
    protected String getFlowStringIdentifier() {
        return "expense";
    }

    @Override
    protected void addCategory(String category, String subcategory) throws GaldatiaException {
        dataFile.addExpenseCat(category, subcategory);
    }

    @Override
    protected void saveCategoryInState(CategoryBase selectedCategory) {
        state.setExpenseSelectedCategory(selectedCategory);
    }

    @Override
    protected CategoryBase loadCategoryFromState(List<Category> categories) {
        // The saved selection is resolved against the category list passed in, not stored as a
        // standalone object.
        return state.getExpenseSelectedCategory(categories);
    }

    @Override
    public int getPageId() {
        return GaldatiaPagesAdapter.ExpenseTab;
    }

    @Override
    protected FlowSheetWithVarFields getFlowSheet() {
        return dataFile.getSheetExpense();
    }

}
