/*
 * Specializes the record sheet to accounting records and adds a per-account column total.
 * getColumnSum reads the account and sum cells of each row from row 1 on, keeps the rows whose
 * account matches, and adds their sums as BigDecimal values. Subclasses decide how an account's
 * data is deleted.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.RecordSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowDateConverter;
import com.briratra.pro.model.utils.NumberCorrector;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

public abstract class AccountingSheet extends RecordSheet<AccountingRecord> {

    public AccountingSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {

        super(dataFile, sheet);
    }

    protected BigDecimal getColumnSum(String account, int sumCol, int accountCol) throws GaldatiaException {

        int rowCount = getRowCount();
        BigDecimal result = BigDecimal.ZERO;
        // Row 0 is skipped, as in RecordSheet.
        for (int i = 1; i < rowCount; i++) {
            Cell sumCell = getCell(i, sumCol);
            Cell accountCell = getCell(i, accountCol);
            String acc = getElementVal(accountCell, false);
            // A null account makes every row count. Otherwise the match ignores case.
            // equalsIgnoreCase(null) returns false, so evaluating it first does not throw.
            if (acc.equalsIgnoreCase(account) || account == null) {
                String s = getElementVal(sumCell, true);
                try {
                    // Each value is rounded to two decimals before it is added, so 1.005 counts as
                    // 1.01. A cell that does not parse is skipped.
                    result = result.add(new BigDecimal(s).setScale(2, RoundingMode.HALF_UP));
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return NumberCorrector.correct(result);
    }

    abstract public void deleteAccountData(String accountName);

    @Override
    protected Cell createDateCell(Calendar date) {

        String dateValue = FlowDateConverter.convert(date);
        Cell dateCell = new Cell();
        dateCell.setStyle(getDateStyle());
        dateCell.setValue(dateValue);
        return dateCell;
    }
}
