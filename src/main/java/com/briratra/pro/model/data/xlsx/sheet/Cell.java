/*
 * Holds one worksheet cell: the t attribute as type, the s attribute as style, the text of <v> as
 * value and the text of <f> as the formula. The parser constructor must start with the parser on a
 * <c> start tag. It returns with the parser on the matching end tag. Cells built in code for text
 * use type "s", with a shared-string index as the value.
 */
package com.briratra.pro.model.data.xlsx.sheet;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.XlsxUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Cell {
    private String type;
    private String style;
    private String value;
    /**
     * Formula text. Only the parser constructor sets it; there is no setter.
     */
    private String f;

    /**
     * A null style leaves style unset, the same as the no-argument constructor.
     */
    public Cell(String style) {
        if (style != null) {
            setStyle(style);
        }
    }

    public Cell() {
    }

    public Cell(XmlPullParser parser) throws XlsxException, IOException {
        String childName;
        try {
            // Attributes are read without a namespace; a missing t or s leaves the field null.
            type = parser.getAttributeValue(null, "t");
            style = parser.getAttributeValue(null, "s");
            // Nested <v>, <f> and other children are consumed by the inner loops and ignoreTag, so
            // the END_TAG that ends this loop is the one for <c>. Reaching END_DOCUMENT falls to
            // the default case and throws.
            while (parser.next() != XmlPullParser.END_TAG) {
                switch (parser.getEventType()) {
                    case XmlPullParser.COMMENT:
                        continue;
                    case XmlPullParser.TEXT:
                        continue;
                    case XmlPullParser.START_TAG:
                        childName = parser.getName();
                        if (childName.equalsIgnoreCase("v")) {
                            while (parser.next() != XmlPullParser.END_TAG) {
                                switch (parser.getEventType()) {
                                    case XmlPullParser.COMMENT:
                                        continue;
                                    case XmlPullParser.TEXT:
                                        // Each TEXT event overwrites value, so value ends up
                                        // holding the last text chunk inside <v>.
                                        value = parser.getText();
                                        continue;
                                    case XmlPullParser.START_TAG:
                                        XlsxUtil.ignoreTag(parser);
                                        continue;
                                    default:
                                        throw new XlsxException("Sheet.Cell: no start tag for child of <v>.");
                                }
                            }
                            // After the inner loop the parser is on an end tag, which must be
                            // </v>.
                            if (parser.getName().compareTo("v") != 0) {
                                throw new XlsxException("Sheet.Cell: bad end tag.");
                            }
                            continue;
                        }
                        if (childName.equalsIgnoreCase("f")) {
                            while (parser.next() != XmlPullParser.END_TAG) {
                                switch (parser.getEventType()) {
                                    case XmlPullParser.COMMENT:
                                        continue;
                                    case XmlPullParser.TEXT:
                                        f = parser.getText();
                                        continue;
                                    case XmlPullParser.START_TAG:
                                        XlsxUtil.ignoreTag(parser);
                                        continue;
                                    default:
                                        throw new XlsxException("Sheet.Cell: no start tag for child of <f>.");
                                }
                            }
                            if (parser.getName().compareTo("f") != 0) {
                                throw new XlsxException("Sheet.Cell: bad end tag.");
                            }
                            continue;
                        }
                        // Any other child element of <c> is skipped whole, together with its
                        // contents.
                        XlsxUtil.ignoreTag(parser);
                        continue;
                    default:
                        throw new XlsxException("Sheet.Cell: no start tag for child of <c>.");
                }
            }
        } catch (XmlPullParserException e) {
            // Only a fixed message is kept; the parser's own message and cause are not passed on.
            throw new XlsxException("Xml parser error.");
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getValue() {
        return value;
    }

    public String getF() {
        return f;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
