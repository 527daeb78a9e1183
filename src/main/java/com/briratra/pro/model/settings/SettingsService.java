/*
 * Adds app settings to DataFileSettings, kept in the same default shared preferences: the
 * password, the accounting period, purchase and subscription flags, stored price strings, the
 * trial end time, and UI choices. isFullVersion combines the ApplicationInfo flags with the stored
 * purchase state and trial time. While ApplicationInfo.isProVersion is true, isFullVersion returns
 * true and the purchase and subscription checks return false.
 */
package com.briratra.pro.model.settings;

import android.content.Context;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;

import java.util.Calendar;

public class SettingsService extends DataFileSettings {
    public final static String AccountingPeriodSetting = "accounting_period";
    public final static String RestoreFromBackupSetting = "restore_from_backup";
    public final static String AutoFillCount = "auto_fill_count";
    public final static String Password = "password";
    private final static String WasSubscribedKey = "was_subscribed";
    private final static String MonthSubscriptionKey = "is_monthly_subscribed";
    private final static String YearSubscriptionKey = "is_yearly_subscribed";
    private final static String ShowExpenseCategoriesBudget = "show_expense_categories_budget";
    private static final String FullVersionKey = "is_full_version";
    public final static String BuyProVersionSetting = "buy_galdatia_pro";
    private static final String FullVersionPriceKey = "full_version_price";
    private static final String YearSubscriptionPriceKey = "yearly_subscription_price";
    private static final String MonthSubscriptionPriceKey = "monthly_subscription_price";
    private static final String TrialExpirationDate = "trial_expiration_date";
    private static final String ShowDateDialogAsCalendar = "show_date_dialog_as_calendar";

    public SettingsService(Context context) {
        super(context);
    }

    public void setPassword(String newPassword) {
        putString(Password, newPassword);
    }

    /**
     * An empty string means no password is set, and PasswordChecker then shows no dialog.
     */
    public String getPassword() {
        return getString(Password, "");
    }

    /**
     * An unset value is read as an empty string and goes to convertToPeriod like any other text.
     */
    public AccountingPeriod getAccountingPeriod() {
        String periodSetting = getString(AccountingPeriodSetting, "");
        return convertToPeriod(periodSetting);
    }

    /**
     * The value is compared, ignoring case, with the entries of R.array.accounting_periods by
     * position: entry 0 gives No, 1 gives Day, 2 gives Week, and anything else, including entry 3,
     * gives Month. An array that does not have exactly four entries throws RuntimeException.
     */
    private AccountingPeriod convertToPeriod(String value) {
        AccountingPeriod period;
        String[] periods = context.getResources().getStringArray(R.array.accounting_periods);
        if (periods.length != 4) {
            throw new RuntimeException("Wrong periods in string-array");
        }
        if (value.equalsIgnoreCase(periods[0])) {
            period = AccountingPeriod.No;
        } else if (value.equalsIgnoreCase(periods[1])) {
            period = AccountingPeriod.Day;
        } else if (value.equalsIgnoreCase(periods[2])) {
            period = AccountingPeriod.Week;
        } else {
            period = AccountingPeriod.Month;
        }
        return period;
    }

    /**
     * The checks run in order and stop at the first true one, so stored state is read only when
     * both ApplicationInfo flags are false.
     */
    public boolean isFullVersion() {
        return ApplicationInfo.isProVersion() ||
                ApplicationInfo.isTestMode() ||
                isBought() ||
                isTrialPeriodActive();
    }

    /**
     * Each allowed call sets the end time to 30 days from that moment, stored in epoch
     * milliseconds.
     */
    public void activateTrial() {
        if (canActivateTrial()) {
            Calendar trialTime = Calendar.getInstance();
            trialTime.add(Calendar.DAY_OF_YEAR, 30);
            putLong(TrialExpirationDate, trialTime.getTimeInMillis());
        }
    }

    public boolean canActivateTrial() {
        return !ApplicationInfo.isProVersion() &&
                !ApplicationInfo.isTestMode() &&
                !isBought();
    }

    /**
     * An unset end time reads as 0, which is in the past, so no trial is active.
     */
    private boolean isTrialPeriodActive() {
        long trialExpirationTime = getLong(TrialExpirationDate, 0);
        return trialExpirationTime > System.currentTimeMillis();
    }

    public boolean isBought() {
        return isFullVersionModeButNotPro() || isSubscribed();
    }

    public boolean isFullVersionModeButNotPro() {
        return !ApplicationInfo.isProVersion() && getBoolean(FullVersionKey, false);
    }

    public void setFullVersionMode() {
        putBoolean(FullVersionKey, true);
    }

    public void setNotFullVersionMode() {
        putBoolean(FullVersionKey, false);
    }

    /**
     * The stored subscription flags count only when this is not the pro version.
     */
    public boolean isSubscribed() {
        return !ApplicationInfo.isProVersion() && (isYearlySubscribed() || isMonthlySubscribed());
    }

    public boolean isYearlySubscribed() {
        return getBoolean(YearSubscriptionKey, false);
    }

    public boolean isMonthlySubscribed() {
        return getBoolean(MonthSubscriptionKey, false);
    }

    /**
     * The was-subscribed flag is also set here, and deleting a subscription does not clear it;
     * only setWasNotSubscribed does.
     */
    public void setYearlySubscription() {
        putBoolean(YearSubscriptionKey, true);
        setWasSubscribed();
    }

    public void deleteYearlySubscription() {
        putBoolean(YearSubscriptionKey, false);
    }

    public void setMonthlySubscription() {
        putBoolean(MonthSubscriptionKey, true);
        setWasSubscribed();
    }

    public void deleteMonthlySubscription() {
        putBoolean(MonthSubscriptionKey, false);
    }

    public boolean wasSubscribed() {
        return getBoolean(WasSubscribedKey, false);
    }

    private void setWasSubscribed() {
        putBoolean(WasSubscribedKey, true);
    }

    public void setWasNotSubscribed() {
        putBoolean(WasSubscribedKey, false);
    }

    /**
     * The price texts are stored exactly as given, and each getter returns an empty string until
     * its price has been set.
     */
    public String getFullVersionPrice() {
        return getString(FullVersionPriceKey, "");
    }

    public void setFullVersionPrice(String priceInfo) {
        putString(FullVersionPriceKey, priceInfo);
    }

    public String getYearlySubscriptionPrice() {
        return getString(YearSubscriptionPriceKey, "");
    }

    public void setYearlySubscriptionPrice(String priceInfo) {
        putString(YearSubscriptionPriceKey, priceInfo);
    }

    public String getMonthlySubscriptionPrice() {
        return getString(MonthSubscriptionPriceKey, "");
    }

    public void setMonthlySubscriptionPrice(String priceInfo) {
        putString(MonthSubscriptionPriceKey, priceInfo);
    }

    public boolean needToShowExpenseCategoriesBudget() {
        return getBoolean(ShowExpenseCategoriesBudget, true);
    }

    public boolean showDateDialogAsCalendar() {
        return getBoolean(ShowDateDialogAsCalendar, false);
    }

    public void setAutoFillCount(int value) {
        putInt(AutoFillCount, value);
    }

    /**
     * If no count has been stored, 3 is returned.
     */
    public int getAutoFillCount() {
        return getInt(AutoFillCount, 3);
    }
}
