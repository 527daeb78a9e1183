/*
 * Static helpers for reading the workbook package. They split part paths into folder and file
 * name, parse shared-string cell values into table indices, and skip unneeded elements while
 * pull-parsing XML. Errors are reported as XlsxException.
 */
package com.briratra.pro.model.data.xlsx.internal;

import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XlsxUtil {

    /**
     * The folder of a part path without the trailing slash. For example, "xl/workbook.xml" gives
     * "xl". A path without a slash gives "".
     */
    public static String getParentPath(String path) {
        int index = path.lastIndexOf('/');
        // A path ending in a slash gives the path without that slash; for example, "xl/" gives
        // "xl".
        return index < 0 ? "" : path.substring(0, index);
    }

    /**
     * The last segment of a path. For example, "../drawings/drawing1.xml" gives "drawing1.xml".
     */
    public static String getFileName(String path) {
        // Without a slash, lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The value of a shared-string cell as an index into the strings table.
     */
    public static int stringIndex(String value) throws XlsxException {
        try {
            // trim allows surrounding whitespace, so " 12 " gives 12. A negative number parses
            // without error and is left to the table lookup.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new XlsxException("Incorrect shared string index: <" + value + ">.");
        }
    }

    /**
     * Skips an element with all its content. The parser must be on the element's START_TAG and is
     * left on its matching END_TAG.
     */
    public static void ignoreTag(XmlPullParser parser) throws XmlPullParserException, IOException, XlsxException {
        if (parser.getEventType() != XmlPullParser.START_TAG)
            throw new XlsxException("Xml: start tag expected.");
        // depth counts the open elements, starting with the current one. For <a><b/></a>, the
        // steps are a start 1, b start 2, b end 1 and a end 0, at which point the loop stops. Text
        // and other events leave depth unchanged.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                // A truncated document ends in an error instead of leaving the parser past the
                // element.
                case XmlPullParser.END_DOCUMENT:
                    throw new XlsxException("Xml: unexpected end of document.");
            }
        }
    }
}
