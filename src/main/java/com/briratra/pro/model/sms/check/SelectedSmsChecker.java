/*
 * Records a caller-chosen set of SMS, grouped under integer keys with each message under its own
 * key, using the account named in each matched template. It returns, for every group, the keys of
 * the messages recorded. A toast is shown for each of the last three messages handled, and
 * collected balances go to SmsUserBalanceVerifier instead of being written directly.
 */
package com.briratra.pro.model.sms.check;

import android.content.Context;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.model.sms.SmsUserBalanceVerifier;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SelectedSmsChecker extends MultipleSmsChecker {
    private SmsUserBalanceVerifier balanceVerifier = new SmsUserBalanceVerifier();
    /**
     * Set once when the checker is built and passed to every verifyUserBalance call.
     */
    private Calendar date = Calendar.getInstance();

    private Map<Integer, HashMap<Integer, Sms>> selectedSms;
    private Map<Integer, HashSet<Integer>> handledSms;

    public SelectedSmsChecker(Context context, DataFile dataFile) {
        super(context, dataFile);
    }

    /**
     * The input and result maps live in fields only while the inherited Check runs, since
     * processAllSms reads them through DoCheck. Each group gets an entry, possibly an empty set;
     * if templates fail to load, an empty map is returned.
     */
    public Map<Integer, HashSet<Integer>> Check(Map<Integer, HashMap<Integer, Sms>> selectedSms) {
        this.selectedSms = selectedSms;
        handledSms = new HashMap<>();
        Check();
        this.selectedSms = null;
        Map<Integer, HashSet<Integer>> result = handledSms;
        handledSms = null;
        return result;
    }

    @Override
    protected String getAccount(DataFile file, DataSmsTemplate template, SmsTemplatesProvider smsTemplatesProvider) throws GaldatiaException {
        // Uses the template's own account as is; no account is created here.
        return template.getAccount();
    }

    @Override
    protected void processAllSms(SmsTemplatesProvider smsTemplatesProvider) {
        // Covers a direct call to the inherited Check without a selection.
        if (selectedSms == null)
            return;
        int notifyStartIndex = getNotificationStartIndex(selectedSms);
        // The counter runs across all groups in map iteration order, which decides which three
        // messages are announced.
        int i = 0;
        for (Map.Entry<Integer, HashMap<Integer, Sms>> sendersSms : selectedSms.entrySet()) {
            HashSet<Integer> handled = new HashSet<>();
            for (Map.Entry<Integer, Sms> sms : sendersSms.getValue().entrySet()) {
                SmsProcessResult processResult = processSms(smsTemplatesProvider.findTemplate(sms.getValue()), sms.getValue(), smsTemplatesProvider);
                if (processResult.isSuccess)
                    handled.add(sms.getKey());
                if (i >= notifyStartIndex)
                    notifyAboutEvent(processResult);
                ++i;
            }
            handledSms.put(sendersSms.getKey(), handled);
        }
    }

    @Override
    protected void updateBalance(String account, double balance) throws GaldatiaException {
        balanceVerifier.verifyUserBalance(balance, account, dataFile, date);
    }

    /**
     * Any unsuccessful result, whether from no matching template or from a failed record, shows
     * the template-not-found message.
     */
    private void notifyAboutEvent(SmsProcessResult processResult) {
        if (!processResult.isSuccess)
            Toast.makeText(context, R.string.sms_template_not_found, Toast.LENGTH_SHORT).show();
        else {
            // The text is the localized flow label, a space and the sum, for example the expense
            // label followed by " 120.50"; an unlisted flow type leaves the label empty.
            String message = "";
            switch (processResult.flowType) {
                case Expense:
                    message += context.getString(R.string.sms_handled_expense);
                    break;
                case Profit:
                    message += context.getString(R.string.sms_handled_profit);
                    break;
                case Transfer:
                    message += context.getString(R.string.sms_handled_transfer);
                    break;
            }
            message += " " + processResult.sum;
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For example, 5 messages give start index 2, so positions 2, 3 and 4 show toasts; 2 messages
     * give 0, so both do.
     */
    private int getNotificationStartIndex(Map<Integer, HashMap<Integer, Sms>> sms) {
        final int toNotifyCount = 3;
        int smsCount = getSmsCount(sms);
        return Math.max(smsCount - toNotifyCount, 0);
    }

    private int getSmsCount(Map<Integer, HashMap<Integer, Sms>> sms) {
        int count = 0;
        for (Map.Entry<Integer, HashMap<Integer, Sms>> sendersSms : sms.entrySet())
            count += sendersSms.getValue().size();
        return count;
    }
}
