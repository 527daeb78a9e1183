/*
 * Binds the shared flow-sheet logic to income data. Each override fixes one value the base class
 * needs: the Profit flow type for records, the Profit category type for categories, and the
 * localized profit sheet name. Reading and writing rows is left to FlowSheet.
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

/**
 * представление xlsx листа доходов
 */
public class ProfitSheet extends FlowSheet {

    public ProfitSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Profit;
    }

    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Profit;
    }

    @Override
    protected String getSheetName() {return StringHelper.getString(R.string.sheet_profit); }
}
