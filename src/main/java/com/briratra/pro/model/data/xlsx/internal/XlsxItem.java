/*
 * Holds one XML part of a workbook as a DOM document, either empty, parsed from a stream, or
 * shared with another item, and writes it back to a stream or a string. addNewElement appends a
 * child under the first element of a given name unless an equal element already exists beneath it;
 * this is how XlsxContentTypes keeps its entries unique. All edits act on the document field, so
 * items made with the copy constructor see each other's changes.
 */
package com.briratra.pro.model.data.xlsx.internal;

import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XlsxItem extends XlsxElement {
    /**
     * Set by each constructor; every other method reads or changes it.
     */
    protected Document document = null;

    public XlsxItem(XlsxItem item) {
        super(item.getPath());
        // The Document reference is shared, not copied.
        document = item.document;
    }

    public XlsxItem(String path)
            throws XlsxException {
        super(path);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
            // A new document has no root element, so addNewElement does nothing on it until a root
            // is added.
            document = db.newDocument();
        } catch (ParserConfigurationException e) {
            throw new XlsxException("Create item error.");
        }
    }

    public XlsxItem(String path, InputStream is)
            throws IOException, XlsxException {
        super(path);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Workbook parts never need a DTD; refuse it so external entities are not resolved
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the parser does not support this feature
        }
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
            // Parse errors become XlsxException, while read failures from the stream pass through
            // as IOException.
            document = db.parse(is);
        } catch (ParserConfigurationException | SAXException e) {
            throw new XlsxException("Load item error.");
        }
    }

    public void save(OutputStream os)
            throws IOException, XlsxException {
        try {
            TransformerFactory tFactory =
                    TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            // Writes the whole document using the transformer's default output settings.
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(os);
            transformer.transform(source, result);
        } catch (TransformerException e) {
            throw new XlsxException("Save item error.");
        }
    }

    public void addNewElement(String elementName, List<NameValuePair> attributes, String rootElementName) {
        // Only the first element named rootElementName is used; if there is none, the call does
        // nothing.
        NodeList rootElements = document.getElementsByTagName(rootElementName);
        if (rootElements.getLength() <= 0)
            return;
        Element firstRootElement = (Element) rootElements.item(0);
        // getElementsByTagName searches all descendants, so a matching element nested deeper also
        // counts as existing.
        if (isElementExists(elementName, attributes, firstRootElement))
            return;
        Element newItem = createNewElement(elementName, attributes);
        firstRootElement.appendChild(newItem);
    }

    private boolean isElementExists(String elementName, List<NameValuePair> attributes, Element rootElement) {
        NodeList list = rootElement.getElementsByTagName(elementName);
        for (int i = 0; i < list.getLength(); i++) {
            Element child = (Element) list.item(i);
            if (isElementContainsAttributes(child, attributes))
                return true;
        }
        return false;
    }

    private boolean isElementContainsAttributes(Element element, List<NameValuePair> attributes) {
        // Every given attribute must match, so an empty list matches any element with that name.
        for (NameValuePair attribute: attributes) {
            if (!isElementContainsAttribute(element, attribute))
                return false;
        }
        return true;
    }

    private boolean isElementContainsAttribute(Element element, NameValuePair attribute) {
        // getAttribute returns an empty string for a missing attribute, so a missing attribute
        // matches only an empty expected value. The comparison is exact and case-sensitive.
        String attributeValue = element.getAttribute(attribute.getName());
        return (attributeValue.compareTo(attribute.getValue()) == 0);
    }

    private Element createNewElement(String elementName, List<NameValuePair> attributes) {
        Element newItem = document.createElement(elementName);
        for (NameValuePair attribute: attributes) {
            newItem.setAttribute(attribute.getName(), attribute.getValue());
        }
        return newItem;
    }

    /**
     * Serializes the document to a string the same way save does, but prints the stack trace and
     * returns null instead of throwing.
     */
    public String getStringFromDocument()
    {
        try
        {
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        }
        catch(TransformerException ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
}
