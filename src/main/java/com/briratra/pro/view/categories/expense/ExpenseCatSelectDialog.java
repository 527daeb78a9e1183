/*
 * Supplies the category dialog with expense categories and the expense total, both taken from the
 * shared data file for the accounting period read in init.
 */
package com.briratra.pro.view.categories.expense;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.view.categories.CategorySelectDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExpenseCatSelectDialog extends CategorySelectDialog {

    /**
     * The result is copied into a new list, so the adapter keeps its own group order even if the
     * data file's collection changes.
     */
    @Override
    protected List<Category> getCategories() throws GaldatiaException, XlsxException, IOException {
        return new ArrayList<>(DataFile.getInstance(getActivity()).getExpenseCats(getAccountingPeriod()));
    }

    @Override
    protected double getTotalSum() throws GaldatiaException, XlsxException, IOException {
        return DataFile.getInstance(getActivity()).getExpenseTotalSum(getAccountingPeriod());
    }
}
