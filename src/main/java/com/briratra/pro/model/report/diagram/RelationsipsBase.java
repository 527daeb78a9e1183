/*
 * Shared helpers for writing relationship parts of the package. One creates an empty Relationships
 * document at a path when none exists there. The other appends a Relationship element to that
 * document and stores the result back at the same path.
 */
package com.briratra.pro.model.report.diagram;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.XlsxItem;
import com.briratra.pro.model.data.xlsx.sheet.XlsxContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RelationsipsBase {
  private static final String RidBegin = "rId";

  protected void addNewRelationshipsToPath(XlsxContent content,
                                           String relationshipsPath) {
    // An existing part is left untouched, so the relationships already in it are kept.
    if (!content.isItemExists(relationshipsPath)) {
      String newContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?> \n" +
          "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">\n" +
          "</Relationships>";
      content.addItem(newContent, relationshipsPath);
    }
  }

  protected void addRelationship(
      XlsxContent content,
      String relationshipsPath,
      String relationshipType,
      int rid,
      String targetPath) throws IOException, XlsxException {
    byte[] array = content.getItemByName(relationshipsPath);
    // When no part exists at the path, nothing is written, which is why callers create it first
    // with addNewRelationshipsToPath.
    if (array != null) {
      XlsxItem item = new XlsxItem(relationshipsPath, new ByteArrayInputStream(array));
      List<NameValuePair> attributes = new ArrayList<>();
      // The Id is the prefix followed by the number, so rid 1 gives "rId1".
      attributes.add(new BasicNameValuePair("Id", RidBegin + rid));
      attributes.add(new BasicNameValuePair("Type", relationshipType));
      attributes.add(new BasicNameValuePair("Target", targetPath));
      item.addNewElement("Relationship", attributes, "Relationships");
      content.addItem(item.getStringFromDocument(), relationshipsPath);
    }
  }
}
