/*
 * Base for typed sheet wrappers around an XlsxSheet and its DataFile. Subclasses find their
 * columns by header name in getColumnsPositions, which runs from the constructor and again from
 * refresh. Subclasses use the helpers here to read cell text through DataFile.getElementVal, build
 * cells backed by shared strings, and delete rows.
 */
package com.briratra.pro.model.data.xlsx.sheet;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowDateConverter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public abstract class Sheet
{
	protected XlsxSheet sheet;
	protected DataFile dataFile;

	public Sheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException
	{
		this.sheet = sheet;
		this.dataFile = dataFile;
		try {
			// Java runs subclass field initialisers after this call, so an initialiser would
			// overwrite what getColumnsPositions stores. A missing column is only printed here,
			// whereas refresh passes the exception on.
			getColumnsPositions();
		} catch (XlsxException e) {
			e.printStackTrace();
		}
	}

	protected abstract void getColumnsPositions() throws XlsxException;
	
	protected Cell getCell(int row, int column)
	{
		return sheet.getCell(row, column);
	}

	public void save(OutputStream os) throws IOException, XlsxException
	{
		sheet.save(os);

	}
	public void refresh() throws XlsxException
	{
		getColumnsPositions();
	}

	public XlsxSheet getSheet()
	{
		return sheet;
	}

	protected abstract String getSheetName();

	protected void deleteRowsInSheetWithValue(String value, int columnWhereToSearch) {
		int rowCount = sheet.getRowCount();
		// The scan runs from the last row down to row 1, so deleting a row never shifts rows that
		// have not been visited yet; row 0 is never checked. If rows 2 and 3 match, row 3 is
		// deleted and then row 2.
		int i = rowCount - 1;
		while (i > 0) {
			if (isCellHasTheSameValue(value, columnWhereToSearch, i)) {
				sheet.deleteRow(i);
			}
			i--;
		}
	}

	/**
	 * A row is deleted only when both columns match their values, ignoring case.
	 */
	protected void deleteRowsInSheetWithValues(String value1, int column1, String value2, int column2) {
		int rowCount = sheet.getRowCount();
		int i = rowCount - 1;
		while (i > 0) {
			if (isCellHasTheSameValue(value1, column1, i) &&
			isCellHasTheSameValue(value2, column2, i))
			{
				sheet.deleteRow(i);
			}
			i--;
		}
	}

	protected boolean isCellHasTheSameValue(String value, int column, int row) {
		String cellValue = getStringCellValue(row, column);
		return cellValue.equalsIgnoreCase(value);
	}

	protected String getStringCellValue(int row, int column) {
		Cell cell = sheet.getCell(row, column);
		return getElementVal(cell, false);
	}

	protected String getElementVal(Cell cell, boolean zeroIfError)
	{
		return dataFile.getElementVal(cell, zeroIfError);
	}

	protected int getColPosition(int columnNameId) throws XlsxException
	{
		// The header text comes from a string resource, so the lookup uses whatever text that
		// resource holds.
		String columnName = StringHelper.getString(columnNameId);
		return getColPosition(columnName);
	}

	protected int getColPosition(String columnName) throws XlsxException
	{
		int columnPosition = sheet.getCol(columnName, dataFile.getStrings());
		// -1 from getCol means no header matched. The error message is formatted with the column
		// name and this sheet's name.
		if (columnPosition == -1)
			throw new XlsxException(String.format(StringHelper.getString(R.string.error_column_not_found), columnName, getSheetName()));
		return columnPosition;
	}

	public String getPath()
	{
		return sheet.getPath();
	}

	protected String getDefaultStyle()
	{
		return sheet.getDefaultStyle();
	}

	protected Cell createDefaultStyleOrGetNull(String value)
	{
		String style = sheet.getDefaultStyle();
		return createCellOrGetNull(value, style);
	}

	/**
	 * Takes the style of cell (0,0) on the profit sheet, falls back to the expense sheet, and
	 * gives null if both raise NullPointerException.
	 */
	protected String getBoldStyle() {
		String style;
		try {
			style = dataFile.getSheetProfit().getSheet().getCell(0, 0).getStyle();
		} catch (NullPointerException e) {
			try {
				style = dataFile.getSheetExpense().getSheet().getCell(0, 0).getStyle();
			} catch (NullPointerException e1) {
				style = null;
			}
		}
		return style;
	}

	protected Cell createCellOrGetNull(String value, String style)
	{
		// A null or empty value yields no cell at all, unlike createCell, which returns an empty
		// styled cell.
		return value != null && value.length() > 0 ? createCell(value, style) : null;
	}

	protected Cell createDefaultStyleCell(String value) {
		String style = sheet.getDefaultStyle();
		return createCell(value, style);
	}

	protected Cell createCell(String value, String style) {
		Cell cell = new Cell(style);
		if (value != null) {
			cell.setType("s");
			cell.setValue(String.valueOf(dataFile.getStrings().addString(value)));
		}
		return cell;
	}

	protected Calendar getDateFromCell(Cell cell) {
		String dateString = getElementVal(cell, false);
		return FlowDateConverter.convert(dateString);
	}

	protected void setCellWithCheck(Cell cell, int rowIndex, int colIndex) {
		sheet.setCellWithCheck(cell, rowIndex, colIndex);
	}

	protected void removeColumn(int column) {
		sheet.deleteColumn(column);
	}

	protected String getExpenseDefaultStyle() {
		return dataFile.getSheetExpense().getDefaultStyle();
	}

	protected String getDateStyle() {
		// The date style is the styles table's date index, written as a string.
		return String.valueOf(dataFile.getStyles().getDateIndex());
	}

	protected int getColumnCount() {
		return sheet.getColCount();
	}

	public int getRowCount() {
		return sheet.getRowCount();
	}

    protected void deleteRow(int rowIndex) {
		sheet.deleteRow(rowIndex);
    }
}
