/*
 * Base class for the sheet updaters, with shared helpers that write styled header cells and shift
 * whole columns. Header text goes into the workbook's shared strings table. The cell then stores
 * that string's index as its value, with type "s". getBoldStyle copies the style of the first
 * header cell of the profit sheet, or of the expense sheet if that fails, so new headers match the
 * existing ones.
 */
package com.briratra.pro.model.data.xlsx.update;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.internal.XlsxStrings;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;

public abstract class SheetUpdater {

    public abstract boolean update(DataFile dataFile);

    /**
     * The copy runs before the clear. Moving a column onto itself would therefore end with that
     * column empty.
     */
    protected void moveColumn(XlsxSheet toUpdate, int fromIndex, int toIndex) {
        moveCells(toUpdate, fromIndex, toIndex);
        setCellsEmpty(toUpdate, fromIndex);
    }

    protected void setCellsEmpty(XlsxSheet toUpdate, int fromIndex) {
        // This nulls out column fromIndex in every row up to getRowCount, the header row included.
        for (int i = 0; i < toUpdate.getRowCount(); i++)
            toUpdate.setCell(null, i, fromIndex);
    }

    private void moveCells(XlsxSheet toUpdate, int fromIndex, int toIndex) {
        for (int i = 0; i < toUpdate.getRowCount(); i++) {
            Cell cell = toUpdate.getCell(i, fromIndex);
            toUpdate.setCellWithCheck(cell, i, toIndex);
        }
    }

    /**
     * The account header goes in column 4 of row 0 only when getCol finds no existing account
     * column.
     */
    protected boolean addAccountColumn(XlsxSheet sheet, DataFile dataFile) {
        boolean result = false;
        String col = StringHelper.getString(R.string.column_account);

        int index = sheet.getCol(col, dataFile.getStrings());
        if (index == -1) {
            setCell(sheet, dataFile.getStrings(), col, getBoldStyle(dataFile), 0, 4);
            result = true;
        }
        return result;
    }

    /**
     * This overload builds the cell without a style. It is otherwise the same as the styled
     * version below.
     */
    protected void setCell(XlsxSheet sheet, XlsxStrings strings, String value, int row, int column) {
        Cell cell = new Cell();
        cell.setType("s");

        // addString returns the string's position in the shared strings table, and the cell stores
        // that position as text.
        int index = strings.addString(value);
        cell.setValue(String.valueOf(index));
        sheet.setCellWithCheck(cell, row, column);
    }

    protected void setCell(XlsxSheet sheet, XlsxStrings strings, String value, String style, int row, int column) {
        Cell cell = new Cell(style);
        cell.setType("s");

        int index = strings.addString(value);
        cell.setValue(String.valueOf(index));
        sheet.setCellWithCheck(cell, row, column);
    }

    protected boolean addSubcategoriesToFlow(XlsxSheet flowSheet, DataFile dataFile) {
        boolean result = false;
        int index = flowSheet.getCol(StringHelper.getString(R.string.column_subcat), dataFile.getStrings());
        if (index == -1) {
            // Columns are shifted right to left, 4 to 5 and then 3 to 4, so nothing is overwritten
            // before it moves. For example, old cells A at 3 and B at 4 end up as B at 5 and A at
            // 4, with column 3 cleared for the new header.
            moveColumn(flowSheet, 4, 5);
            moveColumn(flowSheet, 3, 4);
            setCell(flowSheet, dataFile.getStrings(), StringHelper.getString(R.string.column_subcat), getBoldStyle(dataFile), 0, 3);
            result = true;
        }
        return result;
    }

    protected String getBoldStyle(DataFile dataFile) {
        String result;
        // A missing sheet or a missing cell at (0, 0) shows up as a NullPointerException. That
        // falls through to the expense sheet, and then to a null style if the expense sheet fails
        // too.
        try {
            result = dataFile.getSheetProfit().getSheet().getCell(0, 0).getStyle();
        } catch (NullPointerException ex) {
            try {
                result = dataFile.getSheetExpense().getSheet().getCell(0, 0).getStyle();
            } catch (NullPointerException ex1) {
                result = null;
            }
        }
        return result;
    }
}
