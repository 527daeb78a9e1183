/*
 * Hosts the main tabbed screen: on creation it settles the locale from the data file, builds one
 * action bar tab per pager page and keeps the tab bar and the swipeable pager on the same position
 * in both directions. It also serves as a hub for page observers. These register themselves and
 * are told to update on resume, after file changes and after activity results. Each of those
 * updates first runs a check that reloads the data file if it was changed elsewhere. Subclasses
 * supply initOnCreating, which runs after the language is known and before the pager exists.
 */
package com.briratra.pro.view.pager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.model.cheaper.CheaperState;
import com.briratra.pro.model.data.DataFileSecureOperation;
import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.IDataFilePresenter;
import com.briratra.pro.model.data.backup.BackupDialogFactory;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.DataFileAccessManager;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.settings.DataFileManager;
import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.model.utils.KeyboardHide;
import com.briratra.pro.view.MessageViewer;
import com.briratra.pro.view.main.CloudGatewayActivity;
import com.briratra.pro.view.pager.pages.UpdateObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class TabActionBarActivity extends CloudGatewayActivity implements ActionBar.TabListener,
        IDataFilePresenter {

    private static final String SelectedTabKey = "selected_tab";
    private ViewPager viewPager;
    private GaldatiaPagesAdapter fragmentPagerAdapter;
    private int selectedTab = 0;
    private Fragment selectedFragment;
    /**
     * Static and public, so it is shared by every instance. getLanguage sets it before the pager
     * is built, and needToShowCheaperPage reads it.
     */
    public static String xlsxLanguage;
    private List<UpdateObserver> observers;
    private MessageViewer messageViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLogger.logMessage("setting content view");
        setContentView(R.layout.main_tabs);
        FileLogger.logMessage("getting lang");
        // Must run before initTabPager. It fills xlsxLanguage, which needToShowCheaperPage
        // dereferences, and it may switch the resource locale that page titles come from.
        getLanguage();
        FileLogger.logMessage("initOnCreating");
        initOnCreating();
        observers = new ArrayList<UpdateObserver>();
        messageViewer = new MessageViewer(getSupportFragmentManager());
        FileLogger.logMessage("initTabPager");
        initTabPager();
        FileLogger.logMessage("hiding keyboard");
        hideKeyboard();
    }

    protected abstract void initOnCreating();

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Forwards every result to all registered observers, so each observer has to check the
        // request code itself. The mask drops the upper bits that the support FragmentActivity
        // adds to requests started from a fragment.
        super.onActivityResult(reqCode, resultCode, data);
        // keep only the lower 16 bits of the request code
        if (observers != null)
            for (UpdateObserver observer : observers)
                observer.onActivityResult(reqCode & 0xffff, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Falls back to tab 0 when no value was saved. selectedTab is assigned before
            // selectTab, so it keeps the restored value even if selecting throws and the exception
            // is caught below.
            selectedTab = savedInstanceState.getInt(SelectedTabKey, 0);
            selectTab(selectedTab);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tab index is saved; onRestoreInstanceState reads it back.
        outState.putInt(SelectedTabKey, selectedTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground re-checks the data file and asks every observer to redraw.
        notifyObserversForUpdate();
        hideKeyboard();
    }

    /**
     * Creates the list lazily, so registration works even when the list does not exist yet.
     * Duplicates are not filtered, so an observer registered twice is notified twice.
     */
    public void registerObserver(UpdateObserver observer) {
        if (observers == null)
            observers = new ArrayList<UpdateObserver>();

        observers.add(observer);
    }

    public void unregisterObserver(UpdateObserver observer) {
        if (observers != null)
            observers.remove(observer);
    }

    @Override
    public void refreshViewWithFileReloading() {
        // refresh runs first so that any outside change is loaded before observers are told to
        // reload.
        refresh();
        if (observers != null)
            for (UpdateObserver observer : observers)
                observer.notifyWithFileReloading();
    }

    @Override
    public void onFileUpdated() {
        notifyObserversForUpdate();
    }

    public void notifyObserversForUpdate() {
        refresh();
        if (observers != null)
            for (UpdateObserver observer : observers) {
                observer.notifyMe();
            }
    }

    private void refresh() {
        // Only when the data file was changed outside this activity is it reloaded, wrapped in
        // DataFileSecureOperation, and the widgets updated; otherwise refresh does nothing.
        if (DataFile.isAlienChanged(this)) {

            try {
                DataFileAccessManager dataFileAccessManager = new DataFileAccessManager(this);
                IDataFile secureDataFile = new DataFileSecureOperation(dataFileAccessManager.reload(this, this, this));
                secureDataFile.reload(this);
                DataFile.updateWidgets(this);
            } catch (IOException e) {
                // On a read or format failure the user is offered a restore from backup and shown
                // an error toast. The exception is not rethrown, so the callers still go on to
                // notify observers.
                showRestoreDialog();
                Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (XlsxException e) {
                showRestoreDialog();
                Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showRestoreDialog() {
        BackupDialogFactory backupDialogFactory = new BackupDialogFactory(this, this);
        backupDialogFactory.showRestoreFromBackupDialog(this, this);
    }

    public void reinitTabPager() {
        ActionBar actionBar = setUpActionBar();
        // Existing tabs are removed first because initTabs only adds tabs; without this a rebuild
        // would double the tab bar. A fresh adapter is also created, which picks up any change in
        // whether the optional page is needed.
        actionBar.removeAllTabs();
        initTabPager();
    }

    private void initTabPager() {
        final ActionBar actionBar = setUpActionBar();

        fragmentPagerAdapter = new GaldatiaPagesAdapter(getSupportFragmentManager(), this, needToShowCheaperPage());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Swiping the pager selects the matching action bar tab. That in turn calls onTabSelected,
        // which sets the pager to the same position, so the two stay in step.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
                fragmentPagerAdapter.notifyDataSetChanged();
            }
        });
        initTabs(actionBar);
    }

    private boolean needToShowCheaperPage() {
        boolean need = false;
        // Example: with xlsxLanguage "en" this is false without consulting CheaperState; with "ru"
        // the answer comes from CheaperState.
        if (xlsxLanguage.equals("ru")) {
            CheaperState cheaperState = new CheaperState(this);
            need = cheaperState.needToShowCheaper();
        }
        return need;
    }

    private void getLanguage() {
        // Starts from the device locale. This remains the value when the data file is missing and
        // gets reset.
        xlsxLanguage = Locale.getDefault().getLanguage();
        FileLogger.logMessage("Locale lang: " + xlsxLanguage);
        try {
            DataFileManager fileManager = new DataFileManager(getApplicationContext());
            if (!fileManager.isDataFilePresent()) {
                FileLogger.logMessage("file not present, do reset");
                fileManager.resetFile();
            } else {
                String lng = DataFile.getLanguage(this);
                FileLogger.logMessage("Data file lang: " + lng);
                // A stored language other than "unknown" overrides the device locale for both
                // resources and xlsxLanguage. For example, a device in "en" with a file marked
                // "ru" ends with xlsxLanguage "ru".
                if (!lng.equals("unknown")) {
                    setLanguage(this, lng);
                    xlsxLanguage = lng;
                    onRestart();
                }
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
            FileLogger.logMessage("IOException: " + e.getMessage());
            e.printStackTrace();
            // Any I/O error here closes the activity, after a toast and a log entry.
            finish();
        }
    }

    private void initTabs(ActionBar actionBar) {

        // Adds one tab per adapter position, in the same order, so a tab's index equals its pager
        // position. No text is set, so the tab shows its icon, and the title is kept only as the
        // tab's tag.
        for (int i = 0; i < fragmentPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setTag(fragmentPagerAdapter.getPageTitle(i))
                    .setIcon(fragmentPagerAdapter.getPageIconId(i))
                    .setTabListener(this));
        }
    }

    private ActionBar setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // Called on every pager build, so tab navigation mode is set again after a reinit.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        return actionBar;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The tab position is used directly as the pager position, which relies on initTabs adding
        // one tab per page in order.
        selectedTab = tab.getPosition();
        selectedFragment = fragmentPagerAdapter.getItem(selectedTab);
        viewPager.setCurrentItem(selectedTab);
        hideKeyboard();
    }

    private void hideKeyboard() {
        KeyboardHide.hideKeyboard(this);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    public static void setLanguage(Context context, String languageToLoad) {
        Locale locale = new Locale(languageToLoad);
        String currentLanguage = Locale.getDefault().getLanguage();
        // Does nothing when the default locale already has this language. Otherwise it sets the
        // default locale and updates the context's resources, so later string lookups use the new
        // language.
        if (!languageToLoad.equals(currentLanguage)) {
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    protected void showMessage(int resourceId) {
        messageViewer.showMessage(resourceId);
    }

    protected void showMessage(String message) {
        messageViewer.showMessage(message);
    }

    /**
     * Moves both the tab bar and the pager and records the index, so a value saved afterwards in
     * onSaveInstanceState matches what is shown.
     */
    protected void selectTab(int number) {
        ActionBar ab = getSupportActionBar();
        ab.setSelectedNavigationItem(number);
        viewPager.setCurrentItem(number);
        selectedTab = number;
    }
}
