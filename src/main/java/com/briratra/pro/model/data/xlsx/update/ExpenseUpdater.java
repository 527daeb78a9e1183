/*
 * Brings the expense category sheet and the expense sheet up to the current layout. It adds budget
 * and subcategory headers to the category sheet, and account and subcategory columns to the
 * expense sheet. Every step sits to the left of ||, so each one runs, and update returns true when
 * any step changed something.
 */
package com.briratra.pro.model.data.xlsx.update;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;

public class ExpenseUpdater extends SheetUpdater {
    @Override
    public boolean update(DataFile dataFile) {
        boolean result = addExpenseBudgetCol(dataFile.getSheetExpenseCat().getSheet(), dataFile);
        // This runs after the budget header is written. On a sheet with neither header, the budget
        // header lands in column 1 and is then shifted to column 2, leaving the subcategory header
        // in column 1.
        result = updateCategoriesSheet(dataFile.getSheetExpenseCat().getSheet(), dataFile) || result;
        result = addAccountColumn(dataFile.getSheetExpense().getSheet(), dataFile) || result;
        result = addSubcategoriesToFlow(dataFile.getSheetExpense().getSheet(), dataFile) || result;
        return result;
    }

    protected boolean updateCategoriesSheet(XlsxSheet toUpdate, DataFile dataFile) {
        boolean result = false;
        int index = toUpdate.getCol(StringHelper.getString(R.string.column_subcat), dataFile.getStrings());
        if (index == -1) {
            // Column 1 is moved aside first so that the subcategory header can take its place
            // without losing the existing cells.
            moveColumn(toUpdate, 1, 2);
            setCell(toUpdate, dataFile.getStrings(), StringHelper.getString(R.string.column_subcat), getBoldStyle(dataFile), 0, 1);
            result = true;
        }
        return result;
    }

    public boolean addExpenseBudgetCol(XlsxSheet sheetExpenseCat, DataFile dataFile) {
        // This starts as true, and the else branch resets it to false when the budget header
        // already exists.
        boolean result = true;
        String col = StringHelper.getString(R.string.column_categories_budget);
        int index = sheetExpenseCat.getCol(col, dataFile.getStrings());
        if (index == -1)
            setCell(sheetExpenseCat, dataFile.getStrings(), col, getBoldStyle(dataFile), 0, 1);
        else
            result = false;
        return result;
    }
}
