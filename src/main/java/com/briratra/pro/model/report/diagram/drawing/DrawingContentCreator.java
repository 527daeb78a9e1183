/*
 * Produces, as one string, the spreadsheet drawing part for a report chart: a two-cell anchor
 * between fixed cells and a graphic frame whose chart reference is the fixed relationship id rId1.
 * The chart relationship therefore has to be stored under that id in the drawing's relationships
 * part.
 */
package com.briratra.pro.model.report.diagram.drawing;

/**
 * Builds the drawing XML for a report sheet: one graphic frame anchored beside the report columns
 * and holding the chart linked by relationship rId1 of the drawing's relationships part.
 */
public class DrawingContentCreator {
  // Zero-based cells of the anchor: the chart spans columns D to K and rows 2 to 21.
  private static final int FromCol = 3;
  private static final int FromRow = 1;
  private static final int ToCol = 11;
  private static final int ToRow = 21;

  /**
   * diagramName becomes the frame's name attribute as given. The xfrm offset and size are zero;
   * the anchor alone decides where the chart sits and how large it is.
   */
  public String create(String diagramName) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?> " +
        "<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">" +
        "<xdr:twoCellAnchor>" +
        getMarker("from", FromCol, FromRow) +
        getMarker("to", ToCol, ToRow) +
        "<xdr:graphicFrame macro=\"\"><xdr:nvGraphicFramePr><xdr:cNvPr id=\"2\" name=\"" + diagramName + "\" /> <xdr:cNvGraphicFramePr /> </xdr:nvGraphicFramePr>" +
        "<xdr:xfrm><a:off x=\"0\" y=\"0\" /> <a:ext cx=\"0\" cy=\"0\" /> </xdr:xfrm>" +
        "<a:graphic><a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/chart\">" +
        "<c:chart xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" r:id=\"rId1\" />" +
        "</a:graphicData></a:graphic></xdr:graphicFrame>" +
        "<xdr:clientData /> </xdr:twoCellAnchor>" +
        "</xdr:wsDr>";
  }

  /**
   * The offsets inside the cell are always 0, so the marker lies on the cell's top-left corner;
   * for example getMarker("from", 3, 1) gives col 3 and row 1.
   */
  private String getMarker(String name, int col, int row) {
    return "<xdr:" + name + "><xdr:col>" + col + "</xdr:col><xdr:colOff>0</xdr:colOff>" +
        "<xdr:row>" + row + "</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:" + name + ">";
  }
}
