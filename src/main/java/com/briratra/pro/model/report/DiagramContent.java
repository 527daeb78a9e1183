/*
 * Resolves part paths inside an xlsx package by following relationship files: a worksheet's .rels
 * part leads to its drawing, and a drawing's .rels part leads to its chart. Each lookup builds the
 * .rels path from the source file name and reads it through the shared XlsxContent only when that
 * part exists. It then takes the target of the wanted relationship type and rebuilds it as a file
 * name under a fixed folder, so relative targets become paths from the package root. Static
 * helpers build numbered drawing and chart paths.
 */
package com.briratra.pro.model.report;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.XlsxUtil;
import com.briratra.pro.model.data.xlsx.sheet.XlsxContent;

import java.io.IOException;

public class DiagramContent
{
    public static final String ChartFolder = "xl/charts/";
    public static final String DrawingsFolder = "xl/drawings/";
    /**
     * Relationship entries are matched by this type URI, not by id, so a drawing's chart is found
     * whatever rId it carries.
     */
    public static final String ChartRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart";
    public static final String DrawingRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing";

    private final XlsxContent content;

    public DiagramContent(XlsxContent content)
    {
        this.content = content;
    }

    /**
     * Returns null when drawingPath is null, when the drawing has no .rels part, when it has no chart
     * relationship, or when reading the relations fails; the error is only printed. The chart target is reduced to its file name
     * and placed under xl/charts/.
     */
    public String getChartPathForDrawing(String drawingPath)
    {
        String chartPath = null;
        if (drawingPath != null)
        {
            String relationshipsPath = getRelationshipsPathForDrawing(drawingPath);
            if (content.isItemExists(relationshipsPath))
            {
                try
                {
                    chartPath = content.getRelationsByFullPath(relationshipsPath).getRelationshipValueByType(ChartRelationshipType);
                    if (chartPath != null)
                    {
                        chartPath = ChartFolder + XlsxUtil.getFileName(chartPath);
                    }
                }
                catch (IOException | XlsxException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return chartPath;
    }

    /**
     * Only the file name of drawingPath is used, so "xl/drawings/drawing1.xml" gives
     * "xl/drawings/_rels/drawing1.xml.rels".
     */
    public String getRelationshipsPathForDrawing(String drawingPath)
    {
        return getDrawingRelationshipsPath(XlsxUtil.getFileName(drawingPath));
    }

    public static String getDrawingRelationshipsPath(String drawingFileName)
    {
        return DrawingsFolder + "_rels/" + drawingFileName + ".rels";
    }

    /**
     * Works like getChartPathForDrawing one level up. It returns null for a null path, a sheet
     * with no .rels part, no drawing relationship, or a read error, which is only printed.
     */
    public String getDrawingForSheet(String path) {
        String drawingPath = null;
        if (path != null) {
            String relationshipsPath = getDrawingRelationshipsPathForSheet(path);
            if (content.isItemExists(relationshipsPath)) {
                try {
                    drawingPath = content.getRelationsByFullPath(relationshipsPath).getRelationshipValueByType(DrawingRelationshipType);
                    if (drawingPath != null) {
                        drawingPath = DrawingsFolder + XlsxUtil.getFileName(drawingPath);
                    }
                } catch (IOException | XlsxException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawingPath;
    }

    public static String getDrawingRelationshipsPathForSheet(String path)
    {
        String reportSheetName = XlsxUtil.getFileName(path);
        // For example, "xl/worksheets/sheet2.xml" gives "xl/worksheets/_rels/sheet2.xml.rels". The
        // folder is fixed, so any directory in path is dropped.
        return "xl/worksheets/_rels/" + reportSheetName + ".rels";
    }

    public static String getDrawingPathById(int count)
    {
        // For example, count 3 gives "xl/drawings/drawing3.xml"; getChartPathById builds chart
        // names the same way.
        return DrawingsFolder + "drawing" + count + ".xml";
    }

    public static String getChartPathById(int count)
    {
        return ChartFolder + "chart" + count + ".xml";
    }

}
