/*
 * Implemented by sheets that can rename a category, returning a CategoryBase for the result.
 */
package com.briratra.pro.model.data.xlsx.sheet;

import com.briratra.pro.model.data.xlsx.categories.CategoryBase;

public interface SheetWithCategory {

    CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory);
}
