/*
 * Adds two missing header cells to row 0 of the accounts sheet: initial balance in column 1 and
 * current balance in column 2. Each header is checked and written on its own, and update returns
 * true when either was written. Both headers share one style, taken from the first cell of the
 * profit or expense sheet.
 */
package com.briratra.pro.model.data.xlsx.update;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;

public class AccountsUpdater extends SheetUpdater {

    @Override
    public boolean update(DataFile dataFile) {
        return addBalanceCols(dataFile);
    }

    public boolean addBalanceCols(DataFile dataFile) {
        String col = StringHelper.getString(R.string.column_accounts_initial_balance);
        XlsxSheet sheetAccounts = dataFile.getSheetAccounts().getSheet();
        int index = sheetAccounts.getCol(col, dataFile.getStrings());
        String style = getBoldStyle(dataFile);
        boolean result = false;
        // getCol returns -1 when no column has this header, so running this a second time writes
        // nothing.
        if (index == -1) {
            setCell(sheetAccounts, dataFile.getStrings(), col, style, 0, 1);
            result = true;
        }

        col = StringHelper.getString(R.string.column_accounts_balance);
        index = sheetAccounts.getCol(col, dataFile.getStrings());
        if (index == -1) {
            setCell(sheetAccounts, dataFile.getStrings(), col, style, 0, 2);
            result = true;
        }
        return result;
    }
}
