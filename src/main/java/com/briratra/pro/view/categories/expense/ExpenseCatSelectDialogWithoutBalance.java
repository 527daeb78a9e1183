package com.briratra.pro.view.categories.expense;

import android.content.Context;

import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.view.categories.CategoriesAdapterWithoutBalance;
import com.briratra.pro.view.categories.CategoriesExpandableViewAdapter;

import java.util.List;

/**
 * Expense category picker that shows only names, with no balances. Its title is empty.
 */
public class ExpenseCatSelectDialogWithoutBalance extends ExpenseCatSelectDialog{

    @Override
    protected CategoriesExpandableViewAdapter initCategoriesAdapter(Context context, List<Category> categories) {
        return new CategoriesAdapterWithoutBalance(context, categories);
    }

    /**
     * An empty title means no period label is shown, and the total sum is never computed.
     */
    @Override
    protected String getTitle() {
        return "";
    }
}
