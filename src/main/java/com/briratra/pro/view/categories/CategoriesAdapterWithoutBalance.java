/*
 * Shows categories and subcategories by name alone, with no totals. It reuses the parent adapter's
 * grouping and child rows and changes only how each row's text and budget field are filled.
 */
package com.briratra.pro.view.categories;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.view.ResultTextPresenter;

import java.util.List;

public class CategoriesAdapterWithoutBalance extends CategoriesExpandableViewAdapter {

    public CategoriesAdapterWithoutBalance(Context context, List<Category> categories) {
        super(context, categories);
    }

    /**
     * Unlike the parent, this ignores the month total, so every row gets the same accent styling,
     * whether its balance is positive or not.
     */
    @Override
    protected Spanned getCategoryString(CategoryBase category) {
        ResultTextPresenter presenter = new ResultTextPresenter(getContext());
        return  presenter.getSpannableAccentString(category.getName());
    }

    /**
     * Always clears the budget field, so a recycled view never keeps a total shown by an earlier
     * row.
     */
    @Override
    protected void initBudgetView(CategoryBase category, TextView budgetView) {
        budgetView.setText("");
    }
}
