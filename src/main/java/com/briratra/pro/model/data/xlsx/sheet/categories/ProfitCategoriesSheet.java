/*
 * Profit variant of the categories sheet: totals come from the profit flow sheet, and with no
 * budget column every row reports Double.MAX_VALUE, meaning no limit.
 */
package com.briratra.pro.model.data.xlsx.sheet.categories;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowSheet;

import java.io.IOException;

public class ProfitCategoriesSheet extends CategoriesSheet {

    public ProfitCategoriesSheet(DataFile dataFile, XlsxSheet sheet)
            throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected double getCategoryBudget(int rowNumber){
        // No budget column is read, so rows are written with the base width of two columns.
        return Double.MAX_VALUE;
    }

    @Override
    protected FlowSheet getFlowSheet() {
        return dataFile.getSheetProfit();
    }

    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Profit;
    }

    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_profit_cat);
    }
}
