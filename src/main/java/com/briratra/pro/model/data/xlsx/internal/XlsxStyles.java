/*
 * Finds or creates a cell format that shows dates, so that date cells can refer to it by index.
 * getDateIndex checks <cellXfs> against the date formats that getDateFormats collects from the
 * built-in ids and the custom <numFmt> codes. If none matches, it appends a new format, and it
 * caches the index in dateIndex.
 */
package com.briratra.pro.model.data.xlsx.internal;

import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The styles part (xl/styles.xml). A cell's style is an index into <cellXfs>.
 */
public class XlsxStyles extends XlsxItem {
    /**
     * Built-in number formats that show a date: 14-17 and 22 (date and time).
     */
    private static final int[] BuiltInDateFormats = {14, 15, 16, 17, 22};
    private static final String DefaultDateFormat = "14";

    /**
     * Stays -1 until getDateIndex finds or creates the format. It is never reset, so the scan
     * happens at most once per object.
     */
    private int dateIndex = -1;

    public XlsxStyles(String path, InputStream is) throws IOException, XlsxException {
        super(path, is);
    }

    /**
     * The index of the first cell format with a date number format. When there is none, a plain
     * one with the built-in short date (14) is appended to <cellXfs>. The result is cached. A
     * styles part without <cellXfs> gives the default style 0.
     */
    public int getDateIndex() {
        if (dateIndex >= 0)
            return dateIndex;
        NodeList cellXfsList = document.getElementsByTagName("cellXfs");
        // This 0 is not cached, so each call searches again.
        if (cellXfsList.getLength() == 0)
            return 0;
        Element cellXfs = (Element) cellXfsList.item(0);
        HashSet<String> dateFormats = getDateFormats();
        NodeList xfs = cellXfs.getElementsByTagName("xf");
        for (int i = 0; i < xfs.getLength(); i++) {
            // The position i within <cellXfs> is the style index a cell refers to, and the first
            // match wins.
            if (dateFormats.contains(((Element) xfs.item(i)).getAttribute("numFmtId")))
                return dateIndex = i;
        }
        // The new xf goes at position count. For example, with 3 formats (0-2) the new one is
        // index 3 and the count attribute becomes 4.
        int count = xfs.getLength();
        Element xf = document.createElement("xf");
        xf.setAttribute("numFmtId", DefaultDateFormat);
        xf.setAttribute("fontId", "0");
        xf.setAttribute("fillId", "0");
        xf.setAttribute("borderId", "0");
        xf.setAttribute("xfId", "0");
        xf.setAttribute("applyNumberFormat", "1");
        cellXfs.appendChild(xf);
        cellXfs.setAttribute("count", String.valueOf(count + 1));
        return dateIndex = count;
    }

    /**
     * Ids of the built-in date formats plus the custom <numFmt> whose code has a day or year part
     * outside quoted text, brackets and escapes.
     */
    private HashSet<String> getDateFormats() {
        HashSet<String> result = new HashSet<>();
        for (int id : BuiltInDateFormats)
            result.add(String.valueOf(id));
        NodeList numFmts = document.getElementsByTagName("numFmt");
        for (int i = 0; i < numFmts.getLength(); i++) {
            Element numFmt = (Element) numFmts.item(i);
            String code = numFmt.getAttribute("formatCode")
                    .replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]|\\\\.", "").toLowerCase();
            if (code.contains("d") || code.contains("y"))
                result.add(numFmt.getAttribute("numFmtId"));
        }
        return result;
    }
}
