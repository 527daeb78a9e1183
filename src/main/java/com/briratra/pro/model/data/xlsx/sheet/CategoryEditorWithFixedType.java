/*
 * A category editor for sheets whose rows all share one category type, so every per-row type check
 * compares against the type given at construction.
 */
package com.briratra.pro.model.data.xlsx.sheet;

import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;

public class CategoryEditorWithFixedType extends CategoryNameEditor {

    private CategoryType categoryType;

    public CategoryEditorWithFixedType(int categoryColumn, int subcategoryColumn, XlsxSheet xlsxSheet, DataFile dataFile, CategoryType categoryType) {
        super(categoryColumn, subcategoryColumn, xlsxSheet, dataFile);
        this.categoryType = categoryType;
    }

    @Override
    protected CategoryType getCategoryType(int row) {
        return categoryType;
    }
}
