/*
 * A category under a parent, which it knows only by name plus copies of the parent's month total
 * and budget taken when the parent is set. Those copies let getTotalColor judge a subcategory that
 * has no budget of its own against the parent. They are not refreshed if the parent's figures
 * change later.
 */
package com.briratra.pro.model.data.xlsx.categories;

import android.content.Context;

public class Subcategory extends CategoryBase {

    private String parentCategory;
    private double parentBudget, parentMonthTotal;

    public Subcategory(String parentCategory, CategoryType subcategoryType, String name, double monthTotal, double budget) {
        super(name, subcategoryType, monthTotal, budget);
        // When the parent is given only by name, the copied parent figures start at zero.
        setParentCategory(parentCategory, 0, 0);
    }

    public Subcategory(Category parentCategory, CategoryType subcategoryType, String name, double monthTotal, double budget) {
        super(name, subcategoryType, monthTotal, budget);
        setParentCategory(parentCategory.name, parentCategory.monthTotal, parentCategory.budget);
    }

    public void setParentCategory(Category category) {
        setParentCategory(category.name, category.monthTotal, category.budget);
    }

    private void setParentCategory(String categoryStr, double monthTotal, double budget) {
        this.parentCategory = categoryStr;
        parentMonthTotal = monthTotal;
        parentBudget = budget;
    }

    public String getParentCategory() {
        return parentCategory;
    }

    @Override
    public boolean containsCategory(CategoryBase categoryBase) {
        return false;
    }

    @Override
    public String getDisplayName() {
        return parentCategory + ":" + name;
    }

    @Override
    public boolean equals(CategoryBase category) {
        // Requires the same name and the same parent name, both compared ignoring case; the type
        // is not compared.
        return category instanceof Subcategory && super.equals(category) &&
                parentCategory.equalsIgnoreCase(((Subcategory) category).parentCategory);
    }

    @Override
    public int getTotalColor(Context context) {
        // A budget of Double.MAX_VALUE means the parent is used instead. Parent total 50 with
        // budget 40 gives red, whatever this subcategory's own total is.
        return (budget == Double.MAX_VALUE) ? getTotalColor(context, parentMonthTotal, parentBudget) :
                getTotalColor(context, monthTotal, budget);
    }
}
