/*
 * Carries a matched SMS into the main screen and turns it into pre-filled form state. openSmsPage
 * packs the template, sum, place, account names and serialized category into an intent that starts
 * ActivityRoot in a fresh task. needToHandle detects such extras, and handleSms writes the values
 * into the expense, profit or transfer part of State and records which tab to show. The key
 * constants tie the writing and reading sides together.
 */
package com.briratra.pro.view.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategorySerializer;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.view.accounts.AccountsAdapter;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.util.Calendar;

public class SmsHandleHelper {
    /**
     * Extra keys shared by openSmsPage and handleSms. Renaming one on only one side makes
     * handleSms read nulls or defaults.
     */
    private static final String Template = "temp";
    private static final String Account = "account";
    private static final String DstAccount = "dstAccount";
    private static final String SmsKey = "sms";
    private static final String Sum = "sum";
    private static final String Place = "place";
    private static final String Category = "selected_category";
    /**
     * Holds the tab chosen by the last handleSms call. It is 0 until then, and stays unchanged
     * when the template type is none of the three handled ones or when account names cannot be
     * read.
     */
    private int tabToSelect = 0;
    private CategorySerializer serializer;

    public SmsHandleHelper() {
        serializer = new CategorySerializer();
    }

    public void openSmsPage(Context context, DataSmsTemplate template, TemplateData templateData, String account, String dstAccount, CategoryBase selectedCategory) {
        Intent startIntent = new Intent(context, ActivityRoot.class);
        // NEW_TASK combined with CLEAR_TASK clears the existing task and starts ActivityRoot at
        // its root. NEW_TASK also allows starting it from a Context that is not an activity.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startIntent.putExtra(SmsKey, true);
        startIntent.putExtra(Template, template);
        startIntent.putExtra(Sum, templateData.getSum());
        startIntent.putExtra(Place, templateData.getPlace());

        startIntent.putExtra(Account, account);
        startIntent.putExtra(DstAccount, dstAccount);

        // The category travels as a string made by CategorySerializer and is turned back into an
        // object by getCategory.
        startIntent.putExtra(Category, serializer.serialize(selectedCategory));

        context.startActivity(startIntent);
    }

    public static boolean needToHandle(Bundle bundle) {
        // A missing bundle, or a bundle without the flag, counts as no SMS to handle, since
        // getBoolean defaults to false.
        return bundle != null && bundle.getBoolean(SmsKey);
    }

    public void handleSms(Bundle bundle, DataFile dataFile, State state) {
        DataSmsTemplate smsTemplate = bundle.getParcelable(Template);
        // A missing sum reads as 0.
        Float sum = new Float(bundle.getDouble(Sum, 0));
        String place = bundle.getString(Place);
        String account = bundle.getString(Account);
        String dstAccount = bundle.getString(DstAccount);
        CategoryBase category = getCategory(bundle);
        int accountPos = -1;
        int dstAccountPos = -1;

        AccountsAdapter accountsAdapter;
        try {
            // If account names cannot be read, the error is printed and State is left untouched.
            accountsAdapter = new AccountsAdapter(dataFile.getAccountNames());
        } catch (GaldatiaException e) {
            e.printStackTrace();
            return;
        }


        // Names match case-insensitively. If several names match, the last one wins, and a name
        // with no match leaves its position at -1. For example, account "cash" against the names
        // ["Card", "Cash"] gives accountPos 1.
        for (int i = 0; i < accountsAdapter.getCount(); i++) {
            if (accountsAdapter.getItem(i).equalsIgnoreCase(account)) {
                accountPos = i;
            }
            if (accountsAdapter.getItem(i).equalsIgnoreCase(dstAccount)) {
                dstAccountPos = i;
            }
        }

        if (smsTemplate.getType() == FlowType.Expense) {
            // Each branch stamps the current time as the date and selects the matching tab.
            // Transfers get source and destination positions but no category.
            state.setExpenseDate(Calendar.getInstance());
            state.setExpenseSum(sum);
            state.setExpenseDescription(place);
            state.setExpenseAccount(accountPos);
            state.setExpenseSelectedCategory(category);
            tabToSelect = GaldatiaPagesAdapter.ExpenseTab;
        } else if (smsTemplate.getType() == FlowType.Profit) {
            state.setProfitDate(Calendar.getInstance());
            state.setProfitSum(sum);
            state.setProfitDescription(place);
            state.setProfitAccount(accountPos);
            state.setProfitSelectedCategory(category);
            tabToSelect = GaldatiaPagesAdapter.ProfitTab;
        } else if (smsTemplate.getType() == FlowType.Transfer) {
            state.setTransferDate(Calendar.getInstance());
            state.setTransferSum(sum);
            state.setTransferDescription(place);
            state.setTransferSrcAccount(accountPos);
            state.setTransferDstAccount(dstAccountPos);
            tabToSelect = GaldatiaPagesAdapter.TransferTab;
        }
    }

    public int getTabToSelect() {
        return tabToSelect;
    }

    private CategoryBase getCategory(Bundle bundle) {
        // Reverses the serialize call made in openSmsPage.
        String serialized = bundle.getString(Category);
        return serializer.deSerialize(serialized);
    }
}
