/*
 * Extends the base record with an abstract flow type that each accounting subclass reports.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.Record;

import java.util.Calendar;

public abstract class AccountingRecord extends Record {

    public AccountingRecord(int index, Calendar date, String sum, String account, String description) {

        super(index, date, sum, account, description);
    }

    public abstract FlowType getFlowType();
}
