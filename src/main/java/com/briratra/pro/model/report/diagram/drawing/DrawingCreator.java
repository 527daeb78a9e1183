/*
 * Adds or removes one drawing part in an XlsxContent package, keyed by drawing id. Adding first
 * writes the drawing's relationships part, which links it to a chart. It then stores drawing
 * content built from the diagram name at the path DiagramContent gives for that id. Removal
 * deletes both the relationships part and the drawing part.
 */
package com.briratra.pro.model.report.diagram.drawing;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.XlsxContent;
import com.briratra.pro.model.report.DiagramContent;

import java.io.IOException;

public class DrawingCreator {

    /**
     * Passed to DrawingContentCreator on every addDrawing call, so each drawing added by one
     * instance carries the same name.
     */
    private final String diagramName;
    private final DrawingRelationships drawingRelationships;

    public DrawingCreator(String diagramName) {
        this.diagramName = diagramName;
        this.drawingRelationships = new DrawingRelationships();
    }

    public void removeDrawing(XlsxContent content, int drawingId) {
        drawingRelationships.removeDrawingsRelationships(content, drawingId);
        content.removeItem(getDrawingPath(drawingId));
    }

    public void addDrawing(XlsxContent content, int drawingId, int chartId) throws IOException, XlsxException {
        // add relationships
        drawingRelationships.addDrawingsRelationships(content, drawingId, chartId);

        // add drawing
        String drawingPath = getDrawingPath(drawingId);
        DrawingContentCreator drawingContentCreator = new DrawingContentCreator();
        String drawingContent = drawingContentCreator.create(diagramName);
        content.addItem(drawingContent, drawingPath);

    }

    private String getDrawingPath(int drawingId) {
        return DiagramContent.getDrawingPathById(drawingId);
    }
}
