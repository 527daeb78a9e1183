/*
 * Builds the settings screen from the preference XML, then wires click listeners that open dialogs
 * (password, auto-fill count, widget info, macros info, backup restore) or the store page. It also
 * hides entries that don't apply to the current licence and subscription state. Purchases go
 * through a BillingService that is created only when the device supports billing, and cloud
 * revision calls are forwarded to a CloudGatewayBridge. Every listener reads or writes the
 * StyledSettings instance, which onCreate creates before anything else.
 */
package com.briratra.pro.view.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.widget.EditText;

import com.galdatia.pro.R;
import com.briratra.pro.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.pro.model.data.backup.BackupDialogFactory;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.model.utils.UrlVisitor;
import com.briratra.pro.view.billing.BillingService;
import com.briratra.pro.view.billing.BuyDialog;
import com.briratra.pro.view.billing.IBuyingSubject;
import com.briratra.pro.view.cloud.CloudGatewayBridge;
import com.briratra.pro.view.cloud.ICloudRevisionsActivity;
import com.briratra.pro.view.main.MacrosInfoDialogBuilder;
import com.briratra.pro.model.settings.SettingsService;

import java.util.Date;

/**
 * Suppresses warnings from the deprecated PreferenceActivity calls, such as
 * addPreferencesFromResource and findPreference.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements IBuyingSubject, ICloudRevisionsActivity {
    /**
     * These keys must match keys in the settings XML. The init methods use the result of
     * findPreference without a null check.
     */
    private static final String CancelSubscription = "cancel_subscription";
    private static final String FullVersionCategory = "full_version_category";
    private static final String ShowWidgetInfo = "show_widget_info";
    private static final String ShowMacrosInfo = "show_macros_info";
    private StyledSettings settingsService;
    /**
     * The restore dialog opens only in the full version; otherwise the click is only logged.
     */
    private final Preference.OnPreferenceClickListener restoreFromBackupPrefListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            FileLogger.logMessage("RestoreFromBackup. checking is full version");
            if (!settingsService.isFullVersion()) {
                FileLogger.logMessage("Version is not full");
            } else {
                FileLogger.logMessage("Version is full, creating dialog");
                BackupDialogFactory dialogFactory =
                        new BackupDialogFactory(SettingsActivity.this, SettingsActivity.this);
                dialogFactory.showRestoreFromBackupDialogInSettings();
            }
            // Returning false leaves the click unconsumed, so the default preference handling
            // still runs.
            return false;
        }
    };
    private final Preference.OnPreferenceClickListener cancelSubscriptionPrefListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            UrlVisitor visitor = new UrlVisitor();
            visitor.gotToPlayMarket(SettingsActivity.this);
            return false;
        }
    };
    /**
     * A single listener instance serves every click; each click builds a new dialog.
     */
    private final Preference.OnPreferenceClickListener passwordPrefListener = new PasswordPrefListener();
    private final Preference.OnPreferenceClickListener showWidgetInfoPrefListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
            // A null listener makes OK simply dismiss the dialog.
            dialogBuilder.setPositiveButton(android.R.string.ok, null);
            dialogBuilder.setMessage(R.string.settings_widget_info);
            dialogBuilder.create().show();
            return false;
        }
    };
    private final Preference.OnPreferenceClickListener showMacrosInfoPrefListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            MacrosInfoDialogBuilder.createMacrosInfoDialog(SettingsActivity.this,null).show();
            return false;
        }
    };
    private final Preference.OnPreferenceClickListener autoFillCountPrefListener = new AutoFillCountPrefListener();
    private BillingService billingService;
    private CloudGatewayBridge cloudGatewayBridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The settings object is created first because the theme and all the listeners depend on
        // it. The theme is set before super.onCreate so the window is built with it.
        settingsService = new StyledSettings(this);
        settingsService.setTheme(this);
        super.onCreate(savedInstanceState);
        BackupDialogFactory.onDialogWasDestroyed();
        // This must run before any findPreference call, since the lookups below need the inflated
        // preferences.
        addPreferencesFromResource(R.xml.settings);
        // billingService is set up before the buy entry is wired; its click path reads
        // billingService through isBillingSupported.
        billingInit();
        cloudGatewayBridge = new CloudGatewayBridge(this);
        initWidgetPreference();
        initMacrosPreference();
        Preference p = findPreference(SettingsService.Password);
        p.setOnPreferenceClickListener(passwordPrefListener);
        Preference restoreFromBackup = findPreference(SettingsService.RestoreFromBackupSetting);
        restoreFromBackup.setOnPreferenceClickListener(restoreFromBackupPrefListener);
        initBuyProVersionSetting();
        initAccountingPeriod();
        initCancelSubscriptionSetting();
        initAutoFillCountSetting();
    }

    private void initAutoFillCountSetting() {
        Preference autoFillCount = findPreference(SettingsService.AutoFillCount);
        // The current count is appended in parentheses, so a count of 5 gives "<title> (5)". The
        // dialog's OK handler rebuilds the same title after saving.
        autoFillCount.setTitle(getString(R.string.settings_auto_fill_count)+" ("+settingsService.getAutoFillCount()+")");
        autoFillCount.setOnPreferenceClickListener(autoFillCountPrefListener);
    }

    private void initCancelSubscriptionSetting() {
        Preference cancelSubscription = findPreference(CancelSubscription);
        // The cancel entry stays only for subscribers who are not in the full-version-but-not-pro
        // mode. Otherwise it is removed through the full-version category, which holds it.
        if (settingsService.isSubscribed()&&!settingsService.isFullVersionModeButNotPro())
            cancelSubscription.setOnPreferenceClickListener(cancelSubscriptionPrefListener);
        else {
            PreferenceCategory fullVersionCategory = (PreferenceCategory)findPreference(FullVersionCategory);
            fullVersionCategory.removePreference(cancelSubscription);
        }
    }

    private void initWidgetPreference() {
        Preference widgetInfo = findPreference(ShowWidgetInfo);
        // Below Honeycomb the widget info entry is removed from the screen root.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            getPreferenceScreen().removePreference(widgetInfo);
        else
            widgetInfo.setOnPreferenceClickListener(showWidgetInfoPrefListener);
    }

    private void initMacrosPreference(){
        Preference macrosInfo = findPreference(ShowMacrosInfo);
        macrosInfo.setOnPreferenceClickListener(showMacrosInfoPrefListener);
    }

    private void initAccountingPeriod() {
        ListPreference periods = (ListPreference) findPreference(SettingsService.AccountingPeriodSetting);
        // With no stored value, the list defaults to the entry at index 3, its fourth entry.
        if (periods.getValue() == null) periods.setValueIndex(3);
    }

    private void initBuyProVersionSetting() {
        Preference buyProVersion = findPreference("buy_galdatia_pro");
        // The buy entry is hidden only for a full version without a subscription. Subscribers and
        // non-full users still see it.
        if (settingsService.isFullVersion()&&!settingsService.isSubscribed()) {
            PreferenceScreen screen = getPreferenceScreen();
            screen.removePreference(buyProVersion);
        } else {
            buyProVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    initBuying();
                    return false;
                }
            });
        }
    }

    private void initBuying() {
        // Without billing the click falls back to the store page instead of the purchase dialog.
        if (isBillingSupported()) {
            AlertDialog buyDialog = BuyDialog.createBuyDialog(this, this);
            buyDialog.show();
        }
        else {
            UrlVisitor urlVisitor = new UrlVisitor();
            urlVisitor.gotToPlayMarket(this);
        }
    }

    @Override
    public boolean isBillingSupported() {
        // billingService stays null when the device has no billing support
        return billingService != null && billingService.isBillingSupported();
    }

    @Override
    public void subscribeForMonth() {
        // These three methods use billingService without a null check. initBuying shows BuyDialog
        // with this activity only when isBillingSupported is true, which means billingService is
        // non-null.
        billingService.subscribeForMonth();
    }

    @Override
    public void subscribeForYear() {
        billingService.subscribeForYear();
    }

    @Override
    public void buyFullVersion() {
        billingService.buyFullVersion();
    }

    /**
     * The initialisation result is not kept, because isBillingSupported asks billingService each
     * time.
     */
    @Override
    public void onInitialized(boolean isInitialized) {

    }

    private void billingInit() {
        if (BillingService.isBillingSupportedByDevice()) {
            billingService = new BillingService(this, this);
            billingService.tryInitBilling();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cloudGatewayBridge is created in onCreate, so it already exists when onResume runs.
        cloudGatewayBridge.updateOnResume();
    }

    @Override
    public void getRevisions(IRevisionsListRetrievedListener listener) {
            // All four revision methods delegate directly to the bridge.
            cloudGatewayBridge.getRevisions(listener);
    }

    @Override
    public void restoreRevision(Date revision) {
        cloudGatewayBridge.restoreRevision(revision);
    }

    @Override
    public void showRevision(Date revision) {
        cloudGatewayBridge.showRevision(revision);
    }

    @Override
    public boolean areRevisionsAvailable() {
        return cloudGatewayBridge.areRevisionsAvailable();
    }

    /**
     * The field holds the input of the most recently created dialog. onClick reads that field, so
     * it always sees the latest dialog's text.
     */
    private class AutoFillCountPrefListener implements Preference.OnPreferenceClickListener,
            DialogInterface.OnClickListener
    {
        EditText autoFillCountInput;
        @Override
        public boolean onPreferenceClick(Preference preference) {
            AlertDialog dialog = createAmountEditDialog();
            dialog.show();
            return false;
        }

        public AlertDialog createAmountEditDialog() {
            autoFillCountInput = new EditText(SettingsActivity.this);
            // String concatenation turns the int count into editable text.
            autoFillCountInput.setText(""+settingsService.getAutoFillCount());
            autoFillCountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            return new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle(R.string.settings_auto_fill_count)
                    .setView(autoFillCountInput)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Cancel and any other button leave the setting untouched.
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                String autoFillCount = autoFillCountInput.getText().toString();
                try {
                    // Empty text or a value outside int range throws NumberFormatException, which
                    // is ignored. The setting and the title then stay unchanged.
                    int autoFillValue = Integer.parseInt(autoFillCount);
                    settingsService.setAutoFillCount(autoFillValue);
                    Preference autoFillCountPref = findPreference(SettingsService.AutoFillCount);
                    // The title is read back from settingsService rather than from autoFillValue,
                    // so it shows what was actually stored.
                    autoFillCountPref.setTitle(getString(R.string.settings_auto_fill_count)+" ("+settingsService.getAutoFillCount()+")");
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /**
     * The dialog opens only in the full version; otherwise the click does nothing.
     */
    private class PasswordPrefListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
        EditText passwordInput;
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if(settingsService.isFullVersion()){
                AlertDialog dialog = createPasswordEditDialog();
                dialog.show();
            }
            return false;
        }

        public AlertDialog createPasswordEditDialog() {
            passwordInput = new EditText(SettingsActivity.this);
            // The field starts with the stored password, so OK without edits keeps it.
            passwordInput.setText(settingsService.getPassword());
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            return new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle(R.string.enter_password_dialog)
                    .setView(passwordInput)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this)
                    .create();

        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                String password = passwordInput.getText().toString();
                // The entered text is stored as is, with no validation or confirmation.
                settingsService.setPassword(password);
            }
        }
    }


}
