/*
 * Parses the shared strings part into a DOM and keeps two views of it. strings holds the texts in
 * table order and answers index lookups. indices maps each text to its first index and answers
 * addString. New strings go into the DOM and both caches together, so the caches and the <si>
 * elements always agree in count. save then writes the DOM with an updated uniqueCount.
 */
package com.briratra.pro.model.data.xlsx.internal;

import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The shared strings table (xl/sharedStrings.xml). A cell of type "s" holds an index into it. The
 * DOM keeps rich text as it is; the plain text of every <si> is cached for lookups.
 */
public class XlsxStrings extends XlsxItem {
    private final ArrayList<String> strings = new ArrayList<>();
    private final HashMap<String, Integer> indices = new HashMap<>();
    private Element root;

    public XlsxStrings(String path, InputStream is) throws IOException, XlsxException {
        super(path, is);
        root = document.getDocumentElement();
        if (root == null || !root.getTagName().equals("sst"))
            throw new XlsxException("Strings: bad root tag.");
        // Only direct <si> children count, in document order; their positions are the indices that
        // cells use.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals("si"))
                cache(getText((Element) node));
        }
    }

    /**
     * Returns null when the index is outside the table.
     */
    public String getString(int index) {
        return index >= 0 && index < strings.size() ? strings.get(index) : null;
    }

    /**
     * Returns the index of an equal string (case-sensitive), appending the string when it is not
     * in the table yet.
     */
    public int addString(String value) {
        Integer index = indices.get(value);
        if (index != null)
            return index;
        Element si = document.createElement("si");
        Element t = document.createElement("t");
        // Leading or trailing whitespace needs xml:space="preserve", or readers may trim it. For
        // example, " a" gets the attribute and "a" does not.
        if (!value.equals(value.trim()))
            t.setAttribute("xml:space", "preserve");
        t.setTextContent(value);
        si.appendChild(t);
        root.appendChild(si);
        // cache appends at strings.size(), which equals the number of <si> elements, so the
        // returned index is the position of the new element.
        return cache(value);
    }

    /**
     * uniqueCount is the table size; count (total references) is unknown here, so it is dropped.
     */
    @Override
    public void save(OutputStream os) throws IOException, XlsxException {
        root.removeAttribute("count");
        root.setAttribute("uniqueCount", String.valueOf(strings.size()));
        super.save(os);
    }

    private int cache(String value) {
        int index = strings.size();
        strings.add(value);
        // A duplicate text keeps its first index in the map. The list still grows, so later
        // indices stay aligned with the <si> positions.
        if (!indices.containsKey(value))
            indices.put(value, index);
        return index;
    }

    /**
     * The text of <t> directly in <si> and of the <t> in each rich-text run <r>. Phonetic <rPh>
     * runs are not part of the value.
     */
    private static String getText(Element si) {
        StringBuilder text = new StringBuilder();
        for (Node node = si.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element))
                continue;
            String name = ((Element) node).getTagName();
            if (name.equals("t")) {
                // The text of a <t> directly inside <si>. In a rich string, each run's <t> texts
                // are appended in order, so runs "ab" and "c" give "abc".
                text.append(node.getTextContent());
            } else if (name.equals("r")) {
                // getElementsByTagName searches all descendants of the run, not only its direct
                // children.
                NodeList list = ((Element) node).getElementsByTagName("t");
                for (int i = 0; i < list.getLength(); i++)
                    text.append(list.item(i).getTextContent());
            }
        }
        return text.toString();
    }
}
