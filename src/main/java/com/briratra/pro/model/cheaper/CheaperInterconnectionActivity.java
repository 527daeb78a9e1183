/*
 * Headless entry point that lets another app record an expense by starting this activity with an
 * intent. onCreate checks the intent's action, and for the add-expense action addExpense opens the
 * data file, picks the account and category saved in State, adds one expense dated now and saves
 * the file. The activity finishes on every path, whether or not anything was written, so it never
 * stays on screen.
 */
package com.briratra.pro.model.cheaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.DataFileAccessManager;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.view.accounts.AccountSelectHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheaperInterconnectionActivity extends Activity {

    /**
     * Only an intent whose action equals this string leads to a write; any other action just
     * finishes the activity.
     */
    static final String AddExpenseAction = "com.briratra.ADD_EXPENSE";

    private static final String ValueKey = "value";
    private static final String DescriptionKey = "description";

    private State state;
    private SettingsService settingsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Both helpers are built after the null-intent check because addExpense reads the saved
        // account, category and accounting period through them.
        state = new State(this);
        settingsService = new SettingsService(this);

        String action = intent.getAction();
        if (action.equals(AddExpenseAction))
            addExpense(intent);
        finish();
    }

    /**
     * The value and description extras are passed on as strings, unchanged. If open() returns
     * null, nothing is written. Failures while looking up, adding or saving are only printed, so
     * the sender gets no signal and the activity still finishes.
     */
    private void addExpense(Intent intent) {
        String value = intent.getStringExtra(ValueKey);
        String description = intent.getStringExtra(DescriptionKey);
        DataFileAccessManager fileAccessManager = new DataFileAccessManager(this);
        DataFile dataFile = fileAccessManager.open();
        if (dataFile != null) {
            try {
                // The saved account is resolved against the accounts in this data file, and the
                // saved category against the expense categories of the current accounting period.
                String account = AccountSelectHelper.getSelectedAccount(dataFile, state.getCheaperAccount());
                List<Category> expenseCategories = dataFile.getExpenseCats(settingsService.getAccountingPeriod());
                CategoryBase cheaperCategory = state.getCheaperSelectedCategory(expenseCategories);
                // The expense is stamped with the current time, and an empty list is passed as the
                // last argument.
                dataFile.addExpense(Calendar.getInstance(),
                        value, cheaperCategory, description, account, new ArrayList<>());
                dataFile.save(this);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XlsxException e) {
                e.printStackTrace();
            } catch (GaldatiaException e) {
                e.printStackTrace();
            }

        }
    }
}
