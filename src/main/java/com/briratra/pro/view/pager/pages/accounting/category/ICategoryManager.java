/*
 * Contract for changing categories: adding a category with a subcategory name, deleting by a
 * gateway delete type, and renaming the selected one, with add and delete reporting success as
 * booleans.
 */
package com.briratra.pro.view.pager.pages.accounting.category;

import com.briratra.pro.model.data.gateway.ICategoryGateway;

public interface ICategoryManager {
    boolean addNewCategory(String categoryName, String subcategoryName);
    boolean deleteCategory(ICategoryGateway.DeleteCategoryType deleteCategoryType);
    void renameSelectedCategory(String categoryName, String subcategoryName);
}
