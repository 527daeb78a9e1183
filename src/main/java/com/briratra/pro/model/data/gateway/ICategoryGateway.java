/*
 * Declares operations on expense and profit categories: listing them for an accounting period,
 * adding one with a subcategory, setting an expense budget, renaming and deleting. Only the list
 * and add methods declare GaldatiaException.
 */
package com.briratra.pro.model.data.gateway;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;

import java.util.List;

public interface ICategoryGateway {

    List<Category> getExpenseCats(AccountingPeriod period) throws GaldatiaException;

    List<Category> getProfitCats(AccountingPeriod period)throws GaldatiaException;

    void addExpenseCat(String name, String subcategory) throws GaldatiaException;

    void addProfitCat(String name, String subcategory) throws GaldatiaException;

    void changeExpenseCatBudget(double budget, CategoryBase catToEdit);

    void deleteCat(DeleteCategoryType deleteType, CategoryBase cat, CategoryType catType);

    /**
     * Takes the old and new categories as whole objects and returns a CategoryBase.
     */
    CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory);

    /**
     * Three modes that deleteCat accepts alongside the category and its type.
     */
    enum DeleteCategoryType {
        DeleteCategoryOnly,
        DeleteCategoryWithData,
        DeleteCategoryData
    }
}
