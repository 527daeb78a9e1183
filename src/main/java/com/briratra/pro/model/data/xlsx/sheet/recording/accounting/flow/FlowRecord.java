/*
 * Holds one parsed income or expense row. The base record keeps the date, sum, account and
 * description, and this class adds the category and the flow type that the sheet derived for that
 * row.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow;

import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;

import java.util.Calendar;

/**
 * данные об одной строке механизма счетов в excel файле
 */
public class FlowRecord extends AccountingRecord {
    private CategoryBase category;
    private FlowType type;

    public FlowRecord(int recordIndex, Calendar date, String sum, String description, String account, CategoryBase category, FlowType type) {
        // The base constructor takes account before description, which is the reverse of this
        // constructor's own parameter order.
        super(recordIndex, date, sum, account, description);
        this.category = category;
        this.type = type;
    }

    public CategoryBase getCategory() {
        return category;
    }

    public void setCategory(CategoryBase category) {
        this.category = category;
    }

    @Override
    public FlowType getFlowType() {
        return type;
    }
}
