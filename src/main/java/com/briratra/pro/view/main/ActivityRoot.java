/*
 * The main activity, built on the billing layer. It relays results from dialogs for calculator
 * values, account selection and category selection. For each kind it holds one current listener,
 * and a result is forwarded only while a listener is registered. On creation it sets up analytics
 * and social dialogs and closes itself when external storage is not mounted; otherwise it may
 * start a background version check, whose outcome comes back through the update observer methods.
 * Each resume asks for a password, and cancelling that prompt closes the activity.
 */
package com.briratra.pro.view.main;

import and.rivary.dialogcalc.ICalcCommunicationActivity;
import and.rivary.dialogcalc.ICalculatorResultListener;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.settings.IPasswordCheckResultListener;
import com.briratra.pro.model.settings.PasswordChecker;
import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.model.version.AsyncVersionChecker;
import com.briratra.pro.model.version.IUpdateVersionObserver;
import com.briratra.pro.model.version.VersionCheckerManager;
import com.briratra.pro.view.accounts.IAccountSelectCommunicationActivity;
import com.briratra.pro.view.accounts.IAccountSelectListener;
import com.briratra.pro.view.categories.ICategorySelectCommunicationActivity;
import com.briratra.pro.view.categories.ICategorySelectListener;
import com.briratra.pro.view.settings.SettingsActivity;
import com.briratra.pro.view.share.ShareActivity;
import com.briratra.pro.view.social.SocialDialogsManager;

public class ActivityRoot extends BillingActivity implements ICalcCommunicationActivity, ICategorySelectCommunicationActivity, IAccountSelectCommunicationActivity, IPasswordCheckResultListener, IUpdateVersionObserver {
    /**
     * Only one listener of each kind is held. Registering replaces the previous listener, and
     * unregistering clears it whatever listener is passed.
     */
    ICalculatorResultListener currentCalcResultListener;

    IAccountSelectListener currentAccountSelectListener;
    ICategorySelectListener currentCategorySelectListener;

    FlurryManager flurryManager;

    private SocialDialogsManager dialogsManager;

    private PasswordChecker passwordChecker;

    private VersionCheckerManager versionCheckerManager;

    @Override
    protected void onResume() {
        super.onResume();
        // A new checker is created on every resume, so the password check runs each time the
        // activity comes back to the foreground.
        passwordChecker = new PasswordChecker(this, this);
        passwordChecker.demandPasswordIfNeeded();
    }

    @Override
    protected void initOnCreating() {
        // The superclass call runs billing initialization before anything else here.
        super.initOnCreating();
        FileLogger.logMessage("init flurry");
        flurryManager = new FlurryManager(this);
        dialogsManager = new SocialDialogsManager(this);

        FileLogger.logMessage("check external storage");
        // Without mounted external storage, the activity shows an error toast and finishes, and
        // the version checker is never created.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
            finish();
        } else {
            FileLogger.logMessage("Start version checking");
            versionCheckerManager = new VersionCheckerManager(this);
            checkNewVersionIfNeeded();
        }
    }

    private void checkNewVersionIfNeeded() {
        if (versionCheckerManager.needToCheck()) {
            try {
                FileLogger.logMessage("Start version checking");
                // The checker runs on its own thread so the check does not block the UI thread.
                // This activity is passed both as context and as the observer that receives the
                // progress and result callbacks below.
                final Thread versionCheckThread = new Thread(new AsyncVersionChecker(this, this, DataFile.getLanguage(this), this));
                versionCheckThread.start();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics starts here and stops in onStop, so it covers each period in which the
        // activity is started.
        flurryManager.startFlurry();
        VersionsManager informer = new VersionsManager(this);

        // A version conflict is reported before the rate prompt and the social dialogs are
        // considered.
        if (informer.versionIsConflicts())
            showMessage(StringHelper.getString(R.string.conflict_version_message));

        stateEventsHandler.showRateMessageIfNeeded();

        dialogsManager.showNeededSocialDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        flurryManager.stop();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Settings and share each open their own activity. Any other item goes to the superclass,
        // and its result is returned.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                launchPreferenceActivity();
                break;
            case R.id.menu_share:
                launchShareActivity();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void launchPreferenceActivity() {
        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }

    private void launchShareActivity() {
        Intent i = new Intent(this, ShareActivity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.logMessage("check first run");

        // First-run handling runs before the widgets are refreshed from the data file.
        stateEventsHandler.doNeededOnFirstRun();
        FileLogger.logMessage("update widgets");
        DataFile.updateWidgets(this);
    }

    @Override
    public void registerCalcResultListener(final ICalculatorResultListener calculatorResultListener) {
        currentCalcResultListener = calculatorResultListener;

    }

    @Override
    public void unregisterCalcResultListener(ICalculatorResultListener calculatorResultListener) {
        currentCalcResultListener = null;

    }

    @Override
    public void setCalculatedResult(double result) {
        // A result that arrives while no listener is registered is dropped.
        if (currentCalcResultListener != null)
            currentCalcResultListener.setCalculatedResult(result);
    }

    @Override
    public void registerAccountSelectListener(IAccountSelectListener accountSelectListener) {
        currentAccountSelectListener = accountSelectListener;
    }

    @Override
    public void unregisterAccountSelectListener(IAccountSelectListener accountSelectListener) {
        currentAccountSelectListener = null;

    }

    @Override
    public void setDialogSelectedAccount(int selectedAccount) {
        if (currentAccountSelectListener != null)
            currentAccountSelectListener.setDialogSelectedAccount(selectedAccount);
    }

    @Override
    public void onWrongPassword() {

    }

    @Override
    public void onCorrectPassword() {

    }

    @Override
    public void onCancel() {
        // Cancelling the password prompt closes the activity, while a wrong or correct password
        // needs no action here.
        finish();
    }

    @Override
    public void registerCategorySelectListener(ICategorySelectListener categorySelectListener) {
        currentCategorySelectListener = categorySelectListener;
    }

    @Override
    public void unregisterCategorySelectListener(ICategorySelectListener categorySelectListener) {
        currentCategorySelectListener = null;
    }

    @Override
    public void setSelectedCategory(CategoryBase category) {
        if (currentCategorySelectListener != null)
            currentCategorySelectListener.setSelectedCategory(category);
    }

    @Override
    public void notifyInProgress() {
        FileLogger.logMessage("version checking...");
    }

    @Override
    public void notifyError() {

    }

    @Override
    public void showUpdateMessage(final String messageToDisplay, final String urlToVisit) {
        FileLogger.logMessage("Offering update with received message: " + messageToDisplay);
        // The offer is shown through the support fragment manager and relies on
        // versionCheckerManager, which initOnCreating creates only when storage is mounted.
        versionCheckerManager.offerUpdate(getSupportFragmentManager(), urlToVisit, messageToDisplay);
    }
}
