/*
 * Reads every SMS on the device, matches each to a template and records it against an account
 * built from the template's sender name, adding that account with a zero balance when the data
 * file lacks it. Through getAccount, each sender's templates are rewritten once to point at that
 * account before its first record is written. After all messages, the base class calls
 * updateBalance for each account with its newest SMS balance. Gaps of 1 or more reset the file's
 * initial balance and are mirrored in createdAccounts, which callers read through
 * getCreatedAccounts.
 */
package com.briratra.pro.model.sms.check;

import android.content.Context;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.sheet.account.Account;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.model.sms.SmsProvider;

import java.util.ArrayList;
import java.util.List;

public class AllSmsChecker extends MultipleSmsChecker {

    /**
     * Senders whose templates were already pointed at the generated account, so
     * updateTemplatesAccount edits the file for each sender at most once per checker instance.
     */
    private List<String> updatedTemplateSenders = new ArrayList<>();
    /**
     * Accounts added or rebalanced during this run, each with the latest balance set here;
     * getCreatedAccounts returns this same list.
     */
    private List<Account> createdAccounts = new ArrayList<>();

    public AllSmsChecker(Context context, DataFile dataFile) {
        super(context, dataFile);
    }

    @Override
    protected void processAllSms(SmsTemplatesProvider smsTemplatesProvider) {
        SmsProvider smsProvider = new SmsProvider();
        smsProvider.open(context, true);
        if (!smsProvider.hasSms()) {
            // The provider is closed on the empty path as well as after the loop.
            smsProvider.close();
            return;
        }
        // A do-while handles the message that is current after the hasSms check before advancing,
        // so the first message is not skipped; unmatched messages get a null template and
        // processSms records nothing for them.
        do {
            Sms sms = smsProvider.getSms();
            DataSmsTemplate template = smsTemplatesProvider.findTemplate(sms);
            processSms(template, sms, smsTemplatesProvider);
        } while (smsProvider.moveToNext());
        smsProvider.close();
    }

    @Override
    protected void updateBalance(String account, double smsBalance) throws GaldatiaException {
        double accountBalance = dataFile.getAccountBal(account, true).doubleValue();
        double difference = smsBalance - accountBalance;
        // Differences under 1 are ignored. For example, an SMS difference of 100.40 against 100.00 in
        // the file gives 0.40, so nothing changes.
        if (Math.abs(difference) < 1)
            return;

        // The file's initial balance is changed first, then the same value is recorded in
        // createdAccounts.
        dataFile.changeInitialBalance(smsBalance, account);
        updateBalanceForAccount(account, smsBalance);
    }

    /**
     * Matches names case-insensitively and replaces the entry in place, so an account added
     * earlier at 0 ends up holding the SMS balance; an existing account not created in this run is
     * appended instead.
     */
    private void updateBalanceForAccount(String account, double smsBalance) {
        for (int i = 0; i < createdAccounts.size(); ++i) {
            if (createdAccounts.get(i).getName().equalsIgnoreCase(account)) {
                createdAccounts.set(i, new Account(account, smsBalance));
                return;
            }
        }
        createdAccounts.add(new Account(account, smsBalance));
    }

    @Override
    protected String getAccount(DataFile file, DataSmsTemplate template, SmsTemplatesProvider smsTemplatesProvider) throws GaldatiaException {
        // For example, sender "BANK" gives the account_card string, a space, then "BANK";
        // existence is checked case-insensitively, so no second account differing only in case is
        // added.
        String account = generateSenderAccount(template.getSender());
        if (!isAccountExist(file, account)) {
            addAccount(file, account);
        }
        updateTemplatesAccount(template.getSender(), file, smsTemplatesProvider);
        return account;
    }

    private boolean isAccountExist(DataFile file, String account) throws GaldatiaException {
        List<String> accounts = file.getAccountNames();
        for (String a : accounts) {
            if (account.equalsIgnoreCase(a))
                return true;
        }
        return false;
    }

    /**
     * The new account starts at 0 both in the list and in the file; updateBalance later corrects
     * it if an SMS carried a balance.
     */
    private void addAccount(DataFile file, String account) throws GaldatiaException {
        createdAccounts.add(new Account(account, 0));
        file.addAccount(account, 0);
    }

    private void updateTemplatesAccount(String sender, DataFile file, SmsTemplatesProvider templatesProvider) throws GaldatiaException {
        if (updatedTemplateSenders.contains(sender))
            return;

        // All of this sender's templates are updated, not only the one that matched, so later
        // messages from the sender resolve to the same account.
        List<DataSmsTemplate> templatesToUpdate = templatesProvider.getTemplatesBySender(sender);
        String account = generateSenderAccount(sender);
        for (DataSmsTemplate templateToUpdate : templatesToUpdate) {
            templateToUpdate.setAccount(account);
            file.editTemplate(templateToUpdate);
        }

        updatedTemplateSenders.add(sender);
    }

    private String generateSenderAccount(String sender) {
        return context.getString(R.string.account_card) + " " + sender;
    }

    public List<Account> getCreatedAccounts() {
        return createdAccounts;
    }
}
