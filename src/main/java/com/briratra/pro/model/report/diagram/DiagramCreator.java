/*
 * Creates or removes one pie chart diagram on a report sheet inside an XLSX package. The
 * constructor reads the package through DiagramContent to choose a drawing id and a chart id. If
 * the sheet already has a drawing and chart, their ids are reused. Otherwise the lowest ids that
 * have no part yet are taken. createDiagram and removeDiagram then pass these same ids to the
 * chart, sheet-relationship and drawing helpers, so the content type entry, chart part, sheet
 * relationship and drawing part all refer to each other.
 */
package com.briratra.pro.model.report.diagram;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.XlsxContentTypes;
import com.briratra.pro.model.data.xlsx.sheet.XlsxContent;
import com.briratra.pro.model.report.DiagramContent;
import com.briratra.pro.model.report.ReportSheet;
import com.briratra.pro.model.report.diagram.chart.ChartCreator;
import com.briratra.pro.model.report.diagram.chart.ChartValues;
import com.briratra.pro.model.report.diagram.drawing.DrawingCreator;

import java.io.IOException;

public class DiagramCreator {
  /**
   * Ids are searched from MinId upward while below MaxId, so ids 1 through 99 are tried, and a
   * search that finds nothing leaves the id at MaxId.
   */
  private static final int MinId = 1;
  private static final int MaxId = 100;
  private static final String DiagramName = "diagram1";
  /**
   * Both ids start at MinId and are replaced in the constructor by retrieveIdsForDiagram.
   */
  private int drawingId = MinId;
  private int chartId = MinId;

  private final XlsxContent content;
  private final XlsxContentTypes contentTypes;
  private ChartCreator chartCreator;
  private DrawingCreator drawingCreator;
  private SheetRelationships sheetRelationships;

  public DiagramCreator(
      XlsxContent content, XlsxContentTypes contentTypes, ReportSheet reportSheet, String language) {
    this.content = content;
    this.contentTypes = contentTypes;
    chartCreator = new ChartCreator(reportSheet.getName(), language);
    drawingCreator = new DrawingCreator(DiagramName);
    sheetRelationships = new SheetRelationships(reportSheet.getPath());
    // Runs after content is assigned, because the id search reads parts from it.
    retrieveIdsForDiagram(reportSheet.getPath());
  }

  /**
   * The content type is registered first, then the chart part is written, then the sheet gets its
   * drawing relationship, and the drawing part that points at chartId is written last.
   */
  public void createDiagram(ChartValues categories, ChartValues values) throws IOException, XlsxException {
    addContentType(contentTypes);
    chartCreator.addChart(content, chartId, categories, values);
    sheetRelationships.addDrawingRelationshipsForReportSheet(content, drawingId);
    drawingCreator.addDrawing(content, drawingId, chartId);
  }

  public void removeDiagram() {
    chartCreator.removeChart(content, chartId);
    sheetRelationships.removeDrawingRelationshipsForReportSheet(content);
    drawingCreator.removeDrawing(content, drawingId);
  }

  private void addContentType(XlsxContentTypes contentTypes) {
    contentTypes.addDiagramContentType(drawingId, chartId);
  }

  private void retrieveIdsForDiagram(String sheetPath) {
    DiagramContent diagramContent = new DiagramContent(content);
    String drawingPath = diagramContent.getDrawingForSheet(sheetPath);
    // A sheet with no drawing gets the first free drawing id, while a sheet that has one keeps its
    // id, so creating the diagram again writes to the same part paths.
    if (drawingPath == null) {
      getFirstAvailableIdForDrawing();
    } else {
      getIdForDrawingByPath(drawingPath);
    }

    String chartPath = diagramContent.getChartPathForDrawing(drawingPath);
    if (chartPath == null) {
      getFirstAvailableIdForChart();
    } else {
      getIdForChartByPath(chartPath);
    }
  }

  private void getIdForDrawingByPath(String drawingPath) {
    drawingId = MinId;
    while (drawingId < MaxId) {
      String path = DiagramContent.getDrawingPathById(drawingId);
      if (path.equals(drawingPath)) {
        break;
      }
      drawingId++;
    }
  }

  /**
   * Example: if parts exist for ids 1 and 2 but not for 3, drawingId ends as 3.
   */
  private void getFirstAvailableIdForDrawing() {
    drawingId = MinId;
    while (drawingId < MaxId) {
      String path = DiagramContent.getDrawingPathById(drawingId);
      if (!content.isItemExists(path)) {
        break;
      }
      drawingId++;
    }
  }

  private void getIdForChartByPath(String chartPath) {
    chartId = MinId;
    while (chartId < MaxId) {
      String path = DiagramContent.getChartPathById(chartId);
      // The generated path must equal the stored chart path exactly as a string.
      if (path.equals(chartPath)) {
        break;
      }
      chartId++;
    }
  }

  private void getFirstAvailableIdForChart() {
    chartId = MinId;
    while (chartId < MaxId) {
      String path = DiagramContent.getChartPathById(chartId);
      if (!content.isItemExists(path)) {
        break;
      }
      chartId++;
    }
  }
}
