/*
 * Shared flow for checkers that turn SMS into records. DoCheck runs the subclass's processAllSms,
 * which passes each message to processSms. Each matched message becomes an expense, profit or
 * transfer in the data file, and any balance it carries is kept per account, the newest by
 * timestamp. Then each kept balance goes to the subclass's updateBalance and the file is saved.
 */
package com.briratra.pro.model.sms.check;

import android.content.Context;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.model.sms.TemplateHelper;
import com.briratra.pro.model.utils.NumberPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

abstract class MultipleSmsChecker extends MultipleSmsCheckerBase {

    MultipleSmsChecker(Context context, DataFile dataFile) {
        super(context, dataFile);
    }

    /**
     * Account to the balance from the newest SMS that carried one, whatever the processing order.
     */
    private Map<String, Double> balancesToCorrect = new HashMap<>();
    /**
     * Timestamp of the balance kept in balancesToCorrect for the same account, so that an older
     * SMS handled later does not replace a newer balance.
     */
    private Map<String, Calendar> balanceDates = new HashMap<>();

    @Override
    protected boolean DoCheck(SmsTemplatesProvider smsTemplatesProvider) {
        // Balances are only collected while messages are processed, so this has to run before
        // updateBalances.
        processAllSms(smsTemplatesProvider);
        try {
            // Balance updates and saving share one try block: if updateBalance throws for one
            // account, the remaining accounts and the save are skipped, and DoCheck still returns
            // true.
            updateBalances();
            dataFile.saveAndUpdate(context);
        } catch (IOException | XlsxException | GaldatiaException e) {
            e.printStackTrace();
        }
        return true;
    }

    protected abstract void processAllSms(SmsTemplatesProvider smsTemplatesProvider);

    private void updateBalances() throws GaldatiaException {
        for (String account : balancesToCorrect.keySet()) {
            double balance = balancesToCorrect.get(account);
            if (balance != -1)
                updateBalance(account, balance);
        }
    }

    protected abstract void updateBalance(String account, double balance) throws GaldatiaException;

    /**
     * A null template yields an unsuccessful result with null flow type and sum. A
     * GaldatiaException from addRecord also yields one, though writes made before the exception
     * stay in the file.
     */
    SmsProcessResult processSms(DataSmsTemplate template, Sms sms, SmsTemplatesProvider smsTemplatesProvider) {
        if (template == null)
            return new SmsProcessResult(false, null, null);

        TemplateData templateData = template.getTemplateData(sms.getBody());
        SmsProcessResult smsProcessResult = new SmsProcessResult(false, null, null);
        try {
            smsProcessResult = addRecord(template, templateData, sms.getTimestamp(), smsTemplatesProvider);
        } catch (GaldatiaException e) {
            e.printStackTrace();
        }
        return smsProcessResult;
    }

    private SmsProcessResult addRecord(DataSmsTemplate template, TemplateData templateData, Calendar calendar,
                                       SmsTemplatesProvider smsTemplatesProvider) throws GaldatiaException {
        // The sum is passed on as text formatted by NumberPresenter and is returned in the result
        // for display.
        String sum = NumberPresenter.getString(templateData.getSum());
        CategoryBase category = template.getCategory();
        // Templates without a category fall back to the shared SMS category.
        if (category == null)
            category = TemplateHelper.getSmsCategory();
        // Resolved before any write because AllSmsChecker may add the account to the file here.
        String account = getAccount(dataFile, template, smsTemplatesProvider);
        FlowType flowType = template.getType();
        String description = templateData.getPlace();
        // A flow type other than these three writes no record but still reaches setBalance and
        // returns success.
        if (flowType == FlowType.Expense)
            dataFile.addExpense(calendar, sum, category, description, account, new ArrayList<>());
        else if (flowType == FlowType.Profit)
            dataFile.addProfit(calendar, sum, category, description, account, new ArrayList<>());
        else if (flowType == FlowType.Transfer) {
            // The template's account is the transfer's source and its destination account is the
            // target.
            String dstAccount = template.getDstAccount();
            dataFile.addTransfer(calendar, sum, account, dstAccount, description, new ArrayList<>());
        }

        setBalance(account, templateData.getBalance(), calendar);

        return new SmsProcessResult(true, flowType, sum);
    }

    /**
     * Outcome of one message: isSuccess is true only when addRecord ran to the end, and flowType
     * and sum are null otherwise.
     */
    static class SmsProcessResult {

        SmsProcessResult(boolean isSuccess, FlowType flowType, String sum) {
            this.isSuccess = isSuccess;
            this.flowType = flowType;
            this.sum = sum;
        }

        boolean isSuccess;
        FlowType flowType;
        String sum;
    }

    // -1 means the SMS carried no balance
    private void setBalance(String account, double balance, Calendar date) {
        // For example, balance 500 at 10:00 is kept; a later-handled SMS from 09:00 with balance
        // 450 is ignored because its date is before 10:00. An equal timestamp replaces the value,
        // so the later-handled message wins.
        Calendar newest = balanceDates.get(account);
        if (balance != -1 && (newest == null || !date.before(newest))) {
            balancesToCorrect.put(account, balance);
            balanceDates.put(account, date);
        }
    }

    protected abstract String getAccount(DataFile file, DataSmsTemplate template, SmsTemplatesProvider smsTemplatesProvider) throws GaldatiaException;
}
