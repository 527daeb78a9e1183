/*
 * A worksheet read from the package that may carry a chart. DiagramCreator builds or removes the
 * drawing parts, and needToAddDrawingReference records whether a chart exists, so that writing the
 * sheet appends a drawing element to the worksheet XML. The flag is set only after createDiagram
 * succeeds and is reset by clear and removeDiagram, keeping the element and the parts in step.
 */
package com.briratra.pro.model.report;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.XlsxContentTypes;
import com.briratra.pro.model.data.xlsx.sheet.XlsxContent;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.report.diagram.DiagramCreator;
import com.briratra.pro.model.report.diagram.chart.ChartValues;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

//Лист отчета, к которому может быть добавлена диаграмма
public class ReportSheet extends XlsxSheet {

    private final String name;
    private final DiagramCreator diagramCreator;

    private boolean needToAddDrawingReference;

    public ReportSheet(String name, String path, XlsxContent content, XlsxContentTypes contentTypes, String language) throws IOException, XlsxException {
        // The sheet is parsed from the bytes stored in content under path, so that part must
        // already exist.
        super(path, new ByteArrayInputStream(content.getItemByName(path)));

        this.name = name;
        diagramCreator = new DiagramCreator(content, contentTypes, this, language);
        needToAddDrawingReference = false;
    }

    @Override
    protected void addAdditionalDataToWorksheet(XmlSerializer serializer) throws IOException {
        if (needToAddDrawingReference) {
            String tagName = "drawing";
            serializer.startTag(null, tagName);
            // The reference always uses relationship id rId1.
            serializer.attribute(null, "r:id", "rId1");
            serializer.endTag(null, tagName);
        }
    }

    @Override
    public void clear()
    {
        super.clear();
        diagramCreator.removeDiagram();
        needToAddDrawingReference = false;
    }

    public String getName() {
        return name;
    }

    public void createDiagram(ChartValues horizontal, ChartValues vertical) {
        try {
            diagramCreator.createDiagram(horizontal, vertical);
            needToAddDrawingReference = true;
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
        }
    }

    public void removeDiagram() {
        diagramCreator.removeDiagram();
        needToAddDrawingReference = false;
    }
}
