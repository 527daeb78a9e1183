/*
 * Manages the relationships part of a drawing, stored at a path derived from the file name
 * drawing<id>.xml. Adding creates a new relationships part through the base class and puts one
 * chart relationship into it, with id 1. That relationship points to ../charts/chart<chartId>.xml,
 * so drawing 3 with chart 5 links to ../charts/chart5.xml.
 */
package com.briratra.pro.model.report.diagram.drawing;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.XlsxContent;
import com.briratra.pro.model.report.DiagramContent;
import com.briratra.pro.model.report.diagram.RelationsipsBase;

import java.io.IOException;

public class DrawingRelationships extends RelationsipsBase {

    public void removeDrawingsRelationships(XlsxContent content, int drawingId) {
        content.removeItem(getDrawingRelationshipsPath(drawingId));
    }

    public void addDrawingsRelationships(XlsxContent content, int drawingId, int chartId) throws IOException, XlsxException {
        String relationshipsPath = getDrawingRelationshipsPath(drawingId);
        addNewRelationshipsToPath(content, relationshipsPath);
        addChartRelationship(content, relationshipsPath, 1, chartId);
    }

    private String getDrawingRelationshipsPath(int drawingId) {
        return DiagramContent.getDrawingRelationshipsPath("drawing" + drawingId + ".xml");
    }

    /**
     * The id is the relationship's number inside this part, and the target path is relative to the
     * drawing's own folder.
     */
    private void addChartRelationship(XlsxContent content, String relationshipsPath, int id, int chartId) throws IOException, XlsxException {
        addRelationship(content, relationshipsPath, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart", id,
                "../charts/chart" + chartId + ".xml");
    }
}
