/*
 * Declares the complete data-file contract. It joins the account, category and flow operations of
 * three gateway interfaces with reloading and saving, frequency lookups for descriptions and
 * additional fields, SMS template storage, and direct access to individual sheets and records.
 * DataFileSecureOperation implements it by forwarding to a DataFile that may be null.
 */
package com.briratra.pro.model.data;

import android.content.Context;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.gateway.IAccountGateway;
import com.briratra.pro.model.data.gateway.ICategoryGateway;
import com.briratra.pro.model.data.gateway.IFlowGateway;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.internal.XlsxStrings;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.ExpenseSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.ProfitSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtSheet;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.report.ReportSheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IDataFile extends IAccountGateway, ICategoryGateway, IFlowGateway{

    /**
     * Both reload and saveAndUpdate take a Context and may fail with IOException or XlsxException.
     */
    void reload(Context context) throws IOException, XlsxException;

    void saveAndUpdate(Context context) throws IOException, XlsxException;

    FlowSheetWithVarFields getFlowSheet(FlowType flowType);

    /**
     * Maps each description to the number of records that use it.
     */
    Map<String, Integer> getAllDescriptionsWithFrequency(FlowType flowType) throws GaldatiaException;

    /**
     * fieldNum selects which additional field's values are counted for the given flow.
     */
    Map<String, Integer> getFieldDictionaryWithFrequency(Context context, FlowType flow, int fieldNum);

    XlsxStrings getStrings();

    DebtSheet getDebtSheet();

    /**
     * Удаляет шаблон СМС из файла.
     * @param template - шаблон, который нужно удалить
     * */
    void deleteTemplate(DataSmsTemplate template) throws GaldatiaException;

    /**
     * Возвращает список шаблонов СМС, сохранённых в файле.
     */
    ArrayList<DataSmsTemplate> getTemplates() throws GaldatiaException;

    ExpenseSheet getSheetExpense();
    ProfitSheet getSheetProfit();
    TransferSheet getSheetTransfer();
    XlsxSheet getSheetReports();
    /**
     * Looks up a report sheet by name and returns it typed as ReportSheet, unlike the overload
     * without arguments.
     */
    ReportSheet getSheetReports(String reportSheetName);

    List<AdditionalFieldValue> getAdditionalValues(Context context, FlowType flowType, int recordId);
    /**
     * Parsing a record can throw NumberFormatException as well as the two checked exceptions.
     */
    AccountingRecord getRecord(FlowType flowType, int index) throws NumberFormatException, XlsxException, GaldatiaException;
    List<AccountingRecord> getRecords(FlowType flowType) throws GaldatiaException, NumberFormatException, XlsxException;

    void refreshCacheInTheFuture();
    String currentLanguage();
}
