/*
 * Binds the shared flow-sheet logic to expense data: FlowSheet reads and writes the rows, and
 * these three overrides supply the Expense flow type stamped on each record, the Expense category
 * type given to categories, and the localized expense sheet name.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;

import java.io.IOException;

public class ExpenseSheet extends FlowSheet {

    public ExpenseSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Expense;
    }

    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Expense;
    }

    @Override
    protected String getSheetName() {return StringHelper.getString(R.string.sheet_expense); }
}
