/*
 * Holds one rectangular merged range of cells and turns its two corner cells into the A1-style
 * text that goes into a mergeCell ref; the bounds are fixed at construction and are not checked
 * against each other.
 */
package com.briratra.pro.model.data.xlsx.sheet;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.CellUtils;

/**
 * A merged cell range with zero-based bounds, written by XlsxSheet as a <mergeCell>.
 */
public class Merge {
    /**
     * Both corners are inclusive, so a merge inside one row has firstRow equal to lastRow.
     */
    private final int firstRow;
    private final int firstCol;
    private final int lastRow;
    private final int lastCol;

    public Merge(int firstRow, int firstCol, int lastRow, int lastCol) {
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }

    /**
     * The A1 range for the ref attribute. For example, Merge(0, 1, 0, 3) gives "B1:D1".
     */
    public String getValue() throws XlsxException {
        // Each corner is converted on its own, and any XlsxException from CellUtils.cellIndexStr
        // passes straight out.
        return CellUtils.cellIndexStr(firstRow, firstCol) + ":" + CellUtils.cellIndexStr(lastRow, lastCol);
    }
}
