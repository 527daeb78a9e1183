/*
 * Reads and edits the sheet list of the workbook part through its DOM. Lookups go by sheet name,
 * ignoring case, and return the relationship id, which the caller resolves in the workbook
 * relationships. Reordering and inserting sheets change tab positions, so both go through
 * moveLocalSheetIds to keep sheet-scoped defined names pointing at the same sheets.
 */
package com.briratra.pro.model.data.xlsx.internal;

import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The workbook part (xl/workbook.xml): the list of sheets, in tab order, each with its name, its
 * sheetId and the r:id of its relationship in the workbook relationships.
 */
public class XlsxWorkbook extends XlsxItem {

    /**
     * A sheet entry of the workbook. For a missing sheet the r:id is null.
     */
    public static class SheetInfo {
        private final String rId;

        private SheetInfo(String rId) {
            this.rId = rId;
        }

        public String getRId() {
            return rId;
        }
    }

    /**
     * getAttribute matches this qualified name exactly as it is written in the file, with its
     * prefix.
     */
    private static final String RId = "r:id";

    public XlsxWorkbook(String path, InputStream is) throws IOException, XlsxException {
        super(path, is);
    }

    /**
     * Never null: a sheet that is not found gives an object whose getRId() is null. Names are
     * compared ignoring case, as Excel does.
     */
    public SheetInfo getSheetWithName(String name) {
        Element sheet = findSheet(name);
        return new SheetInfo(sheet == null ? null : sheet.getAttribute(RId));
    }

    /**
     * Makes the named sheet the first tab. Sheet-local defined names follow their sheets, because
     * localSheetId is a tab position.
     */
    public void moveSheetToBeginIfNeeded(String name) {
        Element sheet = findSheet(name);
        if (sheet == null)
            return;
        Element sheets = (Element) sheet.getParentNode();
        NodeList list = sheets.getElementsByTagName("sheet");
        int oldPosition = 0;
        // Terminates because findSheet returned an element of this same list of <sheet> elements.
        while (list.item(oldPosition) != sheet)
            oldPosition++;
        if (oldPosition == 0)
            return;
        sheets.insertBefore(sheet, list.item(0));
        // Example: when tab 2 moves to the front, names with localSheetId 2 become 0, and those
        // with 0 and 1 become 1 and 2.
        moveLocalSheetIds(oldPosition, 0);
    }

    /**
     * localSheetId is a tab position: the id of the tab moved from oldPosition becomes
     * newPosition, and the tabs from newPosition up to oldPosition move one to the right. A new
     * tab comes from Integer.MAX_VALUE, so every later tab moves right.
     */
    private void moveLocalSheetIds(int oldPosition, int newPosition) {
        NodeList definedNames = document.getElementsByTagName("definedName");
        for (int i = 0; i < definedNames.getLength(); i++) {
            Element definedName = (Element) definedNames.item(i);
            if (!definedName.hasAttribute("localSheetId"))
                continue;
            try {
                // A localSheetId that is not a number is left unchanged.
                int id = Integer.parseInt(definedName.getAttribute("localSheetId"));
                if (id == oldPosition)
                    definedName.setAttribute("localSheetId", String.valueOf(newPosition));
                else if (id >= newPosition && id < oldPosition)
                    definedName.setAttribute("localSheetId", String.valueOf(id + 1));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Adds <sheet name sheetId r:id="rId{rIdNum}"/> unless a sheet with this name exists. A
     * sheetId already in use is replaced by the next free one. pos is the tab position; a negative
     * or too large pos appends the sheet. rIdNum is the bare number also passed to
     * XlsxRelationships.addSheetIfNeed.
     */
    public void addSheetIfNeed(String sheetId, String name, String rIdNum, int pos) {
        NodeList sheetsList = document.getElementsByTagName("sheets");
        if (sheetsList.getLength() == 0 || findSheet(name) != null)
            return;
        Element sheets = (Element) sheetsList.item(0);
        NodeList list = sheets.getElementsByTagName("sheet");
        int maxId = 0;
        boolean idUsed = false;
        for (int i = 0; i < list.getLength(); i++) {
            String id = ((Element) list.item(i)).getAttribute("sheetId");
            // idUsed compares the text of the ids, while maxId collects the largest numeric id;
            // non-numeric ids are skipped.
            idUsed |= id.equals(sheetId);
            try {
                maxId = Math.max(maxId, Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
            }
        }
        Element sheet = document.createElement("sheet");
        sheet.setAttribute("name", name);
        // For example, with existing ids 1, 2 and 5 and a requested id of 2, the new sheet gets 6.
        sheet.setAttribute("sheetId", idUsed ? String.valueOf(maxId + 1) : sheetId);
        sheet.setAttribute(RId, "rId" + rIdNum);
        // A pos equal to the list length also appends, which needs no renumbering because no tab
        // moves.
        if (pos >= 0 && pos < list.getLength()) {
            sheets.insertBefore(sheet, list.item(pos));
            // No existing id equals Integer.MAX_VALUE, so every id from pos upward shifts right by
            // one; for pos 1, ids 1 and 2 become 2 and 3.
            moveLocalSheetIds(Integer.MAX_VALUE, pos);
        } else
            sheets.appendChild(sheet);
    }

    private Element findSheet(String name) {
        NodeList list = document.getElementsByTagName("sheet");
        for (int i = 0; i < list.getLength(); i++) {
            Element sheet = (Element) list.item(i);
            // The first name that matches is returned. Names that differ only in case count as the
            // same sheet, so addSheetIfNeed does not add "data" next to "Data".
            if (sheet.getAttribute("name").equalsIgnoreCase(name))
                return sheet;
        }
        return null;
    }
}
