/*
 * Maps SMS templates to and from rows of one spreadsheet sheet, one template per row from row 1
 * on. Column positions are filled in by getColumnsPositions and used by every read and write.
 * Reading builds a DataSmsTemplate from each row's cells, which parses the body. Writing stores
 * type, sender, name and body as shared strings, and adds account and category cells only when
 * there is a value to write. Account and category renames walk the same rows and rewrite matching
 * cells.
 */
package com.briratra.pro.model.data.xlsx.sheet.sms;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.CategoryNameEditor;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.Sheet;
import com.briratra.pro.model.data.xlsx.sheet.SheetWithAccount;
import com.briratra.pro.model.data.xlsx.sheet.SheetWithCategory;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;

import java.io.IOException;
import java.util.ArrayList;

public class SmsSheet extends Sheet implements SheetWithAccount, SheetWithCategory {
    /**
     * Column indexes filled in by getColumnsPositions; every row read and write depends on them
     * being set first.
     */
    private int typeCol;
    private int senderCol;
    private int templateNameCol;
    private int templateBodyCol;
    private int accountCol;
    private int dstAccountCol;
    private int categoryCol;
    private int subcategoryCol;

    public SmsSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected void getColumnsPositions() throws XlsxException {
        typeCol = getColPosition(R.string.column_type);
        senderCol = getColPosition(R.string.column_sender);
        templateNameCol = getColPosition(R.string.column_templ_name);
        templateBodyCol = getColPosition(R.string.column_templ_body);
        accountCol = getColPosition(R.string.column_account);
        dstAccountCol = getColPosition(R.string.column_dst_account);
        categoryCol = getColPosition(R.string.column_cat);
        subcategoryCol = getColPosition(R.string.column_subcat);
    }

    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_sms);
    }

    /**
     * Row 0 is never touched. The row is re-read and deleted only if its name, type and body still
     * match the given template, ignoring case, so a stale row index leaves a different template in
     * place. Re-reading can throw if that row's body no longer parses.
     */
    public void deleteTemplate(DataSmsTemplate template) throws GaldatiaException {
        if(template.getRowIndex() > 0) {
            DataSmsTemplate test = getTemplate(template.getRowIndex());
            if(test != null && test.getName().equalsIgnoreCase(template.getName()) &&
                    test.getType() == template.getType() &&
                    test.getTemplateBody().equalsIgnoreCase(template.getTemplateBody())) {
                sheet.deleteRow(template.getRowIndex());
            }
        }
    }

    /**
     * Overwrites the template's own row; a row index of 0 or less writes nothing.
     */
    public void editTemplate(DataSmsTemplate template) throws GaldatiaException {
        if(template.getRowIndex() > 0) {
            setTemplateAtRow(template, template.getRowIndex());
        }
    }

    /**
     * Reads rows 1 up to the row count, skipping rows for which getTemplate returns null.
     */
    public ArrayList<DataSmsTemplate> getTemplates() throws GaldatiaException {
        ArrayList<DataSmsTemplate> result = new ArrayList<>();
        int rowCount = sheet.getRowCount();
        for (int i = 1; i < rowCount; i++) {
            DataSmsTemplate template = getTemplate(i);
            if (template != null) result.add(template);
        }
        return result;
    }

    /**
     * A row counts as empty only when its type, sender, name and body cells are all absent;
     * account or category cells alone still produce a template. Type text that matches no label
     * gives a null flow type.
     */
    private DataSmsTemplate getTemplate(int rowIndex) throws GaldatiaException {
        Cell typeCell = sheet.getCell(rowIndex, typeCol);
        Cell senderCell = sheet.getCell(rowIndex, senderCol);
        Cell nameCell = sheet.getCell(rowIndex, templateNameCol);
        Cell bodyCell = sheet.getCell(rowIndex, templateBodyCol);
        Cell accountCell = sheet.getCell(rowIndex, accountCol);
        Cell dstAccountCell = sheet.getCell(rowIndex, dstAccountCol);
        DataSmsTemplate template;
        if(typeCell == null && senderCell == null && nameCell == null && bodyCell == null) {
            template = null;
        }
        else {
            CategoryBase category = getCategory(rowIndex);
            FlowType type = getType(getElementVal(typeCell, false));
            String sender = getElementVal(senderCell, false);
            String name = getElementVal(nameCell, false);
            String body = getElementVal(bodyCell, false);
            String account = getElementVal(accountCell, false);
            String dstAccount = getElementVal(dstAccountCell, false);
            // The body is parsed here, so a row with an invalid body throws GaldatiaException, and
            // getTemplates passes it on for the whole sheet.
            template = new DataSmsTemplate(type, sender, name, body, account, dstAccount, category, rowIndex);
        }
        return template;
    }

    /**
     * Appends by writing at an index equal to the current row count, just past the last row.
     */
    public void addTemplate(DataSmsTemplate template) throws GaldatiaException {
        int rowCount = sheet.getRowCount();
        setTemplateAtRow(template, rowCount);
    }

    /**
     * Type, sender, name and body are always written. Account and destination account are written
     * only when not null, so editing with a null account keeps the cell already there. Category
     * cells follow the rule in addCategoriesCell.
     */
    private void setTemplateAtRow(DataSmsTemplate template, int rowNumber) throws GaldatiaException {
        String defaultStyle = sheet.getDefaultStyle();
        Cell typeCell = createCellWithoutValueCheck(getTypeStr(template.getType()), defaultStyle);
        Cell senderCell = createCellWithoutValueCheck(template.getSender(), defaultStyle);
        Cell nameCell = createCellWithoutValueCheck(template.getName(), defaultStyle);
        Cell accountCell = createDefaultStyleCell(template.getAccount());
        Cell dstAccountCell = createDefaultStyleCell(template.getDstAccount());
        Cell bodyCell = createCellWithoutValueCheck(template.getTemplateBody(), defaultStyle);
        sheet.setCellWithCheck(typeCell, rowNumber, typeCol);
        sheet.setCellWithCheck(senderCell, rowNumber, senderCol);
        sheet.setCellWithCheck(nameCell, rowNumber, templateNameCol);
        sheet.setCellWithCheck(bodyCell, rowNumber, templateBodyCol);
        if(template.getAccount() != null) {
            sheet.setCellWithCheck(accountCell, rowNumber, accountCol);
        }
        if(template.getDstAccount() != null) {
            sheet.setCellWithCheck(dstAccountCell, rowNumber, dstAccountCol);
        }
        addCategoriesCell(rowNumber, template.getCategory());
    }

    /**
     * Adds the text to the data file's shared strings and stores the value addString returns, with
     * the cell marked by the XLSX shared-string type "s".
     */
    private Cell createCellWithoutValueCheck(String value, String style) {
        Cell result = new Cell(style);
        result.setType("s");
        result.setValue(String.valueOf(dataFile.getStrings().addString(value)));
        return result;
    }

    /**
     * No category, or one named "SMS" in any letter case, writes no category cells and leaves any
     * existing ones as they were.
     */
    private void addCategoriesCell(int rowIndex, CategoryBase category) {
        if (category == null || category.getName().equalsIgnoreCase("SMS")) {
            return;
        }
        if (category instanceof Subcategory) {
            addSubcategoryCell(rowIndex, (Subcategory)category);
        }
        else if (category instanceof Category) {
            addCategoryCell(rowIndex, (Category)category);
        }
    }

    /**
     * Writes the parent name in the category column and the subcategory's own name in the
     * subcategory column.
     */
    private void addSubcategoryCell(int rowIndex, Subcategory subcategory) {
        Cell categoryCell = createDefaultStyleCell(subcategory.getParentCategory());
        sheet.setCellWithCheck(categoryCell, rowIndex, categoryCol);
        Cell subcategoryCell = createDefaultStyleCell(subcategory.getName());
        sheet.setCellWithCheck(subcategoryCell, rowIndex, subcategoryCol);
    }

    /**
     * A plain category also clears the subcategory cell, so no subcategory from an earlier write
     * stays on the row.
     */
    private void addCategoryCell(int rowIndex, Category category) {
        Cell categoryCell = createDefaultStyleCell(category.getName());
        sheet.setCellWithCheck(categoryCell, rowIndex, categoryCol);
        sheet.setCell(null, rowIndex, subcategoryCol);
    }

    /**
     * Both cells empty gives null. Subcategory text gives a Subcategory under the category text;
     * otherwise the result is a Category. For example, "Food" with "Cafe" gives a Subcategory, and
     * "Food" alone gives a Category.
     */
    private CategoryBase getCategory(int recordIndex) {
        String category = getElementVal(sheet.getCell(recordIndex, categoryCol), false);
        String subcategory = getElementVal(sheet.getCell(recordIndex, subcategoryCol), false);
        return !subcategory.equals("") || !category.equals("") ? subcategory.equals("") ? new Category(category, null, 0, 0) : new Subcategory(category, null, subcategory, 0, 0) : null;
    }

    @Override
    public void renameAccount(String oldName, String newName) {
        for (int i = 1; i < sheet.getRowCount(); i++) {
            renameAccountInRowIfNeeded(i, accountCol, oldName, newName);
            renameAccountInRowIfNeeded(i, dstAccountCol, oldName, newName);
        }
    }

    /**
     * A row with no cell in this column is left alone.
     */
    protected void renameAccountInRowIfNeeded(int row, int column, String oldName, String newName) {
        Cell accountCell = sheet.getCell(row, column);
        if(accountCell == null) {
            return;
        }
        String account = getElementVal(accountCell, false);
        if(!account.equals(oldName)) {
            return;
        }
        Cell newCell = createDefaultStyleCell(newName);
        sheet.setCellWithCheck(newCell, row, column);
    }

    @Override
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        // The editor needs each row's category kind. Expense and profit rows map to the matching
        // category types, while transfer rows or rows with unrecognised type text give null.
        CategoryNameEditor editor = new CategoryNameEditor(categoryCol, subcategoryCol, sheet, dataFile) {
            @Override
            protected CategoryType getCategoryType(int row) {
                Cell typeCell = SmsSheet.this.sheet.getCell(row, SmsSheet.this.typeCol);
                FlowType type = SmsSheet.this.getType(SmsSheet.this.getElementVal(typeCell, false));
                if(type == FlowType.Expense) {
                    return CategoryType.Expense;
                }
                if(type == FlowType.Profit) {
                    return CategoryType.Profit;
                }
                return null;
            }
        };
        return editor.renameCategory(oldCategory, newCategory);
    }

    /**
     * Compares against the localized type labels, ignoring case; null or unmatched text gives
     * null.
     */
    private FlowType getType(String type) {
        FlowType flowType = null;
        if (type != null) {
            if (type.equalsIgnoreCase(StringHelper.getString(R.string.new_templ_types_expense))) {
                flowType = FlowType.Expense;
            } else if (type.equalsIgnoreCase(StringHelper.getString(R.string.new_templ_types_profit))) {
                flowType = FlowType.Profit;
            } else if (type.equalsIgnoreCase(StringHelper.getString(R.string.new_templ_types_transfer))) {
                flowType = FlowType.Transfer;
            }
        }
        return flowType;
    }

    /**
     * Inverse of getType; a null type is written as an empty string.
     */
    private String getTypeStr(FlowType type) {
        return type == FlowType.Expense ? StringHelper.getString(R.string.new_templ_types_expense) :
                type == FlowType.Profit ? StringHelper.getString(R.string.new_templ_types_profit) :
                        type == FlowType.Transfer ? StringHelper.getString(R.string.new_templ_types_transfer) : "";
    }



}
