/*
 * Writes or removes the chart part for a chart id. The path comes from DiagramContent, and the XML
 * comes from a ChartContentCreator built with this sheet's name and language.
 */
package com.briratra.pro.model.report.diagram.chart;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.XlsxContent;
import com.briratra.pro.model.report.DiagramContent;

import java.io.IOException;

public class ChartCreator {
  private final String sheetReportName;
  private final String language;

  public ChartCreator(String sheetReportName, String language) {
    this.sheetReportName = sheetReportName;
    this.language = language;
  }

  public void removeChart(XlsxContent content, int chartId) {
    String chartPath = getChartPath(chartId);
    content.removeItem(chartPath);
  }

  public void addChart(XlsxContent content, int chartId, ChartValues categories, ChartValues values)
      throws IOException, XlsxException {
    String chartPath = getChartPath(chartId);
    // A new content creator is made on each call, and it holds only the sheet name and language,
    // so nothing carries over between charts.
    ChartContentCreator chartContentCreator = new ChartContentCreator(sheetReportName, language);
    String chartContent = chartContentCreator.create(categories, values);
    content.addItem(chartContent, chartPath);
  }

  private String getChartPath(int chartId) {
    return DiagramContent.getChartPathById(chartId);
  }

}
