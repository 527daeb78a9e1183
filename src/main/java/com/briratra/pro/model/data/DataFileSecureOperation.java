/*
 * Implements IDataFile by forwarding each call unchanged to a single DataFile, so callers can hold
 * an IDataFile even when no data file is loaded. When the reference is null, no call reaches a
 * file. Mutators then do nothing, and collection queries return a new empty HashMap or ArrayList.
 * addExpense and addProfit return -1, and queries for sheets, strings, records, a renamed category
 * or the language return null. With a file present, its results and checked exceptions pass
 * straight through. The one exception is reload, which prints and swallows a NullPointerException.
 */
package com.briratra.pro.model.data;

import android.content.Context;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.gateway.ICategoryGateway;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.internal.XlsxStrings;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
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
import com.briratra.pro.model.report.ReportSheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Обёртка над DataFile, которая проверяет файл на null перед каждым обращением к нему.
 * */
public class DataFileSecureOperation implements IDataFile{

    /**
     * May be null. Every method checks it before use. It is assigned only in
     * the constructor.
     */
    private DataFile file;

    /**
     * Only the reference is kept, so work done on the same DataFile elsewhere is seen through this
     * wrapper.
     */
    public DataFileSecureOperation(DataFile file) {
        this.file = file;
    }

    @Override
    public void reload(Context context) throws IOException, XlsxException {
        // The try covers the whole forwarded call, so a NullPointerException raised anywhere
        // inside file.reload is caught here. IOException and XlsxException still reach the caller.
        try {
            if (file != null) {
                file.reload(context);
            }
        }
        catch (NullPointerException npe) {
            // After a caught NullPointerException the method returns normally. The caller cannot
            // tell that the reload did not finish.
            npe.printStackTrace();
        }
    }

    @Override
    public void saveAndUpdate(Context context) throws IOException, XlsxException {
        // Unlike reload, nothing is caught here, so any failure while saving reaches the caller.
        if (file != null) file.saveAndUpdate(context);
    }

    @Override
    public FlowSheetWithVarFields getFlowSheet(FlowType flowType) {
        // Callers must handle null, which can mean either no file or whatever the file returns for
        // this flow type.
        return file != null ? file.getFlowSheet(flowType) : null;
    }

    @Override
    public Map<String, Integer> getAllDescriptionsWithFrequency(FlowType flowType) throws GaldatiaException {
        // A fresh map on each call, so a caller that writes into it changes nothing shared.
        return file != null ? file.getAllDescriptionsWithFrequency(flowType) : new HashMap<String, Integer>();
    }

    @Override
    public Map<String, Integer> getFieldDictionaryWithFrequency(Context context, FlowType flow, int fieldNum) {
        return file != null ? file.getFieldDictionaryWithFrequency(context, flow, fieldNum) : new HashMap<String, Integer>();
    }

    @Override
    public List<Category> getExpenseCats(AccountingPeriod period) throws GaldatiaException {
        // An empty list lets callers iterate categories without a null check.
        return file != null ? file.getExpenseCats(period) : new ArrayList<Category>();
    }

    @Override
    public void addExpenseCat(String category, String subcategory) throws GaldatiaException {
        if (file != null) {
            // With no file the category is dropped silently. The caller gets neither an exception
            // nor a return value showing that nothing was added.
            file.addExpenseCat(category, subcategory);
        }
    }

    @Override
    public void changeExpenseCatBudget(double budget, CategoryBase category) {
        if (file != null) {
            file.changeExpenseCatBudget(budget, category);
        }
    }

    @Override
    public void deleteCat(ICategoryGateway.DeleteCategoryType deleteType, CategoryBase category, CategoryType categoryType) {
        if (file != null) {
            file.deleteCat(deleteType, category, categoryType);
        }
    }

    @Override
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        // A null result can mean no file or a null from the file itself, and the caller cannot
        // tell the two apart.
        return file != null ? file.renameCategory(oldCategory, newCategory) : null;
    }

    @Override
    public void deleteAcc(String mode, String name) {
        if (file != null) {
            file.deleteAcc(mode, name);
        }
    }

    @Override
    public void renameAccount(String oldName, String newName) {
        if (file != null) {
            file.renameAccount(oldName, newName);
        }
    }

    @Override
    public void editExpense(int pos, Calendar date, String sum, CategoryBase cat, String description, String account, List<AdditionalFieldValue> additionalValues) throws GaldatiaException {
        if (file != null) {
            file.editExpense(pos, date, sum, cat, description, account, additionalValues);
        }
    }

    @Override
    public int addExpense(Calendar date, String sum, CategoryBase cat, String description, String account, List<AdditionalFieldValue> additionalValues) throws GaldatiaException {
        // -1 marks the missing file, and the file's own result is passed back unchanged. A caller
        // that uses the value as a position must test for -1 first.
        return file != null ? file.addExpense(date, sum, cat, description, account, additionalValues) : -1;
    }

    @Override
    public List<Category> getProfitCats(AccountingPeriod period) throws GaldatiaException {
        return file != null ? file.getProfitCats(period) : new ArrayList<Category>();
    }

    @Override
    public void addProfitCat(String category, String subcategory) throws GaldatiaException {
        if (file != null) {
            file.addProfitCat(category, subcategory);
        }
    }

    @Override
    public void editProfit(int pos, Calendar date, String sum, CategoryBase cat, String description, String account, List<AdditionalFieldValue> additionalValues) throws GaldatiaException {
        if (file != null) {
            file.editProfit(pos, date, sum, cat, description, account, additionalValues);
        }
    }

    @Override
    public int addProfit(Calendar date, String sum, CategoryBase cat, String description, String account, List<AdditionalFieldValue> additionalValues) throws GaldatiaException {
        // Same -1 result as addExpense when there is no file.
        return file != null ? file.addProfit(date, sum, cat, description, account, additionalValues) : -1;
    }

    @Override
    public void editDebt(DebtType debtType, String sum, Calendar date, Calendar paymentDate, String subject, String account, String description, int pos) throws GaldatiaException {
        if (file != null) {
            // editDebt passes account before description, with the position last. The arguments
            // are forwarded in exactly that order.
            file.editDebt(debtType, sum, date, paymentDate, subject, account, description, pos);
        }
    }

    @Override
    public void addDebt(DebtType debtType, String sum, Calendar date, Calendar paymentDate, String subject, String description, String account) throws GaldatiaException {
        if (file != null) {
            // addDebt takes description before account, the reverse of editDebt. Each call keeps
            // the order its own signature declares.
            file.addDebt(debtType, sum, date, paymentDate, subject, description, account);
        }
    }

    @Override
    public void repayDebt(Debt debt, String sumToRepay) throws GaldatiaException {
        if (file != null) {
            // With no file the repayment is dropped and the caller sees no error.
            file.repayDebt(debt, sumToRepay);
        }
    }

    @Override
    public void editTransfer(int pos, Calendar date, String sum, String srcAccount, String dstAccount, String description, List<AdditionalFieldValue> additionalValues) throws GaldatiaException {
        if (file != null) {
            // The additional field values are forwarded as given. No copy or check is made here.
            file.editTransfer(pos, date, sum, srcAccount, dstAccount, description, additionalValues);
        }
    }

    @Override
    public void addTransfer(Calendar date, String sum, String srcAccount, String dstAccount, String description, List<AdditionalFieldValue> additionalValues) throws GaldatiaException {
        if (file != null) {
            file.addTransfer(date, sum, srcAccount, dstAccount, description, additionalValues);
        }
    }

    @Override
    public ArrayList<DataSmsTemplate> getTemplates() throws GaldatiaException {
        // The interface declares ArrayList, so the empty default must be an ArrayList, not just
        // any List.
        return file != null ? file.getTemplates() : new ArrayList<DataSmsTemplate>();
    }

    @Override
    public void deleteTemplate(DataSmsTemplate template) throws GaldatiaException {
        if (file != null) {
            file.deleteTemplate(template);
        }
    }

    @Override
    public void changeInitialBalance(double initialBalance, String accountName) throws GaldatiaException {
        if (file != null) {
            file.changeInitialBalance(initialBalance, accountName);
        }
    }

    @Override
    public void correctBalance(double sum, String account) throws GaldatiaException {
        // The two correctBalance overloads forward to the matching overloads on the file. Neither
        // has a default beyond doing nothing.
        if (file != null) {
            file.correctBalance(sum, account);
        }
    }

    @Override
    public void correctBalance(double sum, String account, String description, CategoryBase category, Calendar date) throws GaldatiaException {
        if (file != null) {
            file.correctBalance(sum, account, description, category, date);
        }
    }

    @Override
    public List<String> getAccountNames() throws GaldatiaException {
        // An empty list when there is no file, so account pickers can show nothing rather than
        // fail.
        return file != null ? file.getAccountNames() : new ArrayList<String>();
    }

    @Override
    public void addAccount(String accountName, double initialBalance) {
        if (file != null) {
            // This signature declares no checked exception, so a caller has no failure to handle
            // from this wrapper.
            file.addAccount(accountName, initialBalance);
        }
    }

    @Override
    public void editAccount(String accountNameNew, double initialBalance, int position) {
        if (file != null) {
            // The position is handed on unchanged. Any range check happens in the file, if at all.
            file.editAccount(accountNameNew, initialBalance, position);
        }
    }

    @Override
    public List<AccountingRecord> getRecords(FlowType flowType) throws GaldatiaException, NumberFormatException, XlsxException {
        // An empty list when there is no file. With a file present, NumberFormatException and
        // XlsxException from parsing still propagate.
        return file != null ? file.getRecords(flowType) : new ArrayList<AccountingRecord>();
    }

    @Override
    public AccountingRecord getRecord(FlowType flowType, int position) throws NumberFormatException, XlsxException, GaldatiaException {
        // Null for a missing file. Callers must check it before reading the record.
        return file != null ? file.getRecord(flowType, position) : null;
    }

    @Override
    public List<AdditionalFieldValue> getAdditionalValues(Context context, FlowType flowType, int position) {
        // An empty list when there is no file, even for a valid flow type and position.
        return file != null ? file.getAdditionalValues(context, flowType, position) : new ArrayList<AdditionalFieldValue>();
    }


    @Override
    public XlsxStrings getStrings() {
        // Null when there is no file. Code that reads strings through this must guard for it.
        return file != null ? file.getStrings() : null;
    }

    @Override
    public XlsxSheet getSheetReports() {
        return file != null ? file.getSheetReports() : null;
    }

    @Override
    public ReportSheet getSheetReports(String fileName) {
        // The overload taking a name returns a ReportSheet. The one without arguments returns a
        // plain XlsxSheet.
        return file != null ? file.getSheetReports(fileName) : null;
    }

    @Override
    public ExpenseSheet getSheetExpense() {
        return file != null ? file.getSheetExpense() : null;
    }

    @Override
    public ProfitSheet getSheetProfit() {
        return file != null ? file.getSheetProfit() : null;
    }

    @Override
    public DebtSheet getDebtSheet() {
        return file != null ? file.getDebtSheet() : null;
    }

    @Override
    public TransferSheet getSheetTransfer() {
        return file != null ? file.getSheetTransfer() : null;
    }

    @Override
    public void refreshCacheInTheFuture() {
        if (file != null) {
            // With no file this call does nothing.
            file.refreshCacheInTheFuture();
        }
    }

    @Override
    public String currentLanguage() {
        // Null when there is no file, not a default language.
        return file != null ? file.currentLanguage() : null;
    }
}
