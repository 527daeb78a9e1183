/*
 * Manages the relationships part of one report sheet: it adds a relationship that links the sheet
 * to the drawing part for a given id, and it deletes that relationships part again.
 */
package com.briratra.pro.model.report.diagram;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.XlsxContent;
import com.briratra.pro.model.report.DiagramContent;

import java.io.IOException;

public class SheetRelationships extends RelationsipsBase {
  private final String sheetReportPath;

  public SheetRelationships(String sheetReportPath) {
    this.sheetReportPath = sheetReportPath;
  }

  public void addDrawingRelationshipsForReportSheet(
      XlsxContent content, int drawingId) throws IOException, XlsxException {
    String relationshipsPath = getDrawingRelationshipsForReportSheetPath();
    addNewRelationshipsToPath(content, relationshipsPath);
    addDrawingRelationshipForSheet(content, relationshipsPath, drawingId);
  }

  private void addDrawingRelationshipForSheet(XlsxContent content,
                                             String relationshipsPath, int drawingId)
      throws IOException, XlsxException {
    // The relationship id is always 1 and the target is relative to the sheet folder, so drawingId
    // 3 gives "../drawings/drawing3.xml".
    addRelationship(content,
        relationshipsPath,
        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing",
        1,
        "../drawings/drawing" + drawingId + ".xml");
  }

  public void removeDrawingRelationshipsForReportSheet(XlsxContent content) {
    String relationshipsPath = getDrawingRelationshipsForReportSheetPath();
    // Removes the sheet's whole relationships part, not only the drawing entry.
    content.removeItem(relationshipsPath);
  }

  private String getDrawingRelationshipsForReportSheetPath() {
    return DiagramContent.getDrawingRelationshipsPathForSheet(sheetReportPath);
  }
}
