/*
 * Keeps the last values typed on the expense, profit, transfer and debt entry screens, the history
 * and cheaper filters, and one-time flags such as first run and the rating prompt, all in one
 * SharedPreferences store. Dates are stored as epoch milliseconds and come back as new Calendar
 * objects. Categories are stored as CategorySerializer strings and matched against a list the
 * caller passes in, and enums are stored by constant name. Reads go through the prefs field,
 * fetched once in the constructor, while writes go through the put methods and editor of
 * SettingsBase.
 */
package com.briratra.pro.model.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategorySerializer;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.pro.model.history.PeriodType;

import java.util.Calendar;
import java.util.List;

public class State extends SettingsBase {

    private static final String ProfitSelectedCategory = "profit_selected_cat";
    private static final String ProfitAccount = "profit_account";
    private static final String ProfitDate = "profit_date";
    private static final String ProfitSum = "profit_summ";
    private static final String ProfitDescription = "profit_descr";
    private static final String ExpenseSelectedCategory = "expense_selected_cat";
    private static final String ExpenseAccount = "expense_account";
    private static final String ExpenseDate = "expense_date";
    private static final String ExpenseSum = "expense_summ";
    private static final String ExpenseDescription = "expense_descr";
    private static final String TransferSrcAccount = "transfer_src_account";
    private static final String TransferDstAccount = "transfer_dst_account";
    private static final String TransferDate = "transfer_date";
    private static final String TransferSum = "transfer_summ";
    private static final String TransferDescription = "transfer_descr";
    private static final String DebtAccount = "debt_account";
    private static final String DebtDate = "debt_date";
    private static final String DebtPaymentDate = "debt_payment_date";
    private static final String DebtSum = "debt_sum";
    private static final String DebtDescription = "debt_descr";
    private static final String DebtSubject = "debt_subject";
    private static final String DebtTypeKey = "debt_type";

    private static final String HistorySelectedCategory = "history_selected_cat";
    private static final String HistoryAccount = "history_account";
    private static final String HistoryPeriod = "history_period";
    private static final String HistoryCustomPeriodBegin = "history_custom_period_begin";
    private static final String HistoryPeriodBegin = "history_period_begin";
    private static final String HistoryPeriodEnd = "history_period_end";

    private static final String CheaperSelectedCategory = "cheaper_selected_cat";
    private static final String CheaperAccount = "cheaper_account";

    private static final String WasRun = "runned";
    private static final String WhatsNew = "WhatsNew151";
    private static final String CheaperWasRun = "cheaper_was_run";
    private static final String NeedToShowFirstRunDialogs = "need_to_show_first_run_dialog";
    private static final String CheckRate = "checkRate";
    private static final String SmsWasRun = "SMSrunned";
    private static final String SmsStart = "sms_start";

    /**
     * May be null; every method that reads it directly checks first and falls back: getDate
     * returns null, checkAndSetEvent, wasEvent and needRate return false.
     */
    private SharedPreferences prefs = null;

    public State(Context context) {
        super(context);

        // Runs after super(context), so the override below, which returns the private preferences,
        // supplies the store.
        prefs = getPreferences();
    }

    /**
     * Removes only the sum and description, so the account, date and category carry over to the
     * next entry; if no editor is available nothing is removed.
     */
    public void clearExpense() {
        final SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;
        editor.remove(ExpenseSum);
        editor.remove(ExpenseDescription);
        editor.commit();
    }

    public void clearProfit() {
        final SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;
        editor.remove(ProfitSum);
        editor.remove(ProfitDescription);
        editor.commit();
    }

    public void clearTransfer() {
        final SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;
        editor.remove(TransferSum);
        editor.remove(TransferDescription);
        editor.commit();
    }

    /**
     * Also drops the debt subject, but keeps the debt type, account and both dates.
     */
    public void clearDebt() {
        final SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;
        editor.remove(DebtSum);
        editor.remove(DebtDescription);
        editor.remove(DebtSubject);
        editor.commit();
    }

    /**
     * One Calendar is shared by all six setters; this is safe because setDate stores only its
     * millisecond value. The debt payment date and custom history begin are left untouched.
     */
    public void resetPagesDates() {
        final Calendar current = Calendar.getInstance();
        setHistoryPeriodBegin(current);
        setHistoryPeriodEnd(current);
        setExpenseDate(current);
        setProfitDate(current);
        setTransferDate(current);
        setDebtDate(current);
    }

    public Calendar getExpenseDate() {
        return getDate(ExpenseDate);
    }

    public void setExpenseDate(Calendar date) {
        setDate(ExpenseDate, date);
    }

    public float getExpenseSum() {
        return getFloat(ExpenseSum, 0);
    }

    public void setExpenseSum(float summ) {
        putFloat(ExpenseSum, summ);
    }

    public CategoryBase getExpenseSelectedCategory(List<Category> categories) {
        return getCategory(ExpenseSelectedCategory, categories);
    }

    public void setExpenseSelectedCategory(CategoryBase category) {
        setCategory(ExpenseSelectedCategory, category);
    }

    public int getExpenseAccount() {
        return getInt(ExpenseAccount, 0);
    }

    public void setExpenseAccount(int id) {
        putInt(ExpenseAccount, id);
    }

    public String getExpenseDescription() {
        return getString(ExpenseDescription, "");
    }

    public void setExpenseDescription(String descr) {
        putString(ExpenseDescription, descr);
    }

    public CategoryBase getProfitSelectedCategory(List<Category> categories) {
        return getCategory(ProfitSelectedCategory, categories);
    }

    public void setProfitSelectedCategory(CategoryBase category) {
        setCategory(ProfitSelectedCategory, category);
    }

    public int getProfitAccount() {
        return getInt(ProfitAccount, 0);
    }

    public void setProfitAccount(int id) {
        putInt(ProfitAccount, id);
    }

    public Calendar getProfitDate() {
        return getDate(ProfitDate);
    }

    public void setProfitDate(Calendar date) {
        setDate(ProfitDate, date);
    }

    public float getProfitSum() {
        return getFloat(ProfitSum, 0);
    }

    public void setProfitSum(float summ) {
        putFloat(ProfitSum, summ);
    }

    public String getProfitDescription() {
        return getString(ProfitDescription, "");
    }

    public void setProfitDescription(String descr) {
        putString(ProfitDescription, descr);
    }

    public int getDebtAccount() {
        return getInt(DebtAccount, 0);
    }

    public void setDebtAccount(int id) {
        putInt(DebtAccount, id);
    }

    public Calendar getDebtDate() {
        return getDate(DebtDate);
    }

    public void setDebtDate(Calendar date) {
        setDate(DebtDate, date);
    }

    public Calendar getDebtPaymentDate() {
        return getDate(DebtPaymentDate);
    }

    public void setDebtPaymentDate(Calendar date) {
        setDate(DebtPaymentDate, date);
    }

    public float getDebtSum() {
        return getFloat(DebtSum, 0);
    }

    public void setDebtSum(float summ) {
        putFloat(DebtSum, summ);
    }

    public String getDebtDescription() {
        return getString(DebtDescription, "");
    }

    public void setDebtDescription(String descr) {
        putString(DebtDescription, descr);
    }
    public String getDebtSubject(){ return getString(DebtSubject,""); }

    public void setDebtSubject(String debtSubject) { putString(DebtSubject,debtSubject); }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a DebtType constant name;
     * a missing key yields IBorrowed.
     */
    public DebtType getDebtType() {
        return DebtType.valueOf(getString(DebtTypeKey,
                DebtType.IBorrowed.name()));
    }

    public void setDebtType(DebtType debtType) {
        putString(DebtTypeKey,debtType.name());
    }

    public CategoryBase getHistorySelectedCategory(List<Category> categories) {
        return getCategory(HistorySelectedCategory, categories);
    }

    public void setHistorySelectedCategory(CategoryBase category) {
        setCategory(HistorySelectedCategory, category);
    }

    /**
     * Defaults to -1, unlike the other account getters, which default to 0.
     */
    public int getHistoryAccount() {
        return getInt(HistoryAccount, -1);
    }

    public void setHistoryAccount(int id) {
        putInt(HistoryAccount, id);
    }

    public PeriodType getHistoryPeriod() {
        // A missing key yields Day; stored text that names no PeriodType constant makes valueOf
        // throw.
        return PeriodType.valueOf(getString(HistoryPeriod,
                PeriodType.Day.name()));
    }

    public void setHistoryPeriod(PeriodType period) {
        putString(HistoryPeriod, period.name());
    }

    public Calendar getHistoryCustomPeriodBegin() {
        return getDate(HistoryCustomPeriodBegin);
    }

    public void setHistoryCustomPeriodBegin(Calendar date) {
        setDate(HistoryCustomPeriodBegin, date);
    }

    public Calendar getHistoryPeriodBegin() {
        return getDate(HistoryPeriodBegin);
    }

    public void setHistoryPeriodBegin(Calendar date) {
        setDate(HistoryPeriodBegin, date);
    }

    public Calendar getHistoryPeriodEnd() {
        return getDate(HistoryPeriodEnd);
    }

    public void setHistoryPeriodEnd(Calendar date) {
        setDate(HistoryPeriodEnd, date);
    }

    public Calendar getTransferDate() {
        return getDate(TransferDate);
    }

    public void setTransferDate(Calendar date) {
        setDate(TransferDate, date);
    }

    public float getTransferSum() {
        return getFloat(TransferSum, 0);
    }

    public void setTransferSum(float summ) {
        putFloat(TransferSum, summ);
    }

    public int getTransferSrcAccount() {
        return getInt(TransferSrcAccount, 0);
    }

    public void setTransferSrcAccount(int id) {
        putInt(TransferSrcAccount, id);
    }

    public int getTransferDstAccount() {
        return getInt(TransferDstAccount, 0);
    }

    public void setTransferDstAccount(int id) {
        putInt(TransferDstAccount, id);
    }

    public String getTransferDescription() {
        return getString(TransferDescription, "");
    }

    public void setTransferDescription(String descr) {
        putString(TransferDescription, descr);
    }

    public CategoryBase getCheaperSelectedCategory(List<Category> categories) {
        return getCategory(CheaperSelectedCategory, categories);
    }

    public void setCheaperSelectedCategory(CategoryBase category) {
        setCategory(CheaperSelectedCategory, category);
    }

    public int getCheaperAccount() {
        return getInt(CheaperAccount, 0);
    }

    public void setCheaperAccount(int id) {
        putInt(CheaperAccount, id);
    }

    /**
     * True only on the first call for the key, because checkAndSetEvent records the flag as it
     * reports it.
     */
    public boolean isCheaperFirstRun() {
        return checkAndSetEvent(CheaperWasRun);
    }

    public boolean getSmsStart() {
        return getBoolean(SmsStart, false);
    }

    public void setSmsStart(boolean state) {
        putBoolean(SmsStart, state);
    }

    /**
     * Side effect: marks WhatsNew as seen before checking, so a later isFirstWhatsNew returns
     * false. It does not mark the first run itself; setFirstRunIsOver must be called for that, so
     * isFirstRun stays true until then.
     */
    public boolean isFirstRun() {
        setEventIsOver(WhatsNew);
        return !wasEvent(WasRun);
    }

    public void setFirstRunIsOver() {
        setEventIsOver(WasRun);
    }

    /**
     * Writes false only while the flag still reads true, which avoids a needless write on later
     * calls.
     */
    public void noNeedToShowFirstRunDialogs(){
        if(needToShowFirstRunDialogs()){
            putBoolean(NeedToShowFirstRunDialogs,false);
        }
    }

    public boolean needToShowFirstRunDialogs(){
        return getBoolean(NeedToShowFirstRunDialogs,true);
    }

    public boolean isFirstWhatsNew() {
        return checkAndSetEvent(WhatsNew);
    }

    public boolean isSMSFirstRun() {
        return checkAndSetEvent(SmsWasRun);
    }

    public void setCheckRate(boolean flag){
        putBoolean(CheckRate,flag);
    }

    /**
     * A null category is ignored and the previously stored value is kept. A NullPointerException
     * from the serializer is only printed, which also leaves the old value in place.
     */
    private void setCategory(String CategoryKey, CategoryBase category) {
        if (category != null) {
            try {
                putString(CategoryKey, new CategorySerializer().serialize(category));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private CategoryBase getCategory(String categoryKey, List<Category> allCategories) {
        // A key that was never set gives an empty string, which is passed to deSerialize as is.
        String categoryName = getString(categoryKey, "");
        return new CategorySerializer().deSerialize(categoryName, allCategories);
    }

    private void setDate(String key, Calendar date) {
        // A null date throws NullPointerException here.
        putLong(key, date.getTimeInMillis());
    }

    /**
     * Returns a fresh Calendar each time, so callers may change it without touching the stored
     * value.
     */
    private Calendar getDate(String dateKey) {
        final Calendar date;
        if (prefs == null)
            date = null;
        else {
            long time = prefs.getLong(dateKey, -1);
            date = Calendar.getInstance();
            // -1 marks a missing key, and then the current time is kept. A stored time of exactly
            // -1 ms is treated the same way.
            if (time != -1) {
                date.setTimeInMillis(time);
            }
        }

        return date;
    }

    /**
     * Reports whether the flag was still unset and sets it in the same call. The first call for a
     * key returns true and later calls return false; with no prefs it returns false and writes
     * nothing.
     */
    private boolean checkAndSetEvent(String key) {
        boolean wasSet = false;
        if (prefs != null) {
            boolean isFirstRun = prefs.getBoolean(key, false) == false;
            if (isFirstRun) {
                setEventIsOver(key);
                wasSet = true;
            }
        }
        return wasSet;
    }

    private boolean wasEvent(String key) {
        return prefs != null ? prefs.getBoolean(key, false) : false;
    }

    private void setEventIsOver(String key) {
        putBoolean(key, true);
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getPrivatePreferences();
    }

    /**
     * Counts at most one start per calendar day and answers true on the 2nd, 7th, 12th and later
     * starts spaced five apart. It stops once the count reaches 1000 or the CheckRate flag has
     * been set to false.
     */
    public boolean needRate(){
        boolean result = true;

        final SharedPreferences.Editor editor = getEditor();
        // Both the editor for writing and prefs for reading are needed; without either the prompt
        // is suppressed.
        if (editor == null || prefs == null)
            result = false;
        else {
            boolean checkRate = prefs.getBoolean(CheckRate, true);
            if (!checkRate)
                result = false;
            else {
                int numberOfStart = prefs.getInt("startCount", 0);
                if (numberOfStart >= 1000)
                    result = false;
                else {
                    final long savedDate = prefs.getLong("savedDate", 0);
                    final Calendar now = Calendar.getInstance();
                    // day number in spreadsheet serial-date form (days since 1899-12-30)
                    final long date = (now.getTimeInMillis() + now.getTimeZone().getRawOffset()) / (1000 * 60 * 60 * 24) + 25569;

                    // Only the first call on a new day counts; a repeat call the same day returns
                    // false and writes nothing.
                    if (savedDate != date) {
                        numberOfStart++;

                        editor.putInt("startCount", numberOfStart);
                        editor.putLong("savedDate", date);
                        editor.commit();

                        // With a stored count of 1, a new day gives 2 and (2-2)%5 = 0, so the
                        // result is true; the next day gives 3 and 1, so false. On the very first
                        // day the count is 1, and Java's (1-2)%5 is -1, so the answer is false.
                        if ((numberOfStart - 2) % 5 != 0)
                            result = false;
                    } else
                        result = false;
                }
            }
        }

        return result;
    }
}
