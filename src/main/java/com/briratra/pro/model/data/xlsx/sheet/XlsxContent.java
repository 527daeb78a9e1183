/*
 * Loads an xlsx zip package fully into memory and serves its parts as streams to the relationship,
 * string and style readers, while letting callers add, replace or remove parts. Part paths are
 * found step by step: the root relationships (_rels/.rels) lead to the workbook relationships,
 * which lead to the shared strings and styles parts, resolved against the workbook's folder. The
 * workbook relationships object is built once and kept, but every other reader is built afresh
 * from the stored bytes on each call, so edits to one of them are seen by a later call only after
 * they are written back here with addItem. The add*Sheet helpers write new worksheet parts whose
 * header cells point into the given shared strings.
 */
package com.briratra.pro.model.data.xlsx.sheet;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.CellUtils;
import com.briratra.pro.model.data.xlsx.internal.XlsxStrings;
import com.briratra.pro.model.data.xlsx.internal.XlsxStyles;
import com.briratra.pro.model.data.xlsx.internal.XlsxUtil;
import com.briratra.pro.model.data.xlsx.internal.relationships.RootRelationships;
import com.briratra.pro.model.data.xlsx.internal.relationships.WorkbookRelationships;
import com.briratra.pro.model.data.xlsx.internal.relationships.XlsxRelationships;
import com.briratra.pro.model.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The whole xlsx package in memory: every zip entry as raw bytes under its path, in zip order.
 * Parts added later go to the end; DataFile writes the parts back in getNames order.
 */
public class XlsxContent {
    /**
     * Its presence after loading is the only test that the zip is an xlsx package.
     */
    private static final String ContentTypesPath = "[Content_Types].xml";
    private static final String RootRelationshipsPath = "_rels/.rels";
    /**
     * Opening text of every sheet addSheet writes; addSheet appends the sheetData element and the
     * closing worksheet tag.
     */
    private static final String WorksheetHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
            "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" " +
            "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">";

    /**
     * names keeps the parts in insertion order and items holds their bytes; putItem and removeItem
     * keep the two in step, so every listed name has exactly one entry in items.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final HashMap<String, byte[]> items = new HashMap<>();
    /**
     * Set on the first getWorkbookRelations call and never cleared, so replacing the workbook
     * relationships part with addItem afterwards does not change what is returned.
     */
    private WorkbookRelationships workbookRelationships;

    /**
     * Reads and closes the stream. Data that is not an xlsx package (no content types part)
     * throws.
     */
    public XlsxContent(InputStream is) throws IOException, XlsxException {
        ZipInputStream zis = new ZipInputStream(is);
        try {
            ZipEntry entry;
            // Directory entries carry no data and are skipped; every other entry is read to its
            // end before getNextEntry moves on.
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The copy stops at the end of the current entry, because ZipInputStream reports
                // end of stream there.
                StreamUtils.copyStream(zis, bytes);
                // A repeated entry name replaces the earlier bytes but keeps its first position in
                // names.
                putItem(entry.getName(), bytes.toByteArray());
            }
        } finally {
            // Closing the zip stream also closes is, so the caller's stream is used up even when
            // reading fails.
            zis.close();
        }
        // Checked only after the whole stream is read; an empty zip or one without
        // [Content_Types].xml ends here.
        if (!isItemExists(ContentTypesPath))
            throw new XlsxException("Not an xlsx file.");
    }

    /**
     * The raw bytes of a part, or null when there is no such part.
     */
    public byte[] getItemByName(String name) {
        return items.get(name);
    }

    public List<String> getNames() {
        // A read-only view over the live list, so later addItem or removeItem calls show through
        // it.
        return Collections.unmodifiableList(names);
    }

    public boolean isItemExists(String name) {
        return items.containsKey(name);
    }

    /**
     * Replaces the part at path, or appends it when new. The text is stored as UTF-8.
     */
    public void addItem(String xml, String path) {
        putItem(path, xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Removing a path that is not there changes nothing.
     */
    public void removeItem(String path) {
        names.remove(path);
        items.remove(path);
    }

    public RootRelationships getRootRelations() throws IOException, XlsxException {
        // Built fresh from the stored bytes on every call; a package without _rels/.rels makes
        // getStream throw XlsxException.
        return new RootRelationships(RootRelationshipsPath, getStream(RootRelationshipsPath));
    }

    /**
     * Always the same object, so relationships added to it are seen by getSheetsRelations and
     * saved by whoever saves it.
     */
    public WorkbookRelationships getWorkbookRelations() throws IOException, XlsxException {
        if (workbookRelationships == null) {
            // The path is used as given, so it must match the zip entry name exactly.
            String path = getRootRelations().getWorkbookRelationshipsFullPath();
            workbookRelationships = new WorkbookRelationships(path, getStream(path));
        }
        return workbookRelationships;
    }

    public ArrayList<XlsxRelationships.Relationship> getSheetsRelations() throws IOException, XlsxException {
        return getWorkbookRelations().getWorksheet();
    }

    public XlsxRelationships getRelationsByFullPath(String path) throws IOException, XlsxException {
        return new XlsxRelationships(path, getStream(path));
    }

    public XlsxStrings getStrings() throws IOException, XlsxException {
        // A null target from the workbook relationships ends in an XlsxException in
        // getWorkbookPartPath.
        String path = getWorkbookPartPath(getWorkbookRelations().getStringRelativePath());
        return new XlsxStrings(path, getStream(path));
    }

    public XlsxStyles getStyles() throws IOException, XlsxException {
        String path = getWorkbookPartPath(getWorkbookRelations().getStylesRelativePath());
        return new XlsxStyles(path, getStream(path));
    }

    /**
     * The add*Sheet methods write xl/worksheets/sheet{sheetNum}.xml holding the header row that
     * the sheet's class looks its columns up by. The titles go into strings.
     */
    public void addAccountsSheet(String sheetNum, XlsxStrings strings) throws XlsxException {
        // Three header cells, A1 to C1, in the order of the ids.
        addSheet(sheetNum, strings, R.string.column_accounts_sheet, R.string.column_accounts_initial_balance,
                R.string.column_accounts_balance);
    }

    public void addTransfersSheet(String sheetNum, XlsxStrings strings) throws XlsxException {
        addSheet(sheetNum, strings, R.string.column_sum, R.string.column_date, R.string.column_descr,
                R.string.transfer_src_account, R.string.transfer_dst_account);
    }

    /**
     * Seven header cells, A1 to G1, in the order of the ids.
     */
    public void addDebtSheet(String sheetNum, XlsxStrings strings) throws XlsxException {
        addSheet(sheetNum, strings, R.string.column_sum, R.string.column_date, R.string.column_descr,
                R.string.column_account, R.string.column_type, R.string.column_debt_subject,
                R.string.column_payment_date);
    }

    /**
     * An empty sheet; the report generator fills it.
     */
    public void addReportsSheet(String sheetNum, XlsxStrings strings) throws XlsxException {
        addSheet(sheetNum, strings);
    }

    /**
     * Built as text: XlsxSheet(String) has no cols tag, which its save cannot write.
     */
    private void addSheet(String sheetNum, XlsxStrings strings, int... titleIds) throws XlsxException {
        StringBuilder xml = new StringBuilder(WorksheetHeader);
        if (titleIds.length == 0) {
            xml.append("<sheetData/>");
        } else {
            xml.append("<sheetData><row r=\"1\">");
            // Column index col becomes the reference of row 0; for example the third title (col 2)
            // goes to C1 as a shared-string cell (t="s") whose value is the index addString
            // returned.
            for (int col = 0; col < titleIds.length; col++) {
                int index = strings.addString(StringHelper.getString(titleIds[col]));
                xml.append("<c r=\"").append(CellUtils.cellIndexStr(0, col)).append("\" t=\"s\"><v>")
                        .append(index).append("</v></c>");
            }
            xml.append("</row></sheetData>");
        }
        xml.append("</worksheet>");
        // An existing part of that name is replaced and keeps its zip position; a new one goes
        // last.
        addItem(xml.toString(), "xl/worksheets/sheet" + sheetNum + ".xml");
    }

    /**
     * A target of the workbook relationships as a full part path: relative to the workbook's
     * folder, or from the package root when it starts with "/".
     */
    private String getWorkbookPartPath(String target) throws IOException, XlsxException {
        if (target == null)
            throw new XlsxException("Workbook part not found.");
        // A leading slash means a path from the package root; the slash is dropped because zip
        // entry names start without one.
        if (target.startsWith("/"))
            return target.substring(1);
        // For example, if the document path is xl/workbook.xml and getParentPath gives xl, target
        // styles.xml becomes xl/styles.xml. The path is joined as text only, so "../" segments in
        // a target stay as they are.
        return XlsxUtil.getParentPath(getRootRelations().getDocumentPath()) + "/" + target;
    }

    private InputStream getStream(String path) throws XlsxException {
        byte[] item = items.get(path);
        if (item == null)
            throw new XlsxException("Part " + path + " not found.");
        // Each call wraps the stored array in a new stream, so readers never share a read
        // position.
        return new ByteArrayInputStream(item);
    }

    private void putItem(String name, byte[] item) {
        // Map.put returns the previous value, so null means the name is new and it goes to the end
        // of names.
        if (items.put(name, item) == null)
            names.add(name);
    }
}
