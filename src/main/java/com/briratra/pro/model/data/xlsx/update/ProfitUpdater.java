/*
 * Adds a subcategory header to the profit category sheet, then an account column and a subcategory
 * column to the profit sheet. As in the expense updater, the call order keeps every step running,
 * and the result is true if any step made a change.
 */
package com.briratra.pro.model.data.xlsx.update;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;

public class ProfitUpdater extends SheetUpdater {

    @Override
    public boolean update(DataFile dataFile) {
        boolean result = updateCategories(dataFile.getSheetProfitCat().getSheet(), dataFile);
        result = addAccountColumn(dataFile.getSheetProfit().getSheet(), dataFile) || result;
        result = addSubcategoriesToFlow(dataFile.getSheetProfit().getSheet(), dataFile) || result;
        return result;
    }

    protected boolean updateCategories(XlsxSheet toUpdate, DataFile dataFile) {
        boolean result = false;
        int index = toUpdate.getCol(StringHelper.getString(R.string.column_subcat), dataFile.getStrings());
        // Unlike the expense category sheet, no column is moved here, so the header is written
        // straight into column 1.
        if (index == -1) {
            setCell(toUpdate, dataFile.getStrings(), StringHelper.getString(R.string.column_subcat), getBoldStyle(dataFile), 0, 1);
            result = true;
        }
        return result;
    }
}
