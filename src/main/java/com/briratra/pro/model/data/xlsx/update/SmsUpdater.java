/*
 * Extends the SMS sheet with header cells for account (column 4), destination account (column 5),
 * category (column 6) and subcategory (column 7). Each header is written only when getCol does not
 * find it.
 */
package com.briratra.pro.model.data.xlsx.update;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;

public class SmsUpdater extends SheetUpdater {

    @Override
    public boolean update(DataFile dataFile) {
        XlsxSheet sheetSms = dataFile.getSheetSms().getSheet();

        // Every step runs in order, and the result reports whether any step made a change.
        return addAccountColumn(sheetSms, dataFile) | addDstAccountColumn(sheetSms, dataFile)
                | addCategoriesColumns(sheetSms, dataFile);
    }

    private boolean addDstAccountColumn(XlsxSheet sheetSms, DataFile dataFile) {
        boolean result = false;
        String dstAccount = StringHelper.getString(R.string.column_dst_account);
        int index = sheetSms.getCol(dstAccount, dataFile.getStrings());
        if (index == -1) {
            // Row 0, column 5 receives the destination account header, next to the account header
            // in column 4.
            setCell(sheetSms, dataFile.getStrings(), dstAccount, getBoldStyle(dataFile), 0, 5);
            result = true;
        }
        return result;
    }

    private boolean addCategoriesColumns(XlsxSheet sheetSms, DataFile dataFile) {
        boolean result;
        String category = StringHelper.getString(R.string.column_cat);
        int index = sheetSms.getCol(category, dataFile.getStrings());
        // Only the category header is looked up. If it is missing, the subcategory header is
        // written as well, without checking for it separately.
        if (index == -1) {
            String style = getBoldStyle(dataFile);
            setCell(sheetSms, dataFile.getStrings(), category, style, 0, 6);
            String subcategory = StringHelper.getString(R.string.column_subcat);
            setCell(sheetSms, dataFile.getStrings(), subcategory, style, 0, 7);
            result = true;
        } else
            result = false;
        return result;
    }
}
