/*
 * Reads a spreadsheet worksheet XML stream into an in-memory grid of cells plus merge ranges, and
 * writes that grid back out as worksheet XML. The reading constructor keeps only the cols element
 * (as rebuilt raw text) and the sheetData cells. Other worksheet children are skipped, so they are
 * not written back unless a subclass emits them through addAdditionalDataToWorksheet. Callers edit
 * the grid through setCell, addRow, deleteRow and deleteColumn, then call save, which renumbers
 * every row and cell reference from its position in the grid.
 */
package com.briratra.pro.model.data.xlsx.sheet;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.CellUtils;
import com.briratra.pro.model.data.xlsx.internal.XlsxElement;
import com.briratra.pro.model.data.xlsx.internal.XlsxStrings;
import com.briratra.pro.model.data.xlsx.internal.XlsxUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XlsxSheet extends XlsxElement {

    /**
     * Each entry is written as one mergeCell element whose ref is the entry's value; an empty list
     * writes no mergeCells element at all.
     */
    public ArrayList<Merge> merges;
    /**
     * Row-major grid: the outer index is the row and the inner index is the column, both starting
     * at 0. A null slot means no cell at that position, and rows may have different lengths.
     */
    private ArrayList<ArrayList<Cell>> cells;

    // cols tag as a raw xml
    private String colsTag;

    /**
     * Taken from the style attribute of a col element while parsing; if several col elements have
     * one, the last one read wins. It stays null when no col has a style.
     */
    private String defaultStyle;

    public String getDefaultStyle() {
        return defaultStyle;
    }

    /**
     * Resets only the cells and merges; colsTag and defaultStyle keep their values.
     */
    public void clear() {
        cells = new ArrayList<>();
        merges = new ArrayList<>();
    }

    /**
     * Builds an empty sheet with no cols element, so save writes only the worksheet root,
     * sheetData and any subclass data.
     */
    public XlsxSheet(String path) throws XlsxException {
        super(path);
        merges = new ArrayList<>();
        colsTag = "";
        clear();
    }

    /**
     * Reads the stream as UTF-8 and expects a worksheet root element. XmlPullParserException is
     * turned into XlsxException, so callers only deal with XlsxException and IOException.
     */
    public XlsxSheet(String path, InputStream is) throws IOException, XlsxException {
        super(path);
        merges = new ArrayList<>();

        try {
            cells = new ArrayList<>();
            colsTag = "";
            defaultStyle = null;

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");

            if (parser.getEventType() != XmlPullParser.START_DOCUMENT)
                throw new XlsxException("Sheet: invalid start document.");

            parser.next();

            if (parser.getEventType() != XmlPullParser.START_TAG)
                throw new XlsxException("Sheet: no start tag.");

            if (parser.getName().compareTo("worksheet") != 0)
                throw new XlsxException("Sheet: bad start tag.");

            // Walks the worksheet's direct children; the first END_TAG met at this level must be
            // the worksheet's own end tag.
            while (parser.next() != XmlPullParser.END_TAG) {

                int event = parser.getEventType();

                if (event == XmlPullParser.COMMENT || event == XmlPullParser.TEXT)
                    continue;

                if (event != XmlPullParser.START_TAG)
                    throw new XlsxException("Sheet: no start tag.");

                String name = parser.getName();

                if (name.compareTo("cols") == 0) {
                    // The cols element is rebuilt rather than copied: each col element becomes a
                    // self-closing tag with its attributes re-quoted, and any other content inside
                    // cols is dropped.
                    colsTag = "<cols>";
                    event = parser.next();

                    // Stops on the closing cols tag, or at document end if that tag never appears.
                    while ((event != XmlPullParser.END_TAG || parser.getName().compareTo("cols") != 0)
                            && event != XmlPullParser.END_DOCUMENT) {
                        if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("col")) {
                            colsTag += "<col ";
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if(parser.getAttributeName(i).equalsIgnoreCase("style"))
                                    defaultStyle = parser.getAttributeValue(i);
                                colsTag += parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\" ";
                            }
                            colsTag += "/>";
                        }
                        event = parser.next();
                    }
                    if (!parser.getName().equals("cols"))
                        throw new XlsxException("Sheet: bad end tag <cols>");
                    colsTag += "</cols>";
                } else if (name.compareTo("sheetData") == 0) {
                    // Positions used when a row or cell has no r attribute: cells fill consecutive
                    // columns, and rows follow on from the previous row's index.
                    int rowInd = 0, colInd = 0;

                    while (parser.next() != XmlPullParser.END_TAG) {
                        event = parser.getEventType();

                        // ignore comments and white spaces
                        if (event == XmlPullParser.COMMENT || event == XmlPullParser.TEXT)
                            continue;

                        if (parser.getEventType() == XmlPullParser.START_TAG) {

                            // row
                            if (parser.getName().equalsIgnoreCase("row")) {

                                // A row reference overrides the running row counter, so rows that
                                // were left out of the file become empty slots in the grid.
                                String attr = parser.getAttributeValue(null, "r");
                                if (attr != null)
                                    rowInd = CellUtils.rowRowIndex(attr);
                                // A new row always starts at column 0 until a cell reference says
                                // otherwise.
                                colInd = 0;

                                while (parser.next() != XmlPullParser.END_TAG) {
                                    event = parser.getEventType();

                                    // ignore comments and white spaces
                                    if (event == XmlPullParser.COMMENT || event == XmlPullParser.TEXT)
                                        continue;

                                    if (parser.getEventType() == XmlPullParser.START_TAG) {

                                        // cell
                                        if (parser.getName().equalsIgnoreCase("c")) {
                                            // A cell reference sets both the row and the column. A
                                            // following cell with no reference goes in the next
                                            // column. Example: a cell whose reference gives column
                                            // 2 is followed by an unreferenced cell, which lands
                                            // in column 3.
                                            attr = parser.getAttributeValue(null, "r");
                                            if (attr != null) {
                                                rowInd = CellUtils.cellRowIndex(attr);
                                                colInd = CellUtils.cellColIndex(attr);
                                            }
                                            Cell cell = new Cell(parser);
                                            // Cells with neither a formula nor a value are dropped
                                            // here, so style-only cells are lost on save.
                                            setCellWithCheck(cell, rowInd, colInd);
                                            colInd++;
                                        } else
                                            XlsxUtil.ignoreTag(parser);
                                    } else
                                        throw new XlsxException("Sheet: no start tag for child of <row>.");
                                }
                                // Runs after the row's end tag, so an unreferenced next row takes
                                // the index one past this one.
                                rowInd++;
                            } else
                                XlsxUtil.ignoreTag(parser);
                        } else
                            throw new XlsxException("Sheet: no start tag for child of <sheetData>.");
                    }
                    if (parser.getName().compareTo("sheetData") != 0)
                        throw new XlsxException("Sheet: bad end tag <sheetData>");
                } else {
                    // Unknown worksheet children are skipped entirely, not stored.
                    XlsxUtil.ignoreTag(parser);
                }
            }

            if (parser.getName().compareTo("worksheet") != 0)
                throw new XlsxException("Sheet: bad end tag.");

            // Anything after the closing worksheet tag other than document end is rejected.
            if (parser.next() != XmlPullParser.END_DOCUMENT)
                throw new XlsxException("Sheet: invalid end document.");

        } catch (XmlPullParserException e) {
            throw new XlsxException("Xml parser error.");
        }
    }

    /**
     * True only when the row exists and holds at least one non-null cell. Rows past the end of the
     * grid, and rows with only null slots, count as free.
     */
    private boolean isRowNotFree(int rowInd) {
        boolean result = false;
        if (rowInd < cells.size()) {
            ArrayList<Cell> row = cells.get(rowInd);
            for (Cell cell : row) {
                if (cell != null) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Writes the worksheet in a fixed order: root with namespaces, the raw cols text, sheetData,
     * mergeCells, then subclass data. Each row and cell r attribute comes from its grid position,
     * not from the references read in.
     */
    public void save(OutputStream os) throws IOException, XlsxException {

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer serializer = factory.newSerializer();
            serializer.setOutput(os, "UTF-8");
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startDocument("UTF-8", true);

            // start worksheet
            serializer.startTag(null, "worksheet");
            serializer.attribute(null, "xmlns", XMLNS);
            serializer.attribute(null, "xmlns:r", XMLNSR);

            if (colsTag.length() > 0) {
                // flush closes the pending worksheet start tag before the raw cols bytes are
                // written to the same stream. Without it, the text would land inside the
                // unfinished start tag.
                serializer.flush();
                os.write(colsTag.getBytes());
            }

            // start sheetData
            serializer.startTag(null, "sheetData");

            int rowCount = getRowCount();
            // The widest row sets the column loop bound. Columns past a shorter row's end return
            // null from getCell and are skipped.
            int colCount = getColCount();

            for (int rowInd = 0; rowInd < rowCount; rowInd++) {

                // ignore empty rows
                if (!isRowNotFree(rowInd))
                    continue;

                // start row
                serializer.startTag(null, "row");
                serializer.attribute(null, "r", CellUtils.rowIndexStr(rowInd));

                for (int colInd = 0; colInd < colCount; colInd++) {
                    Cell cell = getCell(rowInd, colInd);

                    // ignore empty cells
                    if (cell == null) {
                        continue;
                    }

                    // start cell
                    serializer.startTag(null, "c");
                    serializer.attribute(null, "r", CellUtils.cellIndexStr(rowInd, colInd));

                    if (cell.getType() != null) {
                        serializer.attribute(null, "t", cell.getType());
                    }
                    if (cell.getStyle() != null) {
                        serializer.attribute(null, "s", cell.getStyle());
                    }

                    // Within a cell the formula is written before the value; either may be absent.
                    if (cell.getF() != null) {
                        serializer.startTag(null, "f");
                        serializer.text(cell.getF());
                        serializer.endTag(null, "f");
                    }

                    if (cell.getValue() != null) {
                        serializer.startTag(null, "v");
                        serializer.text(cell.getValue());
                        serializer.endTag(null, "v");
                    }

                    // end cell
                    serializer.endTag(null, "c");
                }
                // end row
                serializer.endTag(null, "row");
            }

            // end sheetData
            serializer.endTag(null, "sheetData");

            if (merges.size() != 0) {
                serializer.startTag(null, "mergeCells");
                serializer.attribute(null, "count", "" + merges.size());
                for (Merge m : merges) {
                    serializer.startTag(null, "mergeCell");
                    serializer.attribute(null, "ref", m.getValue());
                    serializer.endTag(null, "mergeCell");
                }
                serializer.endTag(null, "mergeCells");
            }
            // Hook placed after mergeCells and before the worksheet end tag; subclasses override
            // it to add more worksheet children.
            addAdditionalDataToWorksheet(serializer);
            // end worksheet
            serializer.endTag(null, "worksheet");

            serializer.endDocument();
        } catch (XmlPullParserException e) {
            throw new XlsxException("Xml parser error.");
        }
    }

    /**
     * Does nothing by default.
     */
    protected void addAdditionalDataToWorksheet(XmlSerializer serializer) throws IOException {

    }

    /**
     * A null cell, or one with neither formula nor value, is ignored and leaves any existing cell
     * at that position in place.
     */
    public void setCellWithCheck(Cell cell, int rowInd, int colInd) {
        if (cell != null) {
            if (cell.getF() != null || cell.getValue() != null) {
                setCell(cell, rowInd, colInd);
            }
        }
    }

    /**
     * Grows the grid as needed, then replaces the slot. Example: with 2 rows and rowInd 4, max_i
     * is 2, so three rows are added (size 5) and row refers to the last one, index 4. With that
     * row's size 1 and colInd 3, three nulls are added (size 4) and slot 3 is set.
     */
    public void setCell(Cell cell, int rowInd, int colInd) {
        ArrayList<Cell> row = null;
        if (rowInd < cells.size()) {
            row = cells.get(rowInd);
        } else {
            for (int i = 0, max_i = rowInd - cells.size(); i <= max_i; i++) {
                row = new ArrayList<>();
                cells.add(row);
            }
        }

        if (row != null) {
            if (colInd >= row.size()) {
                for (int i = 0, max_i = colInd - row.size(); i <= max_i; i++) {
                    row.add(null);
                }
            }
            row.set(colInd, cell);
        }
    }

    /**
     * Inserts an empty row at rowInd and shifts later rows down one. rowInd must be between 0 and
     * the row count inclusive, or ArrayList throws.
     */
    public void addRow(int rowInd) {
        ArrayList<Cell> row = new ArrayList<>();
        cells.add(rowInd, row);
    }

    /**
     * Returns null for positions past the end of the grid or a short row, as well as for empty
     * slots.
     */
    public Cell getCell(int rowInd, int colInd) {
        Cell cell = null;
        if (rowInd < cells.size()) {
            ArrayList<Cell> row = cells.get(rowInd);
            if (colInd < row.size()) {
                cell = row.get(colInd);
            }
        }
        return cell;
    }

    public int getRowCount() {
        return cells.size();
    }

    /**
     * Returns the longest row length, counting trailing null slots left by setCell or by parsing.
     */
    public int getColCount() {
        int count = 0;
        for (ArrayList<Cell> row : cells) {
            if (row.size() > count) {
                count = row.size();
            }
        }
        return count;
    }

    /**
     * Find column of "title" in first row with shared strings xlsx
     *
     * @return column index or -1 if can't found
     */
    public int getCol(String title, XlsxStrings strings) {
        // The first row is treated as the header; an empty grid has no header to search.
        if (cells.size() < 1) {
            return -1;
        }
        ArrayList<Cell> firstRow = cells.get(0);
        for (int i = 0; i < firstRow.size(); i++) {
            Cell cell = firstRow.get(i);
            if (cell != null) {
                String v = cell.getValue();
                if (v != null) {
                    try {
                        // The cell value is taken as an index into the shared strings. The
                        // comparison ignores case and returns the first matching column. A cell
                        // whose lookup throws is reported and skipped.
                        String str = strings.getString(XlsxUtil
                                .stringIndex(v));
                        if (str != null) {
                            if (str.equalsIgnoreCase(title)) {
                                return i;
                            }
                        }
                    } catch (XlsxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * delete row from the file
     *
     * @param index number of row in the list but not written in the file
     */
    public void deleteRow(int index) {
        // Later rows shift up one; because save renumbers rows, their written row numbers change
        // too.
        cells.remove(index);
    }

    /**
     * delete column from the file
     *
     * @param column number of column in the list but not written in the file
     */
    public void deleteColumn(int column) {
        // Only rows that reach the column lose a cell, and their later cells shift left one.
        // Shorter rows are left unchanged.
        for (List<Cell> list : cells) {
            if ( list.size() > column) {
                list.remove(column);
            }
        }
    }

    /**
     * Namespace URIs written as xmlns and xmlns:r on the root element by save.
     */
    private static final String XMLNS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    private static final String XMLNSR = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
}
