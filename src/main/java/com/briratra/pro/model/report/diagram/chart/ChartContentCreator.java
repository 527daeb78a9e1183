/*
 * Builds the XML text of a pie chart part. The outer chartSpace document is a string template. The
 * category series and the value series are each built as a separate DOM fragment, serialized,
 * stripped of their XML declaration and spliced into the ser element. Each fragment holds a
 * formula pointing at a column range of the report sheet, plus a cache of the values, so the chart
 * carries its data with it. Element names carry the literal "c:" prefix and resolve through the
 * xmlns:c declaration on chartSpace once they are embedded.
 */
package com.briratra.pro.model.report.diagram.chart;

import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChartContentCreator {
  /**
   * createElement takes this prefix as plain text in the element name, so no namespace URI is
   * attached to the fragment elements themselves.
   */
  private static final String ChartNamespace = "c:";
  private final String sheetReportName;
  private final String language;

  public ChartContentCreator(String sheetReportName, String language) {
    this.sheetReportName = sheetReportName;
    this.language = language;
  }

  /**
   * Data labels show the category name and percentage but not the raw value, varyColors gives each
   * slice its own color, and the automatic title is deleted.
   */
  public String create(ChartValues categories, ChartValues values) throws IOException, XlsxException {
    String categoriesStr = getCategories(categories);
    String valuesStr = getValues(values);
    return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?> " +
        "<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">" +
        "<c:date1904 val=\"0\" /> " +
        "<c:lang val=\"" + getLanguageStr() + "\" />" +
        "<c:roundedCorners val=\"0\" /> " +
        "<mc:AlternateContent xmlns:mc=\"http://schemas.openxmlformats.org/markup-compatibility/2006\">" +
        "<mc:Choice Requires=\"c14\" xmlns:c14=\"http://schemas.microsoft.com/office/drawing/2007/8/2/chart\">" +
        "<c14:style val=\"102\" />" +
        " </mc:Choice>" +
        "<mc:Fallback><c:style val=\"2\" /> </mc:Fallback>" +
        "</mc:AlternateContent>" +
        "<c:chart><c:autoTitleDeleted val=\"1\" /> <c:plotArea><c:layout /> <c:pieChart><c:varyColors val=\"1\" /> <c:ser><c:idx val=\"0\" /> <c:order val=\"0\" /> "
        + "<c:dLbls><c:showLegendKey val=\"0\" /> <c:showVal val=\"0\" /> <c:showCatName val=\"1\" /> <c:showSerName val=\"0\" /> <c:showPercent val=\"1\" /> "
        + "<c:showBubbleSize val=\"0\" /> <c:showLeaderLines val=\"1\" /> </c:dLbls>"
        + categoriesStr
        + valuesStr
        + "</c:ser><c:dLbls><c:showLegendKey val=\"0\" /> <c:showVal val=\"0\" /> <c:showCatName val=\"1\" /> <c:showSerName val=\"0\" /> "
        + "<c:showPercent val=\"1\" /> <c:showBubbleSize val=\"0\" /> <c:showLeaderLines val=\"1\" /> </c:dLbls><c:firstSliceAng val=\"0\" /> "
        + "</c:pieChart></c:plotArea><c:plotVisOnly val=\"1\" /> <c:dispBlanksAs val=\"gap\" /> <c:showDLblsOverMax val=\"0\" /> </c:chart>"
        + "<c:printSettings><c:headerFooter /> <c:pageMargins b=\"0.75\" l=\"0.7\" r=\"0.7\" t=\"0.75\" header=\"0.3\" footer=\"0.3\" /> <c:pageSetup /> </c:printSettings>"
        + "</c:chartSpace>";
  }

  /**
   * Builds the lang value by repeating the code in upper case, so "en" gives "en-EN" and "de"
   * gives "de-DE".
   */
  private String getLanguageStr() {
    return language + "-" + language.toUpperCase();
  }

  /**
   * Produces a cat element holding strRef, which holds the range formula f followed by the string
   * cache, because categories are text.
   */
  private String getCategories(
      ChartValues categories) throws XlsxException, IOException {
    Document document = createNewDocument();
    Element rootCategoryElement = document.createElement(ChartNamespace + "cat");
    document.appendChild(rootCategoryElement);
    Element strRef = document.createElement(ChartNamespace + "strRef");
    rootCategoryElement.appendChild(strRef);
    Element valuesRange = getValuesRange(document, categories);
    strRef.appendChild(valuesRange);
    Element valuesCache = createStrCache(document, categories);
    strRef.appendChild(valuesCache);
    return getDocumentStrWithoutHeader(document);
  }

  /**
   * Same layout as getCategories, but with val, numRef and numCache, because slice sizes are
   * numeric.
   */
  private String getValues(ChartValues values) throws XlsxException, IOException {
    Document document = createNewDocument();
    Element rootValuesElement = document.createElement(ChartNamespace + "val");
    document.appendChild(rootValuesElement);
    Element numRef = document.createElement(ChartNamespace + "numRef");
    rootValuesElement.appendChild(numRef);
    Element valuesRange = getValuesRange(document, values);
    numRef.appendChild(valuesRange);
    Element valuesCache = createValuesCache(document, values);
    numRef.appendChild(valuesCache);
    return getDocumentStrWithoutHeader(document);
  }

  /**
   * Each fragment gets its own empty document, because a DOM Document may have only one root
   * element.
   */
  private Document createNewDocument() throws XlsxException {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    DocumentBuilder db;
    try {
      db = dbf.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new XlsxException("ChartContentCreator.getValues(): " + e.getMessage());
    }
    return db.newDocument();
  }

  private Element createStrCache(
      Document document, ChartValues categories) throws IOException {
    Element strCache = document.createElement(ChartNamespace + "strCache");
    Element count = document.createElement(ChartNamespace + "ptCount");
    // ptCount must equal the number of pt children, so three cache values give val="3" and points
    // with idx 0, 1 and 2.
    count.setAttribute("val", "" + categories.getCacheValues().size());
    strCache.appendChild(count);
    for (int i = 0; i < categories.getCacheValues().size(); i++) {
      serializeCacheItem(document, strCache, i, categories.getCacheValues().get(i));
    }
    return strCache;
  }

  private Element createValuesCache(
      Document document, ChartValues values) throws IOException {
    Element numCache = document.createElement(ChartNamespace + "numCache");
    // The empty formatCode comes before ptCount because the chart schema fixes that child order
    // inside numCache.
    Element formatCode = document.createElement(ChartNamespace + "formatCode");
    numCache.appendChild(formatCode);
    Element count = document.createElement(ChartNamespace + "ptCount");
    count.setAttribute("val", "" + values.getCacheValues().size());
    numCache.appendChild(count);
    for (int i = 0; i < values.getCacheValues().size(); i++) {
      serializeCacheItem(document, numCache, i, values.getCacheValues().get(i));
    }
    return numCache;
  }

  private Element getValuesRange(
      Document document, ChartValues values) throws XlsxException {
    Element valuesElement = document.createElement(ChartNamespace + "f");
    // The sheet name is quoted, so names with spaces work: "My report" and range "$B$2:$B$5" give
    // "'My report'!$B$2:$B$5".
    String content = "'" + sheetReportName.replace("'", "''") + "'!" + values.getValuesRange();
    valuesElement.setTextContent(content);
    return valuesElement;
  }

  private String getDocumentStrWithoutHeader(Document document) throws XlsxException {
    return removeHeader(getDocumentString(document));
  }

  private String getDocumentString(Document document) {
    String s;
    try {
      DOMSource source = new DOMSource(document);
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      StreamResult result = new StreamResult(os);
      // The default identity Transformer writes an XML declaration before the element, and
      // removeHeader later cuts it off.
      TransformerFactory factory = TransformerFactory.newInstance();
      Transformer transformer = factory.newTransformer();
      transformer.transform(source, result);
      // UTF-8 matches the encoding declared in the chart template that the fragment is spliced
      // into.
      s = os.toString("UTF-8");
    } catch (TransformerException | IOException e) {
      e.printStackTrace();
      s = "";
    }
    return s;
  }

  // Strips the XML declaration so the fragment can be embedded in the chart document
  private String removeHeader(String docStr) throws XlsxException {
    // Cuts at the first "?>" in the string, so "<?xml ... ?><c:cat>..." becomes "<c:cat>...", and
    // a string with no declaration is returned as it is.
    int begin = docStr.indexOf("<?xml");
    if (begin != -1) {
      int end = docStr.indexOf("?>");
      if (end == -1) {
        throw new XlsxException("ChartContentCreator.removeHeader(). Can't find header end");
      }
      docStr = docStr.substring(end + "?>".length());
    }
    return docStr;
  }

  private Element serializeCacheItem(Document document, Element rootElement, int index, String value) throws IOException {
    Element valueRootElement = document.createElement(ChartNamespace + "pt");
    valueRootElement.setAttribute("idx", "" + index);
    Element valueElement = document.createElement(ChartNamespace + "v");
    // Escaping is left to the serializer, so a category such as "A & B" is written as A &amp; B.
    valueElement.setTextContent(value);
    valueRootElement.appendChild(valueElement);
    rootElement.appendChild(valueRootElement);
    return valueRootElement;
  }
}
