/*
 * Callback through which the category dialog passes the chosen category or subcategory.
 */
package com.briratra.pro.view.categories;

import com.briratra.pro.model.data.xlsx.categories.CategoryBase;

public interface ICategorySelectListener {
    void setSelectedCategory(CategoryBase category);
}
