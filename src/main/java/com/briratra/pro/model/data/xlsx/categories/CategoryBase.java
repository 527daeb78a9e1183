/*
 * Shared state and display logic for categories and subcategories: a name, a type, a month total
 * and a budget. Display text is an optional bracketed budget followed by the formatted total. Its
 * color compares the total against the budget, and Subcategory can redirect that comparison to its
 * parent's figures. A budget of Double.MAX_VALUE is treated by isBudgetSet as not set.
 */
package com.briratra.pro.model.data.xlsx.categories;

import android.content.Context;
import android.text.Spanned;

import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.utils.NumberPresenter;
import com.briratra.pro.view.ResultTextPresenter;

import java.io.Serializable;

public abstract class CategoryBase implements Serializable {

    protected String name;
    protected double monthTotal;
    protected double budget;
    protected CategoryType categoryType;

    public CategoryBase(String category, CategoryType categoryType, double monthTotal, double budget) {
        this.name = category;
        this.monthTotal = monthTotal;
        this.budget = budget;
        this.categoryType = categoryType;
    }

    public String getName() {
        return name;
    }

    public double getMonthTotal() {
        return monthTotal;
    }

    public double getBudget() {
        return budget;
    }

    public Spanned getSpannableDisplayString(Context context, boolean showBudget) {
        ResultTextPresenter textPresenter = new ResultTextPresenter(context);
        return textPresenter.getDisplayStringWithDifferentSize(getDisplayName(), getTotalString(showBudget), getTotalColor(context));
    }

    public String getTotalString(boolean showBudget) {
        // Example: budget 100, total 80 and showBudget true give the budget in brackets, a space,
        // then the total, each formatted by NumberPresenter.
        return getBudgetString(showBudget) + NumberPresenter.getString(monthTotal);
    }

    private String getBudgetString(boolean showBudget) {
        String budgetString = "";
        if (showBudget) {
            if (isBudgetSet())
                budgetString = "(" + NumberPresenter.getString(budget) + ") ";
        }
        return budgetString;
    }

    public int getTotalColor(Context context) {
        return getTotalColor(context, monthTotal, budget);
    }

    protected int getTotalColor(Context context, double monthTotal, double budget) {
        StyledSettings styledSettings = new StyledSettings(context);
        // Green when the total does not exceed the budget. Total 80 with budget 100 is green and
        // 120 is red; with no budget (0), any positive total is red.
        return (monthTotal <= budget) ? styledSettings.getGreenColor() : styledSettings.getRedColor();
    }

    public String getDisplayName() {
        return name;
    }

    /**
     * Compares names ignoring case only; type and amounts play no part. The parameter is a
     * CategoryBase, so this overloads Object.equals rather than overriding it.
     */
    public boolean equals(CategoryBase category) {
        return name.equalsIgnoreCase(category.name);
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public boolean isBudgetSet() {
        // Zero, negative values and Double.MAX_VALUE all count as no budget.
        return budget > 0 && budget != Double.MAX_VALUE;
    }

    public abstract boolean containsCategory(CategoryBase categoryBase);
}
