/*
 * Adds, renames, budgets and deletes expense categories through the Expense page's category
 * context menu. After each step it reads the categories and the category of every expense back
 * from the data file as one line. The expected lines start with the six categories a new data file
 * holds here, in their order. Each step's effect on both categories and records shows up in that
 * line.
 */
package com.briratra.pro.accounting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.galdatia.pro.R;

import org.junit.Test;

public class CategoriesTest extends AccountingTestBase {
    private View page;

    /**
     * An account is added first, so expenses can be saved on it.
     */
    private void start() {
        activity = startApp();
        addAccount("Cash");
        page = page(0).getView();
    }

    private void categoryMenu(int item) {
        contextMenu(page.findViewById(R.id.buttonEditCategory), item);
    }

    private void addCategory(String category, String subcategory) {
        categoryMenu(R.string.menu_add_category);
        ((EditText) dialog().findViewById(R.id.editTextCategoryName)).setText(category);
        ((EditText) dialog().findViewById(R.id.editTextSubcategoryName)).setText(subcategory);
        ok();
    }

    /**
     * The budget is set for the category chosen just before. An empty text removes it, as the
     * second test shows.
     */
    private void budget(String category, String budget) {
        select(page.findViewById(R.id.buttonChangeCategory), category);
        categoryMenu(R.string.menu_change_budget);
        inDialog(EditText.class).setText(budget);
        ok();
    }

    /**
     * The category arguments are the rows chosen in turn: a category, then its subcategory in the
     * next list, e.g. "Pets", "Cat".
     */
    private void expense(String sum, String... category) {
        click(page.findViewById(R.id.buttonChangeCategory));
        for (String row : category)
            choose(row);
        type(page.findViewById(R.id.edit_sum), sum);
        menu(R.id.menu_save);
    }

    private static String name(CategoryBase category) {
        // Double.MAX_VALUE marks a category with no budget, and nothing is printed for it. A
        // budget is cut to its whole part, so 50.0 prints "(50)".
        return category.getName() + (category.getBudget() == Double.MAX_VALUE ? "" : "(" + (int) category.getBudget() + ")");
    }

    /** The expense categories with subcategories and budgets, then the category of each expense. */
    private String categories() throws Exception {
        // Categories are written as name/subcategory with a space after each, and records as their
        // display name and a semicolon, e.g. "Pets/Cat Pets:Cat;".
        StringBuilder text = new StringBuilder();
        for (Category category : data().getExpenseCats(AccountingPeriod.No)) {
            text.append(name(category));
            for (Subcategory subcategory : category.getSubcategories())
                text.append('/').append(name(subcategory));
            text.append(' ');
        }
        for (AccountingRecord record : data().getRecords(FlowType.Expense))
            text.append(((FlowRecord) record).getCategory().getDisplayName()).append(';');
        return text.toString();
    }

    @Test
    public void addWithSubcategoryRenameAndDeleteWithEachChoice() throws Exception {
        start();
        addCategory("Pets", "Cat");
        expense("7", "Pets", "Cat");
        expense("4", "Health");
        // The new category goes after the six defaults. An expense under a subcategory shows
        // "Pets:Cat", while one under a category alone shows just "Health".
        assertEquals("Food Transport Housing Health Clothes Entertainment Pets/Cat Pets:Cat;Health;", categories());

        select(page.findViewById(R.id.buttonChangeCategory), "Pets");
        choose("Cat");
        categoryMenu(R.string.menu_rename_category);
        // With Cat chosen, rename offers both the category and subcategory names; only the
        // subcategory is changed, to Dog.
        assertEquals("Pets", ((EditText) dialog().findViewById(R.id.editTextCategoryName)).getText().toString());
        ((EditText) dialog().findViewById(R.id.editTextSubcategoryName)).setText("Dog");
        ok();
        // The saved expense follows the rename to "Pets:Dog".
        assertEquals("Food Transport Housing Health Clothes Entertainment Pets/Dog Pets:Dog;Health;", categories());

        categoryMenu(R.string.menu_delete_category);
        // Choice 2 on the chosen Pets:Dog removed its expense but kept the category and
        // subcategory.
        inDialog(ListView.class).setItemChecked(2, true);
        ok();
        assertEquals("Food Transport Housing Health Clothes Entertainment Pets/Dog Health;", categories());
        select(page.findViewById(R.id.buttonChangeCategory), "Health");
        categoryMenu(R.string.menu_delete_category);
        // Choice 1 on Health removed the category together with its expense.
        inDialog(ListView.class).setItemChecked(1, true);
        ok();
        assertEquals("Food Transport Housing Clothes Entertainment Pets/Dog ", categories());
        select(page.findViewById(R.id.buttonChangeCategory), "Housing");
        categoryMenu(R.string.menu_delete_category);
        // With no row checked, OK still deletes Housing, which had no expenses.
        ok();
        assertEquals("Food Transport Clothes Entertainment Pets/Dog ", categories());
    }

    @Test
    public void budgetStaysBesideItsCategoryWhenOneIsAddedAndIsRemoved() throws Exception {
        start();
        budget("Transport", "50");
        addCategory("Food", "Bread");
        // Adding Food with Bread puts Bread under the existing Food instead of making a second
        // Food. Transport keeps its budget of 50.
        assertEquals("Food/Bread Transport(50) Housing Health Clothes Entertainment ", categories());
        // An empty budget text removes the budget, so Transport prints without one.
        budget("Transport", "");
        assertEquals("Food/Bread Transport Housing Health Clothes Entertainment ", categories());
    }
}
