/*
 * A transfer sheet that adds a destination-account column to the standard accounting columns and
 * builds TransferRecord objects from its rows. Writing a transfer fills the standard cells through
 * setRecord, then the destination cell, then any extra field values. The destination column also
 * takes part in account renames, balances and account deletion.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.accounting;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class TransferSheet extends FlowSheetWithVarFields {
    /**
     * Found by its header title. When it is the right-most standard column, extra fields begin
     * after it.
     */
    private int dstAccountColumn;

    public TransferSheet(DataFile parent, XlsxSheet sheet) throws IOException, XlsxException {
        super(parent, sheet);
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Transfer;
    }

    @Override
    protected int getLastColumnIndex() {
        // Including the destination column keeps extra field columns from overlapping it.
        return Math.max(super.getLastColumnIndex(), dstAccountColumn);
    }

    @Override
    protected void getColumnsPositions() throws XlsxException {
        super.getColumnsPositions();
        dstAccountColumn = getColPosition(R.string.transfer_dst_account);
    }

    @Override
    protected void renameAccountInRowIfNeeded(int row, String oldName, String newName) {
        super.renameAccountInRowIfNeeded(row, oldName, newName);
        // Renames in the source column through super, then in the destination column.
        renameAccountInRowIfNeeded(row, dstAccountColumn, oldName, newName);
    }

    @Override
    protected int getAccountColumnStringId() {
        return R.string.transfer_src_account;
    }

    @Override
    protected AccountingRecord createNewRecord(int index, Calendar date, String sum, String account, String description) {
        // Reads the row's destination account, while the account argument is the source.
        String dstAccount = getElementVal(sheet.getCell(index, dstAccountColumn), false);
        return new TransferRecord(index, date, sum, description, account, dstAccount);
    }

    public void editTransfer(int row, Calendar date, String sum,
                             String srcAccount, String dstAccount,
                             String description,
                             List<AdditionalFieldValue> values) throws GaldatiaException {
        // A row of 0 or less appends a new row at the current row count instead of editing an
        // existing one.
        if (row <= 0) {
            row = sheet.getRowCount();
        }
        setTransfer(date, sum, srcAccount, dstAccount, description, row);
        saveAdditionalValues(values, row);
    }

    public int addTransfer(Calendar date, String sum,
                           String srcAccount, String dstAccount,
                           String description, List<AdditionalFieldValue> values) throws GaldatiaException {
        // The new row index is the current row count, just past the last row, and it is returned
        // to the caller.
        int row = sheet.getRowCount();
        setTransfer(date, sum, srcAccount, dstAccount, description, row);
        saveAdditionalValues(values, row);
        return row;
    }

    private void setTransfer(Calendar date, String sum, String srcAccount, String dstAccount, String description, int row) throws GaldatiaException {
        String defaultStyle = getDefaultStyle();
        setRecord(date, sum, srcAccount, description, row);
        Cell dstAccCell = createCell(dstAccount, defaultStyle);
        // A null destination leaves the destination cell unwritten.
        if (dstAccount != null) {
            sheet.setCellWithCheck(dstAccCell, row, dstAccountColumn);
        }
    }

    /**
     * The sum over rows with this account in the destination column minus the sum over rows with
     * it in the source column, so 100 and 30 give 70.
     */
    public BigDecimal getAccountTransferBalance(String account) throws GaldatiaException {
        BigDecimal srcSum = getColumnSum(account, sumColumn, accountColumn);
        BigDecimal dstSum = getColumnSum(account, sumColumn, dstAccountColumn);
        return dstSum.subtract(srcSum);
    }

    @Override
    public void deleteAccountData(String accountName) {
        int rowCount = sheet.getRowCount();
        // Runs from the bottom up so that deleting a row does not shift rows still to be checked.
        // Row 0, the header, is never tested, and a match on either account is case-insensitive.
        for (int i = rowCount - 1; i > 0; i--) {
            Cell srcAccCell = sheet.getCell(i, accountColumn);
            Cell dstAccCell = sheet.getCell(i, dstAccountColumn);
            String accName = getElementVal(srcAccCell, false);
            String dstAccName = getElementVal(dstAccCell, false);
            if (accName.equalsIgnoreCase(accountName) || dstAccName.equalsIgnoreCase(accountName)) {
                sheet.deleteRow(i);
            }
        }
    }

    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_transfer);
    }
}
