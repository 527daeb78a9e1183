/*
 * Shared logic for income and expense sheets. The base column lookup is extended with the category
 * and subcategory columns. Reading a row builds a FlowRecord whose category is a Subcategory when
 * the subcategory cell is non-empty, and a plain Category otherwise. Adding or editing a row
 * writes the base fields first, then both category cells, then the additional field values, all at
 * one resolved row index. Subclasses only fix the flow type, the category type and the sheet name.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow;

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
import com.briratra.pro.model.data.xlsx.sheet.SheetWithCategory;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

/**
 * реализует logical уровень работы с листами подобных листам Расход и Доход
 */
public abstract class FlowSheet extends FlowSheetWithVarFields implements SheetWithCategory {

    /**
     * These are column indexes found by header text in getColumnsPositions. They hold 0 until that
     * method assigns them.
     */
    protected int categoryColumn;
    protected int subcategoryColumn;

    FlowSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected void getColumnsPositions() throws XlsxException {
        super.getColumnsPositions();

        categoryColumn = getColPosition(R.string.column_cat);
        subcategoryColumn = getColPosition(R.string.column_subcat);
    }

    @Override
    protected int getLastColumnIndex(){
        // Gives the widest column index in use, counting the two category columns. For example,
        // base 4, category 6 and subcategory 7 gives 7.
        int max = Math.max(super.getLastColumnIndex(), categoryColumn);
        max = Math.max(max, subcategoryColumn);
        return max;
    }

    @Override
    protected int getAccountColumnStringId() {
        return R.string.column_account;
    }

    @Override
    protected AccountingRecord createNewRecord(int index, Calendar date, String sum, String account, String description) {
        // The base class calls this with the fields it has already read from the row. The category
        // is read from the same row, and the flow type comes from the subclass.
        CategoryBase category = getCategory(index);
        return new FlowRecord(index, date, sum, description, account, category, getFlowType());
    }

    private CategoryBase getCategory(int recordIndex) {
        String cat = getElementVal(getCell(recordIndex, categoryColumn), false);
        String subCat = getElementVal(getCell(recordIndex, subcategoryColumn), false);
        // For example, the cells "Food" and "Bakery" give a Subcategory Bakery under Food, with
        // this sheet's category type. The cells "Food" and "" give a Category Food.
        if (!subCat.equals(""))
            return new Subcategory(cat, getCategoryType(), subCat, 0, 0);
        else
            return new Category(cat, getCategoryType(), 0, 0);
    }

    /**
     * возвращет сумму доходов / расходов для заданного счета
     *
     * @param account - искомый счет
     * @return искомая сумма в BigDecimal
     * @throws GaldatiaException
     */
    public BigDecimal getFlowSum(String account) throws GaldatiaException {
        // Passes this sheet's sum column and account column to the base summing helper.
        return getColumnSum(account, sumColumn, accountColumn);
    }

    /**
     * This getter and the three below return the raw cell at the given row for one located column,
     * without parsing it.
     */
    public Cell getSumCell(int recordIndex) {
        return getCell(recordIndex, sumColumn);
    }

    public Cell getDateCell(int recordIndex) {
        return getCell(recordIndex, dateColumn);
    }

    public Cell getCategoryCell(int recordIndex) {
        return getCell(recordIndex, categoryColumn);
    }

    public Cell getSubcategoryCell(int recordIndex) {
        return getCell(recordIndex, subcategoryColumn);
    }

    public void editFlow(int recordIndex, Calendar date, String sum,
                         CategoryBase category,
                         String account, String description, List<AdditionalFieldValue> additionalFieldValues)
            throws GaldatiaException {
        // A negative index means append. The row count is then used as the new row's index, which
        // is the same index addFlow chooses.
        int iterableRecordIndex = recordIndex >= 0 ? recordIndex : getRowCount();
        // The flow cells are written before the additional values, and both go to the same
        // resolved row.
        setFlow(date, sum, category, account, description, iterableRecordIndex);
        saveAdditionalValues(additionalFieldValues, iterableRecordIndex);
    }


    public int addFlow(Calendar date, String sum,
                       CategoryBase category,
                       String account, String description, List<AdditionalFieldValue> additionalFieldValues)
            throws GaldatiaException {
        // A new row goes at the current row count, directly after the last row. The index is
        // returned so the caller can refer to the new record.
        int recordIndex = getRowCount();
        setFlow(date, sum, category, account, description, recordIndex);
        saveAdditionalValues(additionalFieldValues, recordIndex);
        return recordIndex;
    }



    private void setFlow(Calendar date, String sum,
                         CategoryBase category,
                           String account, String description, int rowNumber)
            throws GaldatiaException {
        try {
            // Base fields are written before the category cells. A NullPointerException anywhere
            // in this block surfaces as GaldatiaException.
            setRecord(date, sum, account, description, rowNumber);

            // One default style is fetched and shared by both category cells.
            String defaultStyle = getDefaultStyle();

            Cell categoryCell = createCategoryCell(category, defaultStyle);
            Cell subcategoryCell = createSubcategoryCell(category, defaultStyle);

            setCellWithCheck(categoryCell, rowNumber, categoryColumn);
            // For a plain Category the subcategory cell is null, and it is passed to
            // setCellWithCheck as null.
            setCellWithCheck(subcategoryCell, rowNumber, subcategoryColumn);
        }catch (NullPointerException e){
            throw new GaldatiaException("Can't set flow, NullPointerException occurred");
        }
    }

    private Cell createCategoryCell(CategoryBase category, String defaultStyle) throws GaldatiaException {
        Cell categoryCell;
        try {
            // Anything that is not a Category is cast to Subcategory, and its parent name fills
            // the category column. A null category reaches this cast too; the getParentCategory
            // call then throws, and it becomes a GaldatiaException.
            if (category instanceof Category) {
                categoryCell = createCellOrGetNull(category.getName(), defaultStyle);
            } else {
                Subcategory subcategory = (Subcategory) category;
                categoryCell = createCellOrGetNull(subcategory.getParentCategory(), defaultStyle);
            }
        } catch (NullPointerException e) {
            throw new GaldatiaException("can't createCategoryCell in FlowSheet");
        }
        return categoryCell;
    }

    private Cell createSubcategoryCell(CategoryBase category, String defaultStyle) throws GaldatiaException {
        Cell subcategoryCell;
        try {
            // A plain Category writes no subcategory value, so the cell stays null. Any other
            // category is cast to Subcategory, and its own name fills the subcategory column.
            if (category instanceof Category) {
                subcategoryCell = null;
            } else {
                Subcategory subcategory = (Subcategory) category;
                subcategoryCell = createCellOrGetNull(subcategory.getName(), defaultStyle);
            }
        } catch (NullPointerException e){
            throw new GaldatiaException("can't createSubcategoryCell in FlowSheet");
        }
        return subcategoryCell;
    }


    /**
     * удаляет данные
     * @param accountName - имя удаляемого счета
     */
    @Override
    public void deleteAccountData(String accountName) {
        // Removes each row whose account column holds this name, through the base row-deletion
        // helper.
        deleteRowsInSheetWithValue(accountName, accountColumn);
    }

    /**
     * удаляет данные
     * @param category - удаляемая категория или подкатегория
     */
    public void deleteCategoryData(CategoryBase category) {
        // A Category deletes by the category column alone. Because subcategory rows store their
        // parent name in that column, this also removes all of its subcategory rows. A Subcategory
        // deletes only rows that match both its name and its parent, so a same-named subcategory
        // under another parent is kept.
        if (category instanceof Category)
            deleteRowsInSheetWithValue(category.getName(), categoryColumn);
        else {
            Subcategory subcat = (Subcategory) category;
            deleteRowsInSheetWithValues(subcat.getName(), subcategoryColumn, subcat.getParentCategory(), categoryColumn);
        }

    }

    /**
     * Sets the category type that this sheet's categories carry when rows are read and when
     * categories are renamed.
     */
    protected abstract CategoryType getCategoryType();

    @Override
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        // A new editor is built on each call from this sheet's two category columns and its fixed
        // category type. The editor's result is returned unchanged.
        CategoryNameEditor categoryNameEditor = new CategoryEditorWithFixedType(
                categoryColumn, subcategoryColumn, sheet, dataFile, getCategoryType());
        return categoryNameEditor.renameCategory(oldCategory, newCategory);
    }


}
