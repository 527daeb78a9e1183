/*
 * Loads the app's data workbook, an xlsx zip, into editable models and writes it back. Loading
 * parses the content types, relationships, workbook, shared strings and styles from the raw zip
 * entries. It then finds the required sheets by their localized names, creates the accounts,
 * transfer and debt sheets when absent, wraps each matched worksheet in a typed sheet object and
 * runs the Updater. Edit methods delegate to those sheet objects and then mark the category, total
 * and auto-fill caches stale, so the next read rebuilds them. Saving writes every zip entry to a
 * temp file, re-parses it, and copies it over the data file only if parsing succeeds. One shared
 * instance is handed out, and a static file time lets callers detect changes made outside it.
 */
package com.briratra.pro.model.data.xlsx;

import android.content.Context;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.TmpFileManager;
import com.briratra.pro.model.data.gateway.ICategoryGateway;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.internal.XlsxContentTypes;
import com.briratra.pro.model.data.xlsx.internal.XlsxStrings;
import com.briratra.pro.model.data.xlsx.internal.XlsxStyles;
import com.briratra.pro.model.data.xlsx.internal.XlsxUtil;
import com.briratra.pro.model.data.xlsx.internal.XlsxWorkbook;
import com.briratra.pro.model.data.xlsx.internal.relationships.RootRelationships;
import com.briratra.pro.model.data.xlsx.internal.relationships.WorkbookRelationships;
import com.briratra.pro.model.data.xlsx.internal.relationships.XlsxRelationships;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.XlsxContent;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.account.Account;
import com.briratra.pro.model.data.xlsx.sheet.account.AccountCacheUpdater;
import com.briratra.pro.model.data.xlsx.sheet.account.AccountSheet;
import com.briratra.pro.model.data.xlsx.sheet.categories.CategoriesSheet;
import com.briratra.pro.model.data.xlsx.sheet.categories.ExpenseCategoriesSheet;
import com.briratra.pro.model.data.xlsx.sheet.categories.ProfitCategoriesSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.ExpenseSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.ProfitSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.SmsSheet;
import com.briratra.pro.model.data.xlsx.update.Updater;
import com.briratra.pro.model.report.ReportSheet;
import com.briratra.pro.model.settings.DataFileManager;
import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.model.utils.NumberPresenter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Facade over one loaded workbook: the parsed parts and sheet wrappers below are all rebuilt
 * together by init, so they always describe the same load.
 */
public class DataFile implements IDataFile {

    /**
     * Last-modified time of the data file as recorded after the last load or save; isAlienChanged
     * compares the file against it. Static, so it is shared by every caller regardless of
     * instance.
     */
    private static long fileTime = 0L;
    /**
     * Static lock around the temp-file write, verify and copy sequence in save, so two saves
     * cannot interleave their use of the single temp file.
     */
    private static final Object WriteMutex = new Object();

    /**
     * Raw zip entries by name, kept after parsing; save copies any entry without a live model
     * straight from here, and new sheets are registered here so they get written.
     */
    private static XlsxContent xlsxContent;
    private static XlsxWorkbook document;
    private XlsxStrings strings;
    private XlsxStyles styles;
    private XlsxContentTypes contentTypes;
    private WorkbookRelationships documentRelationships;
    private static RootRelationships rootRelationships;
    private ExpenseCategoriesSheet expenseCategoriesSheet;
    private ProfitCategoriesSheet profitCategoriesSheet;
    private SmsSheet smsSheet;
    private AccountSheet accountsSheet;
    private TransferSheet transferSheet;
    private ExpenseSheet expenseSheet;
    private ProfitSheet profitSheet;
    private ReportSheet sheetReports;
    private DebtSheet debtSheet;
    private AutoFillDictionaryProvider autoFillDictionaryProvider;

    /**
     * Each cache below has a dirty flag and the period it was built for; it is rebuilt when the
     * flag is set or a different period is asked for. Flags start true so the first read always
     * builds.
     */
    private boolean needToRefreshExpenseCache = true;
    private AccountingPeriod expenseCachePeriod = AccountingPeriod.No;

    private boolean needToRefreshProfitCache = true;
    private AccountingPeriod profitCachePeriod = AccountingPeriod.No;

    private boolean needToRefreshExpenseSumCache = true;
    private AccountingPeriod expenseSumCachePeriod = AccountingPeriod.No;
    /**
     * Holds a value only after the first getExpenseTotalSum; the dirty flag above guards against
     * reading it earlier.
     */
    private double expenseTotalSumCache;

    private boolean needToRefreshProfitSumCache = true;
    private AccountingPeriod profitSumCachePeriod = AccountingPeriod.No;
    private double profitTotalSumCache;

    /**
     * Starts empty and is replaced, not filled, by each refresh.
     */
    private List<Category> expenseCategoriesCache = new ArrayList<>();
    private List<Category> profitCategoriesCache = new ArrayList<>();
    /**
     * Workbook language detected once; while set, getLanguage(XlsxContent) returns it without
     * reading the workbook.
     */
    private static String language = null;

    /**
     * The single shared instance; created lazily by getInstance and reloaded in place afterwards.
     */
    private static DataFile instance = null;

    /**
     * Parses the stream before recording the file time, so the stored time belongs to the content
     * just loaded. getLanguage(context) opens the data file a second time to detect the language
     * while the static field is still null.
     */
    private DataFile(InputStream stream, Context context) throws IOException, XlsxException {
        StringHelper.initIfNeeded(context);
        this.init(context, stream);
        saveFileTime(context);
        language = getLanguage(context);
    }

    /**
     * Returns true when the data file's modification time differs from the recorded one, and also
     * when reading it throws, so an unreadable file counts as changed. Before any load fileTime is
     * 0, so any file with a real timestamp reports as changed.
     */
    public static boolean isAlienChanged(Context context) {
        try {
            DataFileManager manager = new DataFileManager(context);
            return manager.getDataFile().lastModified() != fileTime;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Call after every load or save so the program's own writes are not later reported by
     * isAlienChanged.
     */
    public static void saveFileTime(Context context) {
        DataFileManager manager = new DataFileManager(context);
        fileTime = manager.getDataFile().lastModified();
    }

    /**
     * With a null context neither the reload nor the widget update runs.
     */
    public static void reloadFileAndUpdateWidgets(Context context) throws IOException, XlsxException {
        if (context != null) {
            reloadDataFile(context);
            updateWidgets(context);
        }
    }


    /**
     * The first call loads through getInstance; later calls re-read the file into the existing
     * object, so the same DataFile keeps serving all callers.
     */
    public static void reloadDataFile(Context context) throws IOException, XlsxException {
        if (instance == null)
            getInstance(context);
        else
            instance.reload(context);
    }


    /**
     * The context is used only on the first call, to locate and open the data file; once the
     * instance exists the argument is ignored.
     */
    public static DataFile getInstance(Context context) throws IOException, XlsxException {

        if (instance == null) {
            DataFileManager dataFileManager = new DataFileManager(context);
            instance = new DataFile(dataFileManager.getDataFileIStream(), context);
        }
        return instance;
    }

    @Override
    public void reload(Context context) throws IOException, XlsxException {
        DataFileManager dataFileManager = new DataFileManager(context);
        this.init(context, dataFileManager.getDataFileIStream());
        saveFileTime(context);
    }


    @Override
    public void saveAndUpdate(Context context) throws IOException, XlsxException {
        save(context);
        updateWidgets(context);
    }

    /**
     * Order matters: a leftover temp file is removed, the zip is written to the temp file, then
     * the temp file is parsed back. Only a parsable result is copied over the data file, so on
     * failure the data file is left as it was, the temp file is removed and XlsxException is
     * thrown. Because isFileOk runs init, a successful save also reloads this object from the
     * bytes just written.
     */
    public void save(Context context) throws IOException, XlsxException {
        synchronized (WriteMutex) {
            TmpFileManager manager = new TmpFileManager();
            manager.deleteTmpFile();
            save(manager.getTmpOStream());
            if (!isFileOk(context, manager.getTmpIStream())) {
                manager.deleteTmpFile();
                throw new XlsxException("DataFile.save: written file could not be parsed.");
            }
            manager.copyFromTmpToGaldatia(context);
            manager.deleteTmpFile();
        }
        // Recorded outside the lock but after the copy, so the stored time matches the file this
        // save produced.
        saveFileTime(context);
    }

    /**
     * Success means a full init over the written bytes completed, which also replaces this
     * object's state. Only XlsxException and IOException turn into false; other exceptions pass
     * through to save's caller.
     */
    private boolean isFileOk(Context context, InputStream stream) {
        try {
            this.init(context, stream);
        } catch (XlsxException | IOException e) {
            return false;
        }
        return true;
    }


    /**
     * Builds the whole model in a fixed order: parts the sheets depend on (content types,
     * relationships, workbook, strings, styles) first, then sheet ids, then sheet wrappers, then
     * the Updater and cache flags. Sheet names come from localized resources, so the workbook must
     * use the names of the current locale's strings.
     */
    private void init(Context context, InputStream oIStream) throws IOException, XlsxException {
        FileLogger.logMessage("Initialize DataFile");
        // A report sheet belongs to the content it was built from, so a new load starts without one.
        sheetReports = null;
        StringHelper.initIfNeeded(context);
        // The values passed to getString here are resource ids used as they stand.
        String sheetExpenseName = StringHelper.getString(R.string.sheet_expense);
        String sheetProfitName = StringHelper.getString(R.string.sheet_profit);
        String sheetDebtName = StringHelper.getString(R.string.sheet_debp);
        String sheetTransferName = StringHelper.getString(R.string.sheet_transfer);
        String sheetExpenseCatName = StringHelper.getString(R.string.sheet_expense_cat);
        String sheetProfitCatName = StringHelper.getString(R.string.sheet_profit_cat);
        String sheetSmsName = StringHelper.getString(R.string.sheet_sms);
        String sheetAccountsName = StringHelper.getString(R.string.sheet_account);

        FileLogger.logMessage("xlsxContent");
        // Everything below reads from this parsed zip, so it must be built first.
        xlsxContent = new XlsxContent(oIStream);

        FileLogger.logMessage("contentTypes");
        // The content types part is parsed from its stored bytes under its fixed package name.
        contentTypes = new XlsxContentTypes("[Content_Types].xml",
                new ByteArrayInputStream(xlsxContent.getItemByName("[Content_Types].xml")));
        FileLogger.logMessage("rootRelationships");
        rootRelationships = xlsxContent.getRootRelations();
        String documentPath = rootRelationships.getDocumentPath();
        FileLogger.logMessage("documentPath: " + documentPath);
        FileLogger.logMessage("documentRelationships");
        documentRelationships = xlsxContent.getWorkbookRelations();
        FileLogger.logMessage("document");
        // The workbook part is parsed from the entry at the path that the root relationships point
        // to.
        document = new XlsxWorkbook(documentPath, new ByteArrayInputStream(xlsxContent.getItemByName(documentPath)));
        FileLogger.logMessage("strings");
        strings = xlsxContent.getStrings();
        FileLogger.logMessage("styles");
        styles = xlsxContent.getStyles();

        FileLogger.logMessage("getting ids");
        // The five sheets looked up with getSheetId are required; getSheetId throws if any is
        // missing, which aborts the whole load.
        String idSheetExpense = getSheetId(sheetExpenseName);
        String idSheetExpenseCat = getSheetId(sheetExpenseCatName);
        String idSheetProfit = getSheetId(sheetProfitName);
        String idSheetProfitCat = getSheetId(sheetProfitCatName);
        String idSheetSms = getSheetId(sheetSmsName);
        // Accounts, transfer and debt sheets are created when missing instead of failing, and this
        // happens before the loop below so their ids exist to be matched.
        String idSheetAccount =
                addAccountsSheetIfNeededAndGetId(sheetAccountsName);
        String idSheetTransfer =
                addTransferSheetIfNeededAndGetId(sheetTransferName);

        String idSheetDebt = addDebtSheetIfNeededAndGetId(sheetDebtName);

        FileLogger.logMessage("sheet relationships");
        ArrayList<XlsxRelationships.Relationship> docRelationships = xlsxContent.getSheetsRelations();
        FileLogger.logMessage("create sheets");
        // Each relationship target is resolved against the workbook's folder; for example a parent
        // path "xl" and target "worksheets/sheet1.xml" give "xl/worksheets/sheet1.xml".
        // Relationships whose id matches none of the eight ids get no wrapper, and their entries
        // are later saved byte for byte.
        for (XlsxRelationships.Relationship relationship : docRelationships) {
            String path = XlsxUtil.getParentPath(documentPath) +
                    "/" + relationship.getTarget();
            FileLogger.logMessage("create sheet: " + path);
            if (relationship.getId().compareTo(idSheetExpense) == 0) {
                expenseSheet = new ExpenseSheet(this, createSheetInstance(path));
            } else if (relationship.getId().compareTo(idSheetExpenseCat) == 0) {
                expenseCategoriesSheet = new ExpenseCategoriesSheet(this, createSheetInstance(path));
            } else if (relationship.getId().compareTo(idSheetProfit) == 0) {
                profitSheet = new ProfitSheet(this, createSheetInstance(path));
            } else if (relationship.getId().compareTo(idSheetProfitCat) == 0) {
                profitCategoriesSheet = new ProfitCategoriesSheet(this, createSheetInstance(path));
            } else if (relationship.getId().compareTo(idSheetSms) == 0) {
                smsSheet = new SmsSheet(this, createSheetInstance(path));
            } else if (relationship.getId().compareTo(idSheetAccount) == 0) {
                accountsSheet = new AccountSheet(this, createSheetInstance(path));
            } else if (relationship.getId().compareTo(idSheetTransfer) == 0) {
                transferSheet = new TransferSheet(this, createSheetInstance(path));
            } else if (relationship.getId().compareTo(idSheetDebt) == 0) {
                debtSheet = new DebtSheet(this, createSheetInstance(path));
            }
        }

        FileLogger.logMessage("autoFillDictionaryProvider");
        // Built only after the loop so it receives the sheet objects from this load rather than
        // ones from a previous load.
        autoFillDictionaryProvider = new AutoFillDictionaryProvider(expenseSheet, profitSheet, transferSheet, debtSheet);
        FileLogger.logMessage("doLastInitStep");
        // Runs after all wrappers exist because the Updater receives this fully assembled object.
        doLastInitStep(context);
        FileLogger.logMessage("did last step");
        // Marks every cache stale so no category list or total from a previous load survives.
        refreshCacheInTheFuture();
    }

    @Override
    public Map<String, Integer> getAllDescriptionsWithFrequency(FlowType flowType) throws GaldatiaException {
        // Frequencies come from the provider built in init, which is told about changes by the
        // refresh methods below.
        return autoFillDictionaryProvider.getDescriptionsWithFrequency(flowType);
    }

    @Override
    public Map<String, Integer> getFieldDictionaryWithFrequency(Context context, FlowType flowType, int fieldId) {
        return autoFillDictionaryProvider.getFieldDictionaryWithFrequency(context, flowType, fieldId);
    }

    /**
     * The Updater may change the loaded data, so the sheets are refreshed afterwards to reflect
     * its changes.
     */
    private void doLastInitStep(Context context) throws XlsxException {
        Updater updater = new Updater(context);
        updater.update(this);
        updateSheets();
    }

    /**
     * A null relationship id marks a sheet that the workbook does not list; that is turned into an
     * XlsxException naming the sheet.
     */
    private String getSheetId(String name) throws XlsxException {
        String id = document.getSheetWithName(name).getRId();
        if (id == null)
            throw new XlsxException("DataFile.getSheetId: " +
                    "Sheet " + name + " not found.");
        return id;
    }

    /**
     * Writes one zip entry per name known to xlsxContent, in that order, so a part is saved only
     * if its name is listed there. Parts with a live model serialize themselves; the first
     * matching path wins. The report sheet exists only after a report is requested, hence its null
     * guard; any other name is copied from the stored bytes.
     */
    private void save(OutputStream oStream) throws IOException, XlsxException {
        ZipOutputStream zos
                = new ZipOutputStream(oStream);

        for (String name : xlsxContent.getNames()) {
            zos.putNextEntry(new ZipEntry(name));
            if (name.compareTo(contentTypes.getPath()) == 0) {
                contentTypes.save(zos);
            } else if (name.compareTo(document.getPath()) == 0) {
                document.save(zos);
            } else if (name.compareTo(documentRelationships.getPath()) == 0) {
                documentRelationships.save(zos);
            } else if (name.compareTo(strings.getPath()) == 0) {
                strings.save(zos);
            } else if (name.compareTo(styles.getPath()) == 0) {
                styles.save(zos);
            } else if (name.compareTo(expenseSheet.getPath()) == 0) {
                expenseSheet.save(zos);
            } else if (name.compareTo(expenseCategoriesSheet.getPath()) == 0) {
                expenseCategoriesSheet.save(zos);
            } else if (name.compareTo(profitSheet.getPath()) == 0) {
                profitSheet.save(zos);
            } else if (name.compareTo(profitCategoriesSheet.getPath()) == 0) {
                profitCategoriesSheet.save(zos);
            } else if (name.compareTo(smsSheet.getPath()) == 0) {
                smsSheet.save(zos);
            } else if (name.compareTo(accountsSheet.getPath()) == 0) {
                accountsSheet.save(zos);
            } else if (name.compareTo(transferSheet.getPath()) == 0) {
                transferSheet.save(zos);
            } else if (sheetReports != null && name.compareTo(sheetReports.getPath()) == 0) {
                sheetReports.save(zos);
            } else if (debtSheet != null && name.compareTo(debtSheet.getPath()) == 0) {
                debtSheet.save(zos);
            } else {
                byte[] buffer = xlsxContent.getItemByName(name);
                zos.write(buffer);
            }

            // Each entry is closed before the next one is opened, as ZipOutputStream requires.
            zos.closeEntry();
        }

        // Finishes the zip's central directory; closing a ZipOutputStream also closes the stream
        // it wraps.
        zos.close();
    }

    /**
     * Refreshes every sheet wrapper after a load. A NullPointerException is printed and ends the
     * sequence early, so later sheets and the cache flag step are then skipped.
     */
    private void updateSheets() throws XlsxException {
        try {
            expenseSheet.refresh();
            expenseCategoriesSheet.refresh();

            profitSheet.refresh();
            profitCategoriesSheet.refresh();

            transferSheet.refresh();
            accountsSheet.refresh();
            smsSheet.refresh();
            debtSheet.refresh();

            refreshCacheInTheFuture();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the period of the last request, initially AccountingPeriod.No, so this returns the
     * list for whatever period was last asked for.
     */
    public List<Category> getExpenseCats() throws GaldatiaException {
        return getExpenseCats(expenseCachePeriod);
    }

    /**
     * Callers receive the cached list object itself; a later refresh assigns a new list to the
     * field rather than changing the one already returned.
     */
    @Override
    public List<Category> getExpenseCats(AccountingPeriod accountingPeriod) throws GaldatiaException {
        refreshExpenseCacheIfNeeded(accountingPeriod);
        return expenseCategoriesCache;
    }

    public List<Category> getProfitCats() throws GaldatiaException {
        return getProfitCats(profitCachePeriod);
    }

    @Override
    public List<Category> getProfitCats(AccountingPeriod accountingPeriod) throws GaldatiaException {
        refreshProfitCacheIfNeeded(accountingPeriod);
        return profitCategoriesCache;
    }

    @Override
    public void addExpenseCat(String cat, String subcategory) throws GaldatiaException {
        expenseCategoriesSheet.addCategory(cat, subcategory);
        refreshExpenseCacheInTheFuture();
    }

    @Override
    public void changeExpenseCatBudget(double budget, CategoryBase category) {
        expenseCategoriesSheet.changeCategoryBudget(budget, category);
        refreshExpenseCacheInTheFuture();
    }

    @Override
    public void deleteCat(ICategoryGateway.DeleteCategoryType deleteCategoryType, CategoryBase category,
                          CategoryType categoryType) {
        CategoriesSheet sheet;
        if (categoryType == CategoryType.Expense)
            sheet = expenseCategoriesSheet;
        else
            sheet = profitCategoriesSheet;

        switch (deleteCategoryType) {
            case DeleteCategoryOnly:
                sheet.deleteCategoryOnly(category);
                break;
            case DeleteCategoryWithData:
                sheet.deleteCategoryWithData(category);
                break;
            case DeleteCategoryData:
                sheet.deleteCategoryData(category);
                break;
        }

        if (sheet instanceof ExpenseCategoriesSheet) {
            refreshExpenseCacheInTheFuture();
        } else {
            refreshProfitCacheInTheFuture();
        }
    }

    @Override
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        CategoryBase result = null;
        if (oldCategory.getCategoryType() == CategoryType.Expense) {
            expenseSheet.renameCategory(oldCategory, newCategory);
            result = expenseCategoriesSheet.renameCategory(oldCategory, newCategory);
            refreshExpenseCacheInTheFuture();
        } else if (oldCategory.getCategoryType() == CategoryType.Profit) {
            profitSheet.renameCategory(oldCategory, newCategory);
            result = profitCategoriesSheet.renameCategory(oldCategory, newCategory);
            refreshProfitCacheInTheFuture();
        }
        smsSheet.renameCategory(oldCategory, newCategory);
        return result;
    }

    @Override
    public void deleteAcc(String mode, String accountName) {
        if (mode.equals("0") || mode.equals("1")) {
            accountsSheet.deleteAccount(accountName);
        }
        if (mode.equals("1") || mode.equals("2")) {
            expenseSheet.deleteAccountData(accountName);
        }
        if (mode.equals("1") || mode.equals("2")) {
            profitSheet.deleteAccountData(accountName);
        }
        if (mode.equals("1") || mode.equals("2")) {
            transferSheet.deleteAccountData(accountName);
        }
        refreshCacheInTheFuture();
    }

    @Override
    public void renameAccount(String oldAccName, String newAccName) {
        if (oldAccName != null && !oldAccName.equals("") && newAccName != null && !newAccName.equals("")) {
            expenseSheet.renameAccount(oldAccName, newAccName);
            profitSheet.renameAccount(oldAccName, newAccName);
            accountsSheet.renameAccount(oldAccName, newAccName);
            transferSheet.renameAccount(oldAccName, newAccName);
            debtSheet.renameAccount(oldAccName, newAccName);
            smsSheet.renameAccount(oldAccName, newAccName);
        }
    }

    @Override
    public void editExpense(int pos, Calendar date, String sum, CategoryBase cat, String description, String account,
                            List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException {
        expenseSheet.editFlow(pos, date, sum, cat, account, description, additionalFieldValues);
        refreshExpenseCacheInTheFuture();
    }

    @Override
    public int addExpense(Calendar date, String sum, CategoryBase category, String description,
                          String account, List<AdditionalFieldValue> additionalValues) throws GaldatiaException {
        int expenseId = expenseSheet.addFlow(date, sum, category, account, description, additionalValues);
        refreshExpenseCacheInTheFuture();
        return expenseId;
    }

    @Override
    public void addProfitCat(String cat, String subcategory) throws GaldatiaException {
        profitCategoriesSheet.addCategory(cat, subcategory);
        refreshProfitCacheInTheFuture();
    }

    @Override
    public void editProfit(int pos, Calendar date, String sum, CategoryBase cat, String description, String account,
                           List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException {
        profitSheet.editFlow(pos, date, sum, cat, account, description, additionalFieldValues);
        refreshProfitCacheInTheFuture();
    }

    @Override
    public int addProfit(Calendar date, String sum, CategoryBase category, String description,
                         String account, List<AdditionalFieldValue> additionalValues) throws GaldatiaException {
        int profitId = profitSheet.addFlow(date, sum, category, account, description, additionalValues);
        refreshProfitCacheInTheFuture();
        return profitId;
    }

    @Override
    public void editDebt(DebtType type, String sum, Calendar date, Calendar repayDate,
                         String subject, String account, String description, int pos) throws GaldatiaException {
        debtSheet.editDebt(type, sum, date, repayDate, subject, account, description, pos);
        autoFillDictionaryProvider.notifyDebtChanged();
    }

    @Override
    public void addDebt(DebtType type, String sum, Calendar date, Calendar repayDate,
                        String subject, String description, String account) throws GaldatiaException {
        debtSheet.addDebt(type, sum, date, repayDate, subject, description, account);
        autoFillDictionaryProvider.notifyDebtChanged();
    }

    @Override
    public void repayDebt(Debt debt, String sum) throws GaldatiaException {
        debtSheet.repayDebt(debt, sum);
    }

    @Override
    public void editTransfer(int pos, Calendar date, String sum, String from, String to, String description,
                             List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException {
        transferSheet.editTransfer(pos, date, sum, from, to, description, additionalFieldValues);
        refreshCacheInTheFuture();
    }

    @Override
    public void addTransfer(Calendar date, String sum, String from, String to, String description,
                            List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException {
        transferSheet.addTransfer(date, sum, from, to, description, additionalFieldValues);
        refreshCacheInTheFuture();
    }

    @Override
    public ArrayList<DataSmsTemplate> getTemplates() throws GaldatiaException {
        return smsSheet.getTemplates();
    }

    @Override
    public void deleteTemplate(DataSmsTemplate template) throws GaldatiaException {
        smsSheet.deleteTemplate(template);
    }

    @Override
    public void changeInitialBalance(double newValue, String accName) throws GaldatiaException {
        accountsSheet.changeInitialBalance(newValue, accName);
        refreshCacheInTheFuture();
    }

    @Override
    public void correctBalance(double newBalance, String accountName) throws GaldatiaException {

        Category correctionCategory = addCorrectionCategory();
        String noteText = StringHelper.getString(R.string.correction_category);
        correctBalance(newBalance, accountName, noteText, correctionCategory, Calendar.getInstance());
    }

    @Override
    public void correctBalance(double newBalance, String accountName, String noteText,
                               CategoryBase correctionCategory, Calendar moment) throws GaldatiaException {
        if (accountName == null || accountName.equals(""))
            return;

        Double actualAccBalance = getAccountBal(accountName, true).doubleValue();
        Double sum = newBalance - actualAccBalance;
        if (Math.abs(sum) < 0.5)
            return;


        NumberPresenter presenter = new NumberPresenter();
        if (sum > 0) {

            // The amount is passed as text formatted by NumberPresenter, since addProfit and
            // addExpense take the sum as a string.
            String amountText = presenter.getNumberString(sum);
            addProfit(moment, amountText, correctionCategory, noteText,
                    accountName, new ArrayList<AdditionalFieldValue>());
        } else {

            String amountText = presenter.getNumberString(-sum);
            addExpense(moment, amountText, correctionCategory, noteText,
                    accountName, new ArrayList<AdditionalFieldValue>());
        }
        // Marks every cache stale, since the added record changes an account balance.
        refreshCacheInTheFuture();
    }

    /**
     * The same name is added to both expense and profit categories because the correction may be
     * booked on either side. The returned Category carries that name and no subcategory.
     */
    private Category addCorrectionCategory() throws GaldatiaException {
        String catName = StringHelper.getString(R.string.correction_category);
        addExpenseCat(catName, null);
        addProfitCat(catName, null);
        return new Category(catName, null, 0.0, 0.0);
    }

    /**
     * With WithInitial true the account's initial balance is included; correctBalance relies on
     * that form.
     */
    public BigDecimal getAccountBal(String accName, boolean WithInitial) throws GaldatiaException {
        return WithInitial ? accountsSheet.getAccountBalanceIncludingInitialBalance(accName) :
                accountsSheet.getAccountBalance(accName);
    }

    public void addTemplate(DataSmsTemplate template) throws GaldatiaException {
        smsSheet.addTemplate(template);
    }

    public void editTemplate(DataSmsTemplate template) throws GaldatiaException {
        smsSheet.editTemplate(template);
    }


    @Override
    public List<String> getAccountNames() throws GaldatiaException {
        return accountsSheet.getAccountNames();
    }

    @Override
    public void addAccount(String name, double balance) {
        accountsSheet.addAccount(name, balance);
    }

    public List<Account> getAccounts() throws GaldatiaException {
        return accountsSheet.getAccounts();
    }

    @Override
    public void editAccount(String newName, double newBalance, int accountId) {
        accountsSheet.editAccount(newName, newBalance, accountId);
        refreshCacheInTheFuture();
    }

    /**
     * Returns "" for a null cell or a null value. A shared-string cell is resolved through the
     * strings table, for example a value "3" becomes the string at the index parsed from "3", and
     * a missing entry gives "". Any exception yields "0" when strict and "" otherwise, so strict
     * callers always get text a number parser can read.
     */
    public String getElementVal(Cell cell, boolean strict) {
        String elementVal = "";
        try {
            if (cell != null) {
                elementVal = cell.getValue();
                if (elementVal != null) {
                    // "s" marks a shared string: the value is an index into the strings table
                    if (cell.getType() != null &&
                            cell.getType().compareTo("s") == 0) {
                        String s = strings.getString(XlsxUtil.stringIndex(elementVal));
                        elementVal = s == null ? "" : s;
                    }
                } else {
                    elementVal = "";
                }
            }
        } catch (Exception e) {
            elementVal = strict ? "0" : "";
        }
        return elementVal;
    }

    @Override
    public List<AccountingRecord> getRecords(FlowType type) throws GaldatiaException, NumberFormatException, XlsxException {
        // The FlowType chooses the sheet through getFlowSheet, so any unlisted type reads the
        // profit sheet.
        return getFlowSheet(type).getAllRecords();
    }

    @Override
    public AccountingRecord getRecord(FlowType type, int id) throws NumberFormatException, XlsxException, GaldatiaException {
        return getFlowSheet(type).getRecord(id);
    }

    @Override
    public List<AdditionalFieldValue> getAdditionalValues(Context context, FlowType type, int recordId) {
        return getFlowSheet(type).getAdditionalValuesForItem(context, recordId);
    }

    /**
     * The default label sits on the Profit case, so any FlowType other than Expense or Transfer
     * selects the profit sheet.
     */
    @Override
    public FlowSheetWithVarFields getFlowSheet(FlowType type) {
        FlowSheetWithVarFields sheetToSearchIn;
        switch (type) {
            default:
            case Profit:
                sheetToSearchIn = profitSheet;
                break;
            case Expense:
                sheetToSearchIn = expenseSheet;
                break;
            case Transfer:
                sheetToSearchIn = transferSheet;
                break;
        }
        return sheetToSearchIn;
    }

    /**
     * Rebuilds the total only when stale or asked for a different period, then returns the cached
     * value.
     */
    public double getExpenseTotalSum(AccountingPeriod accountingPeriod) throws GaldatiaException {
        refreshExpenseSumCacheIfNeeded(accountingPeriod);
        return expenseTotalSumCache;
    }

    public double getProfitTotalSum(AccountingPeriod accountingPeriod) throws GaldatiaException {
        refreshProfitSumCacheIfNeeded(accountingPeriod);
        return profitTotalSumCache;
    }

    /**
     * Rebuilds when the cache is stale or the period differs. For example, after a read for period
     * A, a read for B rebuilds, a second read for B reuses it, and any expense edit forces the
     * next read to rebuild.
     */
    private void refreshExpenseCacheIfNeeded(AccountingPeriod accountingPeriod) throws GaldatiaException {
        if (needToRefreshExpenseCache || accountingPeriod != expenseCachePeriod) {
            expenseCategoriesCache = expenseCategoriesSheet.getCategories(accountingPeriod);
            needToRefreshExpenseCache = false;
            expenseCachePeriod = accountingPeriod;
        }
    }

    /**
     * Same rule as the category cache, but with its own flag and period, so a list read and a
     * total read for different periods do not disturb each other.
     */
    private void refreshExpenseSumCacheIfNeeded(AccountingPeriod accountingPeriod) throws GaldatiaException {
        if (needToRefreshExpenseSumCache || accountingPeriod != expenseSumCachePeriod) {
            expenseTotalSumCache = expenseCategoriesSheet.getTotalSum(accountingPeriod);
            needToRefreshExpenseSumCache = false;
            expenseSumCachePeriod = accountingPeriod;
        }
    }

    /**
     * Profit twin of refreshExpenseCacheIfNeeded, with its own flag and period.
     */
    private void refreshProfitCacheIfNeeded(AccountingPeriod accountingPeriod) throws GaldatiaException {
        if (needToRefreshProfitCache || accountingPeriod != profitCachePeriod) {
            profitCategoriesCache = profitCategoriesSheet.getCategories(accountingPeriod);
            needToRefreshProfitCache = false;
            profitCachePeriod = accountingPeriod;
        }
    }

    /**
     * Profit twin of the expense total rule.
     */
    private void refreshProfitSumCacheIfNeeded(AccountingPeriod accountingPeriod) throws GaldatiaException {
        if (needToRefreshProfitSumCache || accountingPeriod != profitSumCachePeriod) {
            profitTotalSumCache = profitCategoriesSheet.getTotalSum(accountingPeriod);
            needToRefreshProfitSumCache = false;
            profitSumCachePeriod = accountingPeriod;
        }
    }

    @Override
    public void refreshCacheInTheFuture() {
        autoFillDictionaryProvider.notifyTransferChanged();
        refreshExpenseCacheInTheFuture();
        refreshProfitCacheInTheFuture();
    }

    @Override
    public String currentLanguage() {
        return language;
    }

    /**
     * Only sets flags and notifies the provider; the actual rebuild waits until a getter asks for
     * data.
     */
    private void refreshExpenseCacheInTheFuture() {
        needToRefreshExpenseCache = true;
        needToRefreshExpenseSumCache = true;
        autoFillDictionaryProvider.notifyExpenseChanged();
    }

    private void refreshProfitCacheInTheFuture() {
        needToRefreshProfitCache = true;
        needToRefreshProfitSumCache = true;
        autoFillDictionaryProvider.notifyProfitChanged();
    }


    /**
     * Static and independent of the loaded instance: it starts a background update of the account
     * cache through AccountCacheUpdater.
     */
    public static void updateWidgets(Context context) {
        AccountCacheUpdater accountCacheUpdater = new AccountCacheUpdater(context);
        accountCacheUpdater.updateInBackground();
    }

    @Override
    public XlsxSheet getSheetReports() {
        return sheetReports;
    }

    @Override
    public ReportSheet getSheetReports(String reportSheetName) {
        try {
            return createSheetReportByName(reportSheetName);
        } catch (XlsxException | IOException e) {
            e.printStackTrace();
            return sheetReports;
        }
    }

    /**
     * Ensures the named sheet exists and is first in the workbook, then scans the worksheet
     * relationships held by documentRelationships, the model that sheet creation updates. The
     * relationship with the matching id becomes a ReportSheet that shares this load's content and
     * content types.
     */
    private ReportSheet createSheetReportByName(String sheetReportsName) throws XlsxException, IOException {
        String idSheetReports = addReportSheetToTheBeginAndGetId(sheetReportsName);
        String documentPath = rootRelationships.getDocumentPath();
        ArrayList<XlsxRelationships.Relationship> docRelationships = documentRelationships.getWorksheet();
        for (XlsxRelationships.Relationship relationship : docRelationships) {
            String path = XlsxUtil.getParentPath(documentPath) +
                    "/" + relationship.getTarget();
            if (relationship.getId().compareTo(idSheetReports) == 0) {
                sheetReports = new ReportSheet(sheetReportsName, path, xlsxContent, contentTypes, currentLanguage());
            }
        }
        if (sheetReports == null)
            throw new XlsxException("Error in creating sheetReports, idSheetReports: "
                    + idSheetReports + "sheetReportName: "+sheetReportsName);
        return sheetReports;
    }

    /**
     * An existing sheet is only moved to the front; a missing one is created by
     * addReportSheetIfNeededAndGetId, which also moves it to the front.
     */
    private String addReportSheetToTheBeginAndGetId(String sheetReportName) throws XlsxException {
        String idSheetReports = document.getSheetWithName(sheetReportName).getRId();
        if (idSheetReports == null)
            idSheetReports =
                    addReportSheetIfNeededAndGetId(sheetReportName);
        else
            document.moveSheetToBeginIfNeeded(sheetReportName);
        return idSheetReports;
    }

    /**
     * Requests two new relationship ids, one used as the content type id of the new part and one
     * as its relationship id, then adds the sheet part to xlsxContent before registering it.
     */
    private String addDebtSheetIfNeededAndGetId(String sheetDebtName) throws XlsxException {
        String idSheet = document.getSheetWithName(sheetDebtName).getRId();
        if (idSheet == null) {
            String contentTypeId = documentRelationships.getNewRID();
            String relId = documentRelationships.getNewRID();
            xlsxContent.addDebtSheet(contentTypeId, strings);
            idSheet = addSheetDataAndGetId(sheetDebtName, contentTypeId, relId);
        }
        return idSheet;
    }

    /**
     * Same steps as the debt sheet, with the accounts sheet template.
     */
    private String addAccountsSheetIfNeededAndGetId(String sheetAccountsName) throws XlsxException {
        String idSheet = document.getSheetWithName(sheetAccountsName).getRId();
        if (idSheet == null) {
            String contentTypeId = documentRelationships.getNewRID();
            String relId = documentRelationships.getNewRID();
            xlsxContent.addAccountsSheet(contentTypeId, strings);
            idSheet = addSheetDataAndGetId(sheetAccountsName, contentTypeId, relId);
        }
        return idSheet;
    }

    /**
     * Same steps as the debt sheet, with the transfers sheet template.
     */
    private String addTransferSheetIfNeededAndGetId(String sheetTransferName) throws XlsxException {
        String idSheet = document.getSheetWithName(sheetTransferName).getRId();
        if (idSheet == null) {
            String contentTypeId = documentRelationships.getNewRID();
            String relId = documentRelationships.getNewRID();
            xlsxContent.addTransfersSheet(contentTypeId, strings);
            idSheet = addSheetDataAndGetId(sheetTransferName, contentTypeId, relId);
        }
        return idSheet;
    }

    /**
     * Same creation steps as the other sheets, followed by a move to the front that also runs when
     * the sheet already existed.
     */
    private String addReportSheetIfNeededAndGetId(String reportSheetName) throws XlsxException {
        String idSheet = document.getSheetWithName(reportSheetName).getRId();
        if (idSheet == null) {
            String contentTypeId = documentRelationships.getNewRID();
            String relId = documentRelationships.getNewRID();
            xlsxContent.addReportsSheet(contentTypeId, strings);
            idSheet = addSheetDataAndGetId(reportSheetName, contentTypeId, relId);
        }
        document.moveSheetToBeginIfNeeded(reportSheetName);
        return idSheet;
    }

    /**
     * Registers the new sheet in three places, the content types, the workbook's sheet list and
     * the workbook relationships, then reads the id back from the workbook. A failed lookup there
     * throws instead of returning null.
     */
    private String addSheetDataAndGetId(String sheetName, String contentTypeId, String relId) throws XlsxException {
        String idSheet;
        contentTypes.addSheetIfNeed(contentTypeId);
        document.addSheetIfNeed(contentTypeId, sheetName, relId, -1);
        documentRelationships.addSheetIfNeed(contentTypeId, relId);
        idSheet = document.getSheetWithName(sheetName).getRId();
        if (idSheet == null)
            throw new XlsxException("Sheet " + sheetName + " not found.");
        return idSheet;
    }

    /**
     * Opens and parses the data file independently of the shared instance; any Exception or
     * OutOfMemoryError yields "unknown".
     */
    public static String getLanguage(Context context) {
        try {
            StringHelper.initIfNeeded(context);
            DataFileManager dataFileManager = new DataFileManager(context);
            XlsxContent xlsxContent = new XlsxContent(dataFileManager.getDataFileIStream());
            return getLanguage(xlsxContent);
        } catch (Exception | OutOfMemoryError e) {
            return "unknown";
        }
    }


    /**
     * Returns the cached language if set. Otherwise it checks indicator sheets in the order ru,
     * en, de, fr, es and the first one present wins, so a workbook holding both the en and de
     * indicator sheets is "en". With no indicator, no office document path or any exception the
     * result is "unknown".
     */
    public static String getLanguage(XlsxContent xlsxContent) {
        if (language != null)
            return language;
        String lang ="unknown";
        try {


            RootRelationships rootRelationships = xlsxContent.getRootRelations();
            String documentPath = rootRelationships.getOfficeDocument();
            if (documentPath == null)
                return "unknown";
            XlsxWorkbook document = new XlsxWorkbook(documentPath,
                    new ByteArrayInputStream(xlsxContent.getItemByName(documentPath)));
            String indicatorSheetName = StringHelper.getString(R.string.lang_indicator_ru);
            String indicatorSheetId = document.getSheetWithName(indicatorSheetName).getRId();
            if (indicatorSheetId != null)
                lang = "ru";
            else {
                indicatorSheetName = StringHelper.getString(R.string.lang_indicator_en);
                indicatorSheetId = document.getSheetWithName(indicatorSheetName).getRId();
                if (indicatorSheetId != null)
                    lang = "en";
                else {
                    indicatorSheetName = StringHelper.getString(R.string.lang_indicator_de);
                    indicatorSheetId = document.getSheetWithName(indicatorSheetName).getRId();
                    if (indicatorSheetId != null)
                        lang = "de";
                    else {
                        indicatorSheetName = StringHelper.getString(R.string.lang_indicator_fr);
                        indicatorSheetId = document.getSheetWithName(indicatorSheetName).getRId();
                        if (indicatorSheetId != null)
                            lang = "fr";
                        else {
                            indicatorSheetName = StringHelper.getString(R.string.lang_indicator_es);
                            indicatorSheetId = document.getSheetWithName(indicatorSheetName).getRId();
                            if (indicatorSheetId != null)
                                lang = "es";
                            else
                                lang = "unknown";

                        }

                    }

                }
            }


        } catch (Exception e) {
            lang = "unknown";
        }
        return lang;
    }

    /**
     * Parses the worksheet from the stored bytes of the named entry, so the path must be one that
     * xlsxContent holds.
     */
    private XlsxSheet createSheetInstance(String path) throws IOException, XlsxException {
        return new XlsxSheet(path, new ByteArrayInputStream(xlsxContent.getItemByName(path)));
    }


    /**
     * These accessors return the live objects from the last init; a reload or a successful save
     * replaces them, so references kept across those calls point to the previous load.
     */
    public XlsxStyles getStyles() {
        return styles;
    }

    @Override
    public XlsxStrings getStrings() {
        return strings;
    }

    @Override
    public ExpenseSheet getSheetExpense() {
        return expenseSheet;
    }

    @Override
    public ProfitSheet getSheetProfit() {
        return profitSheet;
    }

    @Override
    public DebtSheet getDebtSheet() {
        return debtSheet;
    }

    @Override
    public TransferSheet getSheetTransfer() {
        return transferSheet;
    }

    public ExpenseCategoriesSheet getSheetExpenseCat() {
        return expenseCategoriesSheet;
    }

    public ProfitCategoriesSheet getSheetProfitCat() {
        return profitCategoriesSheet;
    }

    public SmsSheet getSheetSms() {
        return smsSheet;
    }

    public AccountSheet getSheetAccounts() {
        return accountsSheet;
    }
}
