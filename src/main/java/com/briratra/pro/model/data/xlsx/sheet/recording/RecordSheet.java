/*
 * Maps a worksheet onto typed records, one record per row from row 1 on, using the sum, date,
 * description and account columns. getColumnsPositions resolves the column positions by looking up
 * resource strings, and each subclass supplies the string id for its own account column. getRecord
 * reads a row's cells into values and passes them to the subclass's createNewRecord. setRecord
 * writes them back as styled cells. Account renaming and record deletion both work on row indexes,
 * so a record's index must match its row in the sheet.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.Sheet;
import com.briratra.pro.model.data.xlsx.sheet.SheetWithAccount;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowDateConverter;
import com.briratra.pro.model.utils.NumberCorrector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class RecordSheet<T extends Record> extends Sheet implements SheetWithAccount {

    /**
     * These column positions are all set by getColumnsPositions. getRecord, setRecord and
     * renameAccount read and write the cells at these positions.
     */
    protected int sumColumn;

    protected int dateColumn;

    protected int descriptionColumn;

    protected int accountColumn;

    public RecordSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {

        super(dataFile, sheet);
    }

    @Override
    protected void getColumnsPositions() throws XlsxException {

        sumColumn = getColPosition(R.string.column_sum);
        dateColumn = getColPosition(R.string.column_date);
        descriptionColumn = getColPosition(R.string.column_descr);
        accountColumn = getColPosition(getAccountColumnStringId());
    }

    abstract protected int getAccountColumnStringId();

    @Override
    public void renameAccount(String oldName, String newName) {

        // Row 0 is skipped. The match in renameAccountInRowIfNeeded is exact and case-sensitive,
        // so "Cash" does not rename "cash".
        for (int i = 1; i < getRowCount(); i++) {
            renameAccountInRowIfNeeded(i, oldName, newName);
        }
    }

    protected void renameAccountInRowIfNeeded(int rowIndex, String oldName, String newName) {

        renameAccountInRowIfNeeded(rowIndex, accountColumn, oldName, newName);
    }

    protected void renameAccountInRowIfNeeded(int row, int column, String oldName, String newName) {

        String account = getStringValue(row, column);
        if (account.equals(oldName)) {
            String defaultStyle = getDefaultStyle();
            Cell accountCell = createCellOrGetNull(newName, defaultStyle);
            setCellWithCheck(accountCell, row, column);
        }
    }

    public List<T> getAllRecords() {

        List<T> result = new ArrayList<>();

        // Each record keeps its row number as recordIndex, and deleteRecord later uses that number
        // to find the row.
        for (int i = 1; i < getRowCount(); i++) {
            T record = getRecord(i);
            result.add(record);
        }

        return result;
    }

    public T getRecord(int recordIndex) {

        Calendar date = getDateFromCell(getCell(recordIndex, dateColumn));
        // The decimal separator is normalized here and again in Record.setSum when the record is
        // built.
        String sum = NumberCorrector.correctDecimalSeparator(getElementVal(getCell(recordIndex, sumColumn), false));
        String description = getStringValue(recordIndex, descriptionColumn);
        String account = getStringValue(recordIndex, accountColumn);
        return createNewRecord(recordIndex, date, sum, account, description);
    }

    protected String getStringValue(int row, int column) {

        return getElementVal(getCell(row, column), false);
    }

    protected abstract T createNewRecord(int recordIndex, Calendar date, String sum, String account, String description);

    /**
     * Writes the four cells of one row. The sum goes through NumberCorrector.correctString, and
     * the date goes through FlowDateConverter in createDateCell.
     */
    protected void setRecord(Calendar date, String sum, String account, String description, int rowNumber) throws GaldatiaException {

        String defaultStyle = getDefaultStyle();

        Cell dateCell = createDateCell(date);
        Cell sumCell = createNumberCell(NumberCorrector.correctString(sum), defaultStyle);
        Cell descriptionCell = createCell(description, defaultStyle);
        // The account cell comes from createCellOrGetNull, unlike the description, which always
        // goes through createCell.
        Cell accountCell = createCellOrGetNull(account, defaultStyle);

        setCellWithCheck(dateCell, rowNumber, dateColumn);
        setCellWithCheck(sumCell, rowNumber, sumColumn);
        setCellWithCheck(descriptionCell, rowNumber, descriptionColumn);
        setCellWithCheck(accountCell, rowNumber, accountColumn);
    }

    protected Cell createNumberCell(String value, String style) {

        Cell numberCell = new Cell(style);
        numberCell.setValue(value);

        return numberCell;
    }

    /**
     * Deletes the row at the record's stored index, so the record has to come from this sheet's
     * current rows.
     */
    public void deleteRecord(T record) {

        deleteRow(record.getRecordIndex());
    }

    protected Cell createDateCell(Calendar date) {

        // The date is stored as the string from FlowDateConverter.convert and styled with the
        // sheet's date style.
        String dateValue = FlowDateConverter.convert(date);
        Cell dateCell = new Cell();
        dateCell.setStyle(getDateStyle());
        dateCell.setValue(dateValue);
        return dateCell;
    }
}
