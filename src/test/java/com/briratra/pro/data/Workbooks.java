/*
 * Opens the saved data file on its own, apart from DataFile, to read parts and sheet grids, and
 * rewrites one zip part in place the way another program's edit would. content opens the file,
 * sheetPath turns a sheet name into a part path through the workbook part and its relationships,
 * sheet builds a text grid from that part, and row flattens one grid row for assertions. rewrite
 * builds the whole new zip in memory before it overwrites the file, then moves the file's
 * modification time forward.
 */
package com.briratra.pro.data;

import com.briratra.pro.model.data.xlsx.internal.XlsxStrings;
import com.briratra.pro.model.data.xlsx.internal.XlsxUtil;
import com.briratra.pro.model.data.xlsx.internal.XlsxWorkbook;
import com.briratra.pro.model.data.xlsx.internal.relationships.XlsxRelationships;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.XlsxContent;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Reads a workbook on disk as another program would, and edits its parts from outside the app. */
public final class Workbooks {
    private Workbooks() {
    }

    /** The template the app copies for a new data file. */
    public static byte[] template() throws Exception {
        // Reads the bundled asset through the Robolectric application, so it works only inside a
        // Robolectric test run. The stream is closed by try-with-resources.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("en/galdatia.xlsx")) {
            return in.readAllBytes();
        }
    }

    /**
     * Each call opens a new stream over the file, so every read sees what is on disk now and not
     * what DataFile holds in memory.
     */
    public static XlsxContent content(File file) throws Exception {
        return new XlsxContent(new FileInputStream(file));
    }

    public static String part(File file, String path) throws Exception {
        byte[] bytes = content(file).getItemByName(path);
        // A part that is absent yields null rather than an exception. Parts that exist are decoded
        // as UTF-8.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The part path of the named sheet, or null when the workbook has no such sheet. */
    public static String sheetPath(XlsxContent content, String name) throws Exception {
        // The workbook part is found through the root relations instead of being assumed at a
        // fixed path.
        String workbookPath = content.getRootRelations().getDocumentPath();
        XlsxWorkbook workbook = new XlsxWorkbook(workbookPath, new ByteArrayInputStream(content.getItemByName(workbookPath)));
        // The sheet entry carries only a relationship id. The loop below maps that id to the
        // target file.
        String rId = workbook.getSheetWithName(name).getRId();
        for (XlsxRelationships.Relationship relationship : content.getSheetsRelations())
            if (relationship.getId().equals(rId))
                return XlsxUtil.getParentPath(workbookPath) + "/" + relationship.getTarget();
        return null;
    }

    /** The named sheet's cells as text (shared strings resolved), rows and columns from 0. */
    public static String[][] sheet(File file, String name) throws Exception {
        XlsxContent content = content(file);
        String path = sheetPath(content, name);
        XlsxSheet sheet = new XlsxSheet(path, new ByteArrayInputStream(content.getItemByName(path)));
        XlsxStrings strings = content.getStrings();
        // The grid is sized from the sheet's row and column counts. Positions where the sheet has
        // no cell stay null.
        String[][] grid = new String[sheet.getRowCount()][sheet.getColCount()];
        for (int row = 0; row < grid.length; row++)
            for (int col = 0; col < grid[row].length; col++) {
                Cell cell = sheet.getCell(row, col);
                // A cell of type s holds an index into the shared strings, which is parsed and
                // looked up. Every other type, inline str included, comes back as its raw stored
                // text, so numbers and date serials come back unformatted.
                if (cell != null)
                    grid[row][col] = "s".equals(cell.getType())
                            ? strings.getString(Integer.parseInt(cell.getValue())) : cell.getValue();
            }
        return grid;
    }

    /** The cells of one row joined by "|", empty cells as "", trailing empty cells dropped. */
    public static String row(String[][] grid, int row) {
        StringBuilder text = new StringBuilder();
        for (String cell : grid[row])
            text.append(cell == null ? "" : cell).append('|');
        // Every cell gets a trailing pipe, and the regex strips all trailing pipes, which drops
        // trailing empty cells too. For example {"Food", null, "4.50", null} becomes Food||4.50||
        // and then Food||4.50. A row that is wholly empty gives "".
        return text.toString().replaceAll("\\|+$", "");
    }

    /** Rewrites one part of the file the way an outside program would, leaving the rest as it is. */
    public static void rewrite(File file, String path, UnaryOperator<String> change) throws Exception {
        XlsxContent content = content(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entries are copied in the order getNames returns them. Only the entry whose name
            // equals path goes through change, decoded and re-encoded as UTF-8. A path that is not
            // in the file leaves every part's bytes unchanged.
            for (String name : content.getNames()) {
                zip.putNextEntry(new ZipEntry(name));
                byte[] data = content.getItemByName(name);
                if (name.equals(path))
                    data = change.apply(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                zip.write(data);
                zip.closeEntry();
            }
        }
        // The old time is read before the write, because the write itself replaces it.
        long modified = file.lastModified();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
        // Setting the time one minute past the earlier value makes it strictly later than before
        // the rewrite, however quickly the write finished.
        file.setLastModified(modified + 60_000);
    }
}
