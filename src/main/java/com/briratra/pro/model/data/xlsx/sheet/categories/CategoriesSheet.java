/*
 * Keeps a sheet of category and subcategory names and pairs it with a flow sheet of dated amounts,
 * from which each category's and subcategory's total for a period is summed anew on every read.
 * Row 0 is skipped; each later row holds a category name and, optionally, a subcategory name, and
 * getCategories folds rows that share a category name into one Category. Adding a category reads
 * all rows, merges the new pair in memory and rewrites the rows from 1 on: one root row per
 * category, then one row per subcategory. Subclasses choose the flow sheet, the category type and
 * how a row's budget is read.
 */
package com.briratra.pro.model.data.xlsx.sheet.categories;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;
import com.briratra.pro.model.data.xlsx.sheet.CategoryEditorWithFixedType;
import com.briratra.pro.model.data.xlsx.sheet.CategoryNameEditor;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.Row;
import com.briratra.pro.model.data.xlsx.sheet.Sheet;
import com.briratra.pro.model.data.xlsx.sheet.SheetWithCategory;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriodService;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowSheet;
import com.briratra.pro.model.utils.NumberCorrector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class CategoriesSheet extends Sheet implements SheetWithCategory {
    /**
     * Column indexes looked up by header text in getColumnsPositions; every read, write and delete
     * in this class addresses cells through them.
     */
    protected int catNameColumn;
    protected int subCatNameColumn;

    private AccountingPeriodService accountingPeriodService = new AccountingPeriodService();

    public CategoriesSheet(DataFile dataFile,
                           XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected void getColumnsPositions() throws XlsxException {
        catNameColumn = getColPosition(R.string.column_categories_sheet);
        subCatNameColumn = getColPosition(R.string.column_subcat);
    }

    /**
     * Reads every category with no period filter, merges the new pair in, then rewrites all rows
     * from row 1. A new category or subcategory starts with total 0 and an unlimited
     * (Double.MAX_VALUE) budget.
     */
    public void addCategory(String category, String subcategory) throws GaldatiaException {
        List<Category> categories = getCategories(AccountingPeriod.No);
        addCategory(category, new Subcategory(category,
                getCategoryType(), subcategory, 0., Double.MAX_VALUE), categories);
        writeCategoriesToSheet(categories);
    }

    /**
     * Find-or-create: an unknown category name gets a new Category with total 0 and no budget
     * limit, appended to the list. A null or empty subcategory name stops after that, so
     * addCategory("Food", "") adds only the category.
     */
    private void addCategory(String category, Subcategory subcategory, List<Category> allCategories) {
        if (subcategory == null) return;
        Category categoryToUpdate = getCategoryByName(category, allCategories);
        if (categoryToUpdate == null){
            categoryToUpdate = new Category(category, getCategoryType(), 0, Double.MAX_VALUE);
            allCategories.add(categoryToUpdate);
        }
        if (subcategory.getName() == null || subcategory.getName().equals("")) return;
        categoryToUpdate.addSubcategory(subcategory);
    }

    /**
     * Builds one Category per row and folds rows with the same name into the first one seen, so
     * only that first row's total and budget are kept and later rows add just their subcategories.
     * Example: rows Food and Food|Bread give one Food holding the subcategory Bread. Each row
     * rescans the whole flow sheet for its sums.
     */
    public List<Category> getCategories(AccountingPeriod period) throws GaldatiaException {
        ArrayList<Category> categories = new ArrayList<>();
        int rowCount = sheet.getRowCount();
        for (int i = 1; i < rowCount; i++) {
            Category category = getCategory(i, period);
            addCategory(category, categories);
        }
        return categories;
    }

    /**
     * A null name makes getCatSum accept every flow row, giving the sum over all categories in the
     * period.
     */
    public double getTotalSum(AccountingPeriod period) throws GaldatiaException {
        return getCatSum(null, period);
    }

    private void addCategory(Category category, List<Category> allCategories) {
        Category categoryToUpdate = getCategoryByName(category, allCategories);
        for (Subcategory subcategory : category.getSubcategories()) {
            categoryToUpdate.addSubcategory(subcategory);
        }
    }

    /**
     * Returns the list's category with the same name, or appends the given one and returns it;
     * this match is case-sensitive, unlike the case-insensitive matching used when summing flow
     * rows.
     */
    private Category getCategoryByName(Category category, List<Category> categories) {
        Category cat = getCategoryByName(category.getName(), categories);
        if (cat == null) {
            categories.add(category);
            cat = category;
        }
        return cat;
    }

    private Category getCategoryByName(String categoryName, List<Category> categories) {
        for (Category category : categories)
            if (category.getName().equals(categoryName))
                return category;
        return null;
    }

    /**
     * The row's budget serves as both the category budget and the subcategory budget, and an empty
     * subcategory cell yields a category with no subcategories.
     */
    protected Category getCategory(int rowNumber, AccountingPeriod period) throws GaldatiaException {
        Cell nameCell = sheet.getCell(rowNumber, catNameColumn);
        String catName = getElementVal(nameCell, false);
        double catBudget = getCategoryBudget(rowNumber);
        double catTotal = getCatSum(catName, period);
        Category category = new Category(catName, getCategoryType(), catTotal, catBudget);
        Cell subcategoryNameCell = sheet.getCell(rowNumber, subCatNameColumn);
        String subcategoryName = getElementVal(subcategoryNameCell, false);
        if (subcategoryName.equals("")) return category;
        double subcategoryTotal = getSubcategorySum(catName, subcategoryName, period);
        category.addSubcategory(new Subcategory(catName, getCategoryType(),
                subcategoryName, subcategoryTotal, catBudget));
        return category;
    }

    private double getSubcategorySum(String catName, String subcategoryName, AccountingPeriod period) {
        return getSubcategorySum(catName,subcategoryName,period, getFlowSheet());
    }

    /**
     * A flow row counts only when its date is in the period and both its category and subcategory
     * names match, ignoring case.
     */
    protected double getSubcategorySum(String catName, String subcategoryName,
                                       AccountingPeriod period, FlowSheet flowSheet) {
        int rowCount = flowSheet.getRowCount();
        // Bounds are computed once per scan; a row with date d counts when begin <= d <= end, both
        // ends inclusive.
        long firstDate = accountingPeriodService.getPeriodBegin(period);
        long lastDate = accountingPeriodService.getPeriodEnd(period);
        double sum = 0;
        for (int i = 1; i < rowCount; i++) {
            Cell catCell = flowSheet.getCategoryCell(i);
            Cell subcategoryCell = flowSheet.getSubcategoryCell(i);
            String categoryName = getElementVal(catCell, false);
            String subcategory = getElementVal(subcategoryCell, false);
            if (isDateInPeriod(i, firstDate, lastDate) &&
                    categoryName.equalsIgnoreCase(catName) &&
                    subcategory.equalsIgnoreCase(subcategoryName)) {
                sum += getSum(i);
            }
        }
        return sum;
    }

    protected double getCatSum(String cat, AccountingPeriod period) throws GaldatiaException {
        return getCatSum(cat, period, getFlowSheet());
    }

    protected double getCatSum(String cat, AccountingPeriod period, FlowSheet flowSheet)
            throws GaldatiaException {
        int rowCount = flowSheet.getRowCount();
        long firstDate = accountingPeriodService.getPeriodBegin(period);
        long lastDate = accountingPeriodService.getPeriodEnd(period);
        double sum = 0;
        for (int i = 1; i < rowCount; i++) {
            Cell catCell = flowSheet.getCategoryCell(i);
            String category = getElementVal(catCell, false);
            if (isDateInPeriod(i, firstDate, lastDate) &&
                    (category.equalsIgnoreCase(cat) || cat == null)) {
                // NumberCorrector.correct is applied after each addition, so it acts on the
                // running sum rather than only on the final value.
                sum = NumberCorrector.correct(sum + getSum(i));
            }
        }
        return sum;
    }

    /**
     * An empty or unparseable sum cell counts as 0, so such a flow row leaves a total unchanged
     * instead of failing the read.
     */
    private double getSum(int rowNumber) {
        Cell sumCell = getFlowSheet().getSumCell(rowNumber);
        String value = getElementVal(sumCell, true);
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private boolean isDateInPeriod(int rowIndex, long begin, long end) {
        long date = getDate(rowIndex);
        // getDate returns -1 for an unparseable date, and the date >= 0 test drops such rows even
        // if the period's begin is negative.
        return date >= 0 && date >= begin && date <= end;
    }

    private long getDate(int rowNumber) {
        Cell dateCell = getFlowSheet().getDateCell(rowNumber);
        String date = getElementVal(dateCell, false);
        long parsedDate = -1;
        try {
            // Parsed as a double and truncated toward zero, so a cell holding 12.75 gives 12 and
            // falls inside a period that ends at 12.
            parsedDate = (long) Double.parseDouble(date);
        } catch (NumberFormatException ex) {
            //it's ok
        }
        return parsedDate;
    }

    /**
     * Rows on this sheet go first, then the flow sheet deletes the records that belong to the
     * category.
     */
    public void deleteCategoryWithData(CategoryBase category) {
        deleteCategoryOnly(category);
        deleteCategoryData(category);
    }

    /**
     * A Category removes the rows whose category column holds its name, which in the written
     * layout includes its subcategory rows; any other CategoryBase is cast to Subcategory, and
     * only rows matching both its name and its parent are removed.
     */
    public void deleteCategoryOnly(CategoryBase category) {
        if (category instanceof Category)
            deleteRowsInSheetWithValue(category.getName(), catNameColumn);
        else {
            Subcategory subcat = (Subcategory) category;
            deleteRowsInSheetWithValues(
                    subcat.getName(), subCatNameColumn,
                    subcat.getParentCategory(), catNameColumn);
        }
    }

    public void deleteCategoryData(CategoryBase category) {
        getFlowSheet().deleteCategoryData(category);
    }

    /**
     * Row 0 is left untouched; the rows are written from row 1 in list order.
     */
    private void writeCategoriesToSheet(List<Category> categories){
        List<Row> rows = convertToRows(categories);
        for (int i = 0; i < rows.size(); i++){
            setRow(rows.get(i), i + 1);
        }
    }

    protected void setRow(Row row, int rowNumber){
        for (int i = 0; i < row.size(); i++){
            sheet.setCell(row.get(i), rowNumber, i);
        }
    }

    protected List<Row> convertToRows(List<Category> categories){
        List<Row> result = new ArrayList<>();
        for (Category category : categories){
            List<Row> rows = convertToRows(category);
            result.addAll(rows);
        }
        return result;
    }

    /**
     * Example: Food with Bread and Milk becomes three rows, Food, Food|Bread and Food|Milk, which
     * getCategories reads back as the same category.
     */
    protected List<Row> convertToRows(Category category){
        List<Row> rows = new ArrayList<>();
        rows.add(createRootRow(category));
        for (Subcategory subcategory : category.getSubcategories()){
            rows.add(convertToRow(subcategory));
        }
        return  rows;
    }

    /**
     * Only the category cell is set, so the subcategory cell stays unset and the row is read back
     * as a category without subcategories.
     */
    protected Row createRootRow(Category category){
        Row row = new Row(getColumnsCount());
        Cell categoryCell = createDefaultStyleCell(category.getName());
        row.set(catNameColumn, categoryCell);
        return row;
    }

    protected Row convertToRow(Subcategory subcategory){
        Row row = new Row(getColumnsCount());
        Cell categoryCell = createDefaultStyleCell(subcategory.getParentCategory());
        Cell subcategoryCell = createDefaultStyleCell(subcategory.getName());
        row.set(catNameColumn, categoryCell);
        row.set(subCatNameColumn, subcategoryCell);
        return row;
    }

    /**
     * Width of each Row built for writing; a subclass widens it to reach any extra column it
     * fills.
     */
    protected int getColumnsCount(){
        return 2;
    }

    protected abstract FlowSheet getFlowSheet();

    protected abstract double getCategoryBudget(int rowNumber);

    protected abstract CategoryType getCategoryType();

    @Override
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        // A new editor is built on every call with this sheet's columns and its fixed category
        // type, and the rename itself happens there.
        CategoryNameEditor editor =
                new CategoryEditorWithFixedType(catNameColumn, subCatNameColumn, sheet, dataFile, getCategoryType());
        return editor.renameCategory(oldCategory, newCategory);
    }
}
