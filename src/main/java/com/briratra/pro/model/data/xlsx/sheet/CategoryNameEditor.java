/*
 * Renames categories and subcategories in a sheet by rewriting cells in two given columns. The
 * scan starts at row 1, skipping row 0. A row is rewritten when its text matches
 * case-insensitively and the subclass's per-row getCategoryType equals the old item's type. Each
 * replacement is a new default-style cell of type "s" whose value is the index that addString
 * returns from the data file's shared-string table.
 */
package com.briratra.pro.model.data.xlsx.sheet;

import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;

public abstract class CategoryNameEditor {

    private int categoryColumn;
    private int subcategoryColumn;
    private XlsxSheet sheet;
    private final DataFile dataFile;

    public CategoryNameEditor(int categoryColumn, int subcategoryColumn, XlsxSheet xlsxSheet, DataFile dataFile) {

        this.categoryColumn = categoryColumn;
        this.subcategoryColumn = subcategoryColumn;
        this.sheet = xlsxSheet;
        this.dataFile = dataFile;
    }

    /**
     * If both items are Subcategory, the subcategory path runs; otherwise this is a category
     * rename using oldCategory's type. If either argument is null, oldCategory is returned
     * unchanged, even if it is null.
     */
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        if (oldCategory != null && newCategory != null) {
            if (oldCategory instanceof Subcategory && newCategory instanceof Subcategory) {
                oldCategory = renameSubcategory((Subcategory) oldCategory, (Subcategory) newCategory);
            } else {
                oldCategory = renameCategory(oldCategory.getName(), newCategory.getName(), oldCategory.getCategoryType());
            }
        }
        return oldCategory;
    }

    private CategoryBase renameSubcategory(Subcategory oldCategory, Subcategory newCategory) {
        // Subcategory cells are rewritten first, while rows still hold the old parent name that
        // they are matched by. Renaming the parent first would leave no rows to match. If either
        // name pair is empty or null, the old subcategory is returned.
        if (namesCorrectForRename(oldCategory.getParentCategory(), newCategory.getParentCategory()) &&
                namesCorrectForRename(oldCategory.getName(), newCategory.getName())) {
            renameSubcategoryOnly(oldCategory, newCategory);
            renameCategory(oldCategory.getParentCategory(), newCategory.getParentCategory(), oldCategory.getCategoryType());
        } else
            newCategory = oldCategory;
        return newCategory;
    }

    private void renameSubcategoryOnly(Subcategory oldCategory, Subcategory newCategory) {
        // The comparison is case-sensitive, so a change in letter case alone still triggers a
        // rewrite, even though row matching ignores case.
        if (!oldCategory.getName().equals(newCategory.getName())) {
            for (int i = 1; i < sheet.getRowCount(); i++) {
                if (isCellHasTheSameValue(oldCategory.getParentCategory(), categoryColumn, i) &&
                        isCellHasTheSameValue(oldCategory.getName(), subcategoryColumn, i) &&
                        oldCategory.getCategoryType() == getCategoryType(i)) {
                    Cell subcategoryCell = createDefaultStyleCell(newCategory.getName());
                    sheet.setCell(subcategoryCell, i, subcategoryColumn);
                }
            }
        }
    }

    protected abstract CategoryType getCategoryType(int row);

    /**
     * Returns a new Category with zero amounts. It carries newName when a rename ran, or oldName
     * when the names are equal or invalid.
     */
    private CategoryBase renameCategory(String oldName, String newName, CategoryType categoryType) {
        Category category;
        if (namesCorrectForRename(oldName, newName) && !oldName.equals(newName)) {
            for (int i = 1; i < sheet.getRowCount(); i++) {
                if (isCellHasTheSameValue(oldName, categoryColumn, i) &&
                        categoryType == getCategoryType(i)) {
                    Cell categoryCell = createDefaultStyleCell(newName);
                    sheet.setCell(categoryCell, i, categoryColumn);
                }
            }
            category = new Category(newName, categoryType, 0D, 0D);
        } else
            category = new Category(oldName, categoryType, 0D, 0D);

        return category;
    }

    /**
     * Null and the empty string are both rejected, for either name.
     */
    private boolean namesCorrectForRename(String oldName, String newName) {
        return oldName != null && !oldName.equals("") && newName != null &&
                !newName.equals("");
    }

    protected boolean isCellHasTheSameValue(String value, int column, int row) {
        String cellValue = getStringCellValue(row, column);
        return cellValue.equalsIgnoreCase(value);
    }

    protected String getStringCellValue(int row, int column) {
        Cell cell = sheet.getCell(row, column);
        return dataFile.getElementVal(cell, false);
    }

    /**
     * A null value gives a default-style cell with no type and no value. Every non-null value is
     * passed to addString.
     */
    protected Cell createDefaultStyleCell(String value) {
        Cell cell = new Cell(sheet.getDefaultStyle());
        if (value != null) {
            cell.setType("s");
            cell.setValue(String.valueOf(dataFile.getStrings().addString(value)));
        }
        return cell;
    }

    protected Cell createCell(String value, String style) {
        Cell cell = new Cell(style);
        if (value != null) {
            cell.setType("s");
            cell.setValue(String.valueOf(dataFile.getStrings().addString(value)));
        }
        return cell;
    }

}
