/*
 * Converts between spreadsheet cell references such as B3 and zero-based row and column indexes.
 * Column letters are read as a base-26 number whose digits run from 1 to 26, and columnIndexStr
 * writes them back with the same scheme. Rows are shifted by one in each direction. Malformed
 * input raises XlsxException.
 */
package com.briratra.pro.model.data.xlsx.internal;

import com.briratra.pro.model.data.xlsx.XlsxException;

public class CellUtils {

    private static final int LettersCount = 26; // A - Z

    /**
     * Returns the zero-based row of a reference such as B3, which gives 2. Only uppercase letters
     * followed by digits are accepted. Lowercase letters, letters after digits, a missing letter
     * part or a row of 0 all throw.
     */
    public static int cellRowIndex(String r) throws XlsxException {
        int rowIndex = 0;
        int colIndex = 0;
        int i = 0;
        for (; i < r.length(); i++) {
            char ch = r.charAt(i);
            if (ch < 'A' || ch > 'Z') {
                if (ch < '0' || ch > '9')
                    throw new XlsxException("Incorrect index for cell: <" + r + ">.");
                else
                    break;
            }
            // Each letter adds its 1-based value after scaling the earlier result by 26: A gives
            // 1, and AB gives 1*26+2 = 28.
            colIndex = ((colIndex * LettersCount) + (ch - 'A')) + 1;
        }
        for (; i < r.length(); i++) {
            char ch = r.charAt(i);
            if (ch < '0' || ch > '9')
                throw new XlsxException("Incorrect index for cell: <" + r + ">.");
            rowIndex = (rowIndex * 10) + (ch - '0');
        }
        if (rowIndex == 0 || colIndex == 0)
            throw new XlsxException("Incorrect index for cell: <" + r + ">.");
        return rowIndex - 1;
    }

    /**
     * Parses the same way as cellRowIndex but returns the column, so AB12 gives 28 - 1 = 27.
     */
    public static int cellColIndex(String r) throws XlsxException {
        int colIndex = 0;
        int rowIndex = 0;
        boolean initColIndex = false;
        int i = 0;
        for (; i < r.length(); i++) {
            char ch = r.charAt(i);
            if (ch < 'A' || ch > 'Z') {
                if (ch < '0' || ch > '9')
                    throw new XlsxException("Incorrect index for cell: <" + r + ">.");
                else
                    break;
            }
            colIndex = ((colIndex * LettersCount) + (ch - 'A')) + 1;
            initColIndex = true;
        }
        for (; i < r.length(); i++) {
            char ch = r.charAt(i);
            if (ch < '0' || ch > '9')
                throw new XlsxException("Incorrect index for cell: <" + r + ">.");
            rowIndex = (rowIndex * 10) + (ch - '0');
        }
        if (colIndex == 0 || initColIndex == false || rowIndex == 0)
            throw new XlsxException("Incorrect index for cell: <" + r + ">.");
        return colIndex - 1;
    }

    public static String cellIndexStr(int rowIndex, int colIndex) throws XlsxException {
        return columnIndexStr(colIndex) + rowIndexStr(rowIndex);
    }

    public static String columnIndexStr(int columnIndex) throws XlsxException {
        if (columnIndex < 0)
            throw new XlsxException("Incorrect column index: <" + String.valueOf(columnIndex) + ">.");
        String columnStr = "";
        // The last letter comes from the remainder: 27 gives B and leaves 1 for the higher
        // letters.
        columnStr = (char) ('A' + (columnIndex % LettersCount)) + columnStr;
        columnIndex = columnIndex / LettersCount;
        if (columnIndex == 0)
            return columnStr;
        do {
            // Higher letters subtract one because their digits start at 1. The leftover 1 becomes
            // A, so 27 becomes AB and 26 becomes AA.
            columnStr = (char) ('A' + ((columnIndex % LettersCount) - 1)) + columnStr;
            columnIndex = columnIndex / LettersCount;
        } while (columnIndex != 0);
        return columnStr;
    }

    public static String rowIndexStr(int rowIndex) throws XlsxException {
        if (rowIndex < 0)
            throw new XlsxException("Incorrect row index: <" + String.valueOf(rowIndex) + ">.");
        // Converts zero-based to one-based, so 0 becomes 1.
        return String.valueOf(rowIndex + 1);
    }

    /**
     * Parses a one-based row number and returns it zero-based; text that is not an integer throws.
     */
    public static int rowRowIndex(String rowStr) throws XlsxException {
        int rowIndex = 0;
        try {
            rowIndex = Integer.parseInt(rowStr);
        }
        catch (NumberFormatException e) {
            throw new XlsxException("Incorrect row index for row: <" + rowStr + ">.");
        }
        return rowIndex - 1;
    }
}
