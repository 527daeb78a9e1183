/*
 * Expense variant of the categories sheet: totals come from the expense flow sheet, and a third
 * column holds a budget for each row. A blank budget cell means no limit (Double.MAX_VALUE) and is
 * written back as a null cell, so the no-limit case survives a rewrite. changeCategoryBudget
 * rewrites one cell in the row found for the category or subcategory.
 */
package com.briratra.pro.model.data.xlsx.sheet.categories;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.Row;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowSheet;

import java.io.IOException;

public class ExpenseCategoriesSheet extends CategoriesSheet {

    protected int expenseCatBudgetCol;

    public ExpenseCategoriesSheet(DataFile dataFile, XlsxSheet sheet)
            throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected void getColumnsPositions() throws XlsxException {
        super.getColumnsPositions();
        expenseCatBudgetCol = getColPosition(R.string.column_categories_budget);
    }

    @Override
    protected double getCategoryBudget(int rowNumber){
        Cell budgetCell = sheet.getCell(rowNumber, expenseCatBudgetCol);
        String budget = getElementVal(budgetCell, false);
        if (budget.equals(""))
            //если бюджет на категорию не установлен,
            // то тратить можно сколько угодно
            return Double.MAX_VALUE;
        else {
            double d = 0;
            try {
                // A non-empty cell that fails to parse, such as "n/a", gives a budget of 0 rather
                // than no limit.
                d = Double.parseDouble(budget);
            } catch (NumberFormatException ignored) {
            }
            return d;
        }
    }

    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_expense_cat);
    }

    @Override
    protected FlowSheet getFlowSheet() {
        return dataFile.getSheetExpense();
    }

    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Expense;
    }

    @Override
    protected int getColumnsCount() {
        // Example: a budget column at index 4 gives rows of width 5; at index 0 the width stays 2.
        return Math.max(super.getColumnsCount(), expenseCatBudgetCol + 1);
    }

    /**
     * Adding a category rewrites the rows, so each row carries its budget along.
     */
    @Override
    protected Row createRootRow(Category category) {
        return setBudget(super.createRootRow(category), category);
    }

    @Override
    protected Row convertToRow(Subcategory subcategory) {
        return setBudget(super.convertToRow(subcategory), subcategory);
    }

    private Row setBudget(Row row, CategoryBase category) {
        row.set(expenseCatBudgetCol, createBudgetCellOrGetNull(category.getBudget()));
        return row;
    }

    /**
     * Double.MAX_VALUE (no budget) gives null, an empty budget cell.
     */
    private Cell createBudgetCellOrGetNull(double budget) {
        if (budget == Double.MAX_VALUE)
            return null;
        Cell budgetCell = new Cell(sheet.getDefaultStyle());
        // Double.toString writes 150 as "150.0", which getCategoryBudget parses back to the same
        // value.
        budgetCell.setValue(Double.toString(budget));
        return budgetCell;
    }

    public void changeCategoryBudget(double budget, CategoryBase category){
        // If no row matches, the search returns the row count, so the cell is written just past
        // the last row.
        int row = getCategoryRowPosition(category);
        // an unlimited budget empties the budget cell
        sheet.setCell(createBudgetCellOrGetNull(budget), row, expenseCatBudgetCol);
    }

    private int getCategoryRowPosition(CategoryBase category){
        return  category instanceof Category
                ? getCategoryRowPositionInternal((Category) category)
                : getCategoryRowPositionInternal((Subcategory) category);
    }

    /**
     * Returns the first row whose category cell matches; in the written layout that is the
     * category's root row.
     */
    private int getCategoryRowPositionInternal(Category category){
        int rowCount = sheet.getRowCount();
        for (int i = 1; i < rowCount; i++) {
            if (isCellHasTheSameValue(category.getName(), catNameColumn, i)) return i;
        }
        return rowCount;
    }

    /**
     * Both the parent and the subcategory name must match, since the same subcategory name can
     * appear under different categories.
     */
    private int getCategoryRowPositionInternal(Subcategory subcategory){
        int rowCount = sheet.getRowCount();
        for (int i = 1; i < rowCount; i++) {
            if (isCellHasTheSameValue(subcategory.getParentCategory(), catNameColumn, i) &&
                    isCellHasTheSameValue(subcategory.getName(),subCatNameColumn, i)) return i;
        }
        return rowCount;
    }
}
