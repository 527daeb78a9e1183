/*
 * Describes one chart series as a column and a row span of the report sheet, plus the cell texts
 * cached for that span. It turns the span into an absolute range of the form
 * $column$row:$column$row.
 */
package com.briratra.pro.model.report.diagram.chart;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.CellUtils;

import java.util.List;

public class ChartValues {
  private final int column;
  private final int rowStart;
  private final int rowEnd;
  private List<String> cacheValues;

  public ChartValues(int column, int rowStart, int rowEnd, List<String> cacheValues) {
    this.column = column;
    this.rowStart = rowStart;
    this.rowEnd = rowEnd;
    this.cacheValues = cacheValues;
  }

  public List<String> getCacheValues() {
    return cacheValues;
  }

  public String getValuesRange() throws XlsxException {
    return getStart() + ":" + getEnd();
  }

  private String getStart() throws XlsxException {
    return getCellStr(rowStart);
  }

  private String getEnd() throws XlsxException {
    return getCellStr(rowEnd);
  }

  private String getCellStr(final int row) throws XlsxException {
    // Both ends of the range use the same column, and the dollar signs before column and row make
    // the reference absolute. The column and row numbers are converted to text by CellUtils.
    return "$" + CellUtils.columnIndexStr(column) + "$" + CellUtils.rowIndexStr(row);
  }
}
