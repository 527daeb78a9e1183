/*
 * Adds Override entries to a content-types document so that worksheet, drawing and chart parts are
 * declared with their content type. Each entry goes under the first Types element. addNewElement
 * skips an entry when an Override with the same PartName and ContentType already exists, so
 * repeated calls do not duplicate entries.
 */
package com.briratra.pro.model.data.xlsx.internal;

import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class XlsxContentTypes extends XlsxItem {
    public XlsxContentTypes(String path)
            throws XlsxException {
        super(path);
    }

    public XlsxContentTypes(String path, InputStream is)
            throws IOException, XlsxException {
        super(path, is);
    }

    public void addSheetIfNeed(String sheetNum) {
        // Example: sheetNum 2 gives the part name /xl/worksheets/sheet2.xml.
        addContentTypeIfNeeded("/xl/worksheets/sheet" + sheetNum + ".xml",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml");
    }

    public void addDiagramContentType(int drawingId, int chartId) {
        // Declares both the drawing part and the chart part, each checked for an existing entry on
        // its own.
        addContentTypeIfNeeded("/xl/drawings/drawing" + drawingId + ".xml",
                "application/vnd.openxmlformats-officedocument.drawing+xml");
        addContentTypeIfNeeded("/xl/charts/chart" + chartId + ".xml",
                "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
    }

    private void addContentTypeIfNeeded(String partName, String contentType) {
        // If the document has no Types element, nothing is added.
        List<NameValuePair> elementAttributes = new ArrayList<NameValuePair>();
        elementAttributes.add(new BasicNameValuePair("PartName", partName));
        elementAttributes.add(new BasicNameValuePair("ContentType", contentType));
        addNewElement("Override", elementAttributes, "Types");
    }
}
