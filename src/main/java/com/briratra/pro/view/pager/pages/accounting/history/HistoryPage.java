/*
 * Shows the accounting records that fall in a chosen period, account and category, with a totals
 * line and extra per-field filters, and stores each choice in State so a rebuilt page starts where
 * the user left off. Loading goes through updateHistoryRecords, which hands GetItemsTask to
 * runTask; the task reads every record and, on the UI thread, stores them in historyItems and
 * calls updateHistory. updateHistory narrows historyItems to currentItems by period, account name
 * and category, refreshes the date buttons, then shows currentItems directly or passes them
 * through FilterByFieldsTask first. Every handler relies on fields that initOnViewCreated creates.
 */
package com.briratra.pro.view.pager.pages.accounting.history;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.DatesPeriod;
import com.briratra.pro.model.history.AccountingRecords;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.model.history.PeriodConverter;
import com.briratra.pro.model.history.PeriodType;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.view.DateUtils;
import com.briratra.pro.view.accounts.AccountSelectHelper;
import com.briratra.pro.view.accounts.IAccountSelectListener;
import com.briratra.pro.view.billing.FreeVersionRestrictionsDialog;
import com.briratra.pro.view.categories.ICategorySelectListener;
import com.briratra.pro.view.pager.pages.accounting.EditRestrictionsDialog;
import com.briratra.pro.view.pager.pages.accounting.SyncPage;
import com.briratra.pro.view.pager.pages.accounting.history.adapters.HistoryAdaptersFactory;
import com.briratra.pro.view.pager.pages.accounting.history.filter.FilterByFields;
import com.briratra.pro.view.pager.pages.accounting.history.filter.IFilterByFields;
import com.briratra.pro.view.pager.pages.accounting.history.filter.SimpleFiltersInitializer;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.util.Calendar;

public class HistoryPage extends SyncPage implements AdapterView.OnItemSelectedListener, IAccountSelectListener, ICategorySelectListener, IFilterByFields {

    /**
     * Null until restoreSelectedCat or a category dialog supplies one; setSelectedCategory ignores
     * null, so a null never replaces a chosen category.
     */
    protected CategoryBase selectedCategory;
    private Spinner periodSpinner;
    private Calendar historyPeriodBegin;
    private Calendar historyPeriodEnd;
    private TextView totalInfo;
    private HistoryDatesButtonsManager dateButtonsManager;
    private Button changeCategoryButton;
    private Button changeAccountButton;
    /**
     * Position in HistoryService's account list; getSelectedAccount moves it to the last position
     * when the stored value matches no account.
     */
    private int selectedAccount;
    /**
     * The resolved account name, not the position, is what filtering, the list adapter and the
     * totals use.
     */
    private String selectedAccountName;
    private PeriodType selectedPeriod;
    private PeriodStrings periodStrings;
    private PeriodConverter periodConverter;
    /**
     * Every record from the most recent load; updateHistory always filters from this set, so
     * changing period, account or category needs no reload.
     */
    private AccountingRecords historyItems;
    private BaseAdapter historyListAdapter;
    private TimePeriodPresenter timePresenter;
    private HistorySummaryViewer totalViewer;
    /**
     * One instance is reused for every load so that its isRunning flag can stop a second load
     * while one is in progress.
     */
    private GetItemsTask getItemsTask = new GetItemsTask();
    private HistoryAdaptersFactory historyAdaptersFactory;
    /**
     * Result of the period, account and category filter; the per-field filters run on this set, so
     * changing them does not repeat the first stage.
     */
    private AccountingRecords currentItems;
    private State state;
    private HistoryService historyService;
    private HistoryPageState historyPageState;
    private FilterByFields filterByFields;
    private ExpandableRelativeLayout additionalFieldsFiltersView;

    @Override
    protected int getLayoutId() {
        return R.layout.page_history;
    }

    @Override
    protected void initOnViewCreated(final View view) {
        // State comes first because initPeriod and the begin and end dates below are read from it.
        state = new State(getActivity());
        historyPageState = new HistoryPageState(this);
        filterByFields = new FilterByFields(getContext(), dataFile);
        initPeriod(view);
        // A Custom period restores its own stored begin date; every other period restores the
        // shared one. The stored end date matters only for Custom.
        if (selectedPeriod == PeriodType.Custom)
            setHistoryPeriodBegin(state.getHistoryCustomPeriodBegin());
        else
            setHistoryPeriodBegin(state.getHistoryPeriodBegin());
        setHistoryPeriodEnd(state.getHistoryPeriodEnd());
        timePresenter = new TimePeriodPresenter();
        historyItems = new AccountingRecords();
        totalInfo = (TextView) view.findViewById(R.id.textViewTotalInfo);
        totalViewer = new HistorySummaryViewer(getActivity());
        dateButtonsManager = new HistoryDatesButtonsManager(this, view);
        ListView historyList = (ListView) view.findViewById(R.id.list);
        // The factory gets the ListView and builds a new adapter on each setHistoryList call,
        // replacing historyListAdapter.
        historyAdaptersFactory = new HistoryAdaptersFactory(dataFile, getContext(), historyList, this, getHistoryService());

        // These calls come last because both end in updateHistory, which needs the date buttons,
        // the time presenter, historyItems and filterByFields created above. At this point
        // historyItems is still empty, so the list stays empty until GetItemsTask finishes.
        initChangeCategoryButton(view);
        initChangeAccountButton(view);
        initAdditionalFilters(view);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A fresh page has no bundle and keeps the listener states HistoryPageState created in its
        // constructor.
        if (savedInstanceState != null)
            historyPageState.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        historyPageState.onSaveInstanceState(outState);
    }


    private void initAdditionalFilters(View rootView) {
        additionalFieldsFiltersView = (ExpandableRelativeLayout) rootView.findViewById(R.id.expandableLayout);
        final ImageView expandButton = (ImageView) rootView.findViewById(R.id.imageViewExpand);

        // Posting the first expand runs it later on the UI thread instead of during view creation.
        additionalFieldsFiltersView.post(new Runnable() {
            public void run() {
                setFilterExpanded(expandButton, true);
            }
        });
        expandButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFilterExpanded(expandButton, !additionalFieldsFiltersView.isExpanded());
            }
        });

        SimpleFiltersInitializer initializer = new SimpleFiltersInitializer(this);
        initializer.initFilterFields(additionalFieldsFiltersView);
    }

    /**
     * Collapsing and expanding also switch the arrow icon. Each icon is taken from the current
     * theme attribute, with a holo_light drawable used when the theme defines none.
     */
    private void setFilterExpanded(ImageView expandButton, boolean isExpanded) {
        if (isExpanded) {
            additionalFieldsFiltersView.expand();
            expandButton.setImageResource(settingsService.getResourceIdByAttribute(R.attr.expander_close, R.drawable.expander_close_holo_light));
        } else {
            additionalFieldsFiltersView.collapse();
            expandButton.setImageResource(settingsService.getResourceIdByAttribute(R.attr.expander_open, R.drawable.expander_open_holo_light));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHistoryRecords();
    }

    void showChangePeriodBeginDialog() {
        showChangeDateDialog(historyPeriodBegin);
    }

    void showChangePeriodEndDialog() {
        showChangeDateDialog(historyPeriodEnd);
    }

    /**
     * Only the Day and Custom periods open a picker; for Week, Month and Year the date buttons do
     * nothing here.
     */
    private void showChangeDateDialog(final Calendar dateToSet) {
        if (selectedPeriod == PeriodType.Day || selectedPeriod == PeriodType.Custom) {
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Mutates the same Calendar that historyPeriodBegin or historyPeriodEnd refers
                    // to, and stores it, so the date survives the page being rebuilt.
                    dateToSet.set(year, monthOfYear, dayOfMonth);
                    // A reference comparison decides whether the begin or the end date was edited.
                    // Editing the begin date also stores it as the custom begin, even when the
                    // period is Day.
                    if (historyPeriodBegin == dateToSet) {
                        state.setHistoryCustomPeriodBegin(dateToSet);
                        setHistoryPeriodBegin(dateToSet);
                    } else
                        setHistoryPeriodEnd(dateToSet);
                    updateHistory();
                }
            }, dateToSet.get(Calendar.YEAR), dateToSet.get(Calendar.MONTH), dateToSet.get(Calendar.DAY_OF_MONTH));
            if (settingsService.showDateDialogAsCalendar())
                DateUtils.setDatePickerDialogAsCalendar(dialog);
            dialog.show();
        }
    }

    /**
     * HistoryService moves the begin date back one step of the selected period; the end date is
     * left unchanged because only Custom uses it.
     */
    void decrementDate() {
        setHistoryPeriodBegin(getHistoryService().decrementDate(historyPeriodBegin, selectedPeriod));
        updateHistory();
    }

    /**
     * Mirror of decrementDate: the begin date moves forward one step of the selected period, and
     * the list is rebuilt from records already loaded.
     */
    void incrementDate() {
        setHistoryPeriodBegin(getHistoryService().incrementDate(historyPeriodBegin, selectedPeriod));
        updateHistory();
    }

    private void initChangeCategoryButton(View view) {
        changeCategoryButton = (Button) view.findViewById(R.id.buttonChangeCategory);
        changeCategoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                historyPageState.showChangeCategoryDialog();
            }
        });
        restoreSelectedCat();
    }



    private void initChangeAccountButton(View view) {
        changeAccountButton = (Button) view.findViewById(R.id.buttonChangeAccount);
        settingsService.setButtonLikeSpinner(changeAccountButton);
        changeAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                historyPageState.showChangeAccountDialog();
            }
        });
        setDialogSelectedAccount(state.getHistoryAccount());
    }

    private void initPeriod(View rootView) {
        // The spinner position is taken from the stored period, so the spinner opens on the period
        // that createDatesPeriod will use.
        selectedPeriod = state.getHistoryPeriod();
        periodStrings = new PeriodStrings(getActivity());
        periodConverter = new PeriodConverter(periodStrings);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, periodStrings.getPeriods());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner = (Spinner) rootView.findViewById(R.id.spinnerPeriod);
        periodSpinner.setAdapter(adapter);
        periodSpinner.setSelection(periodStrings.getPeriodIndex(selectedPeriod));
        // Set after the first selection, so a host that reports it at once does not update the
        // history before the dates and views of the page exist.
        periodSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void notifyMe() {
        updateHistoryRecords();
    }

    @Override
    protected void update() {
        updateHistoryRecords();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu items are added only when the long-pressed view is the record list. In the free
        // version the restrictions dialog is shown and the menu stays empty.
        int id = view.getId();
        if (id == R.id.list)
            if (settingsService.isFullVersion()) {
                // Group id is this page's id; item 0 is delete and item 1 is edit, which
                // onContextItemSelected relies on.
                menu.add(this.getPageId(), 0, 0, StringHelper.getString(R.string.menu_delete));
                menu.add(this.getPageId(), 1, 1, StringHelper.getString(R.string.menu_edit));
            } else {
                FreeVersionRestrictionsDialog dialog = new EditRestrictionsDialog();
                dialog.show(getFragmentManager(), "free_version_restrictions");
            }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-item callbacks reach every fragment until one returns true, so items from
        // another page's group are passed on by returning false.
        if (item.getGroupId() != this.getPageId())
            return false;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        if (menuItemIndex == 0) {
            // info.position indexes the adapter built by the latest setHistoryList, so it matches
            // the row the user pressed.
            AccountingRecord record = (AccountingRecord) historyListAdapter.getItem(info.position);
            deleteRecord(record);
        } else if (menuItemIndex == 1) {
            AccountingRecord record = (AccountingRecord) historyListAdapter.getItem(info.position);
            getHistoryService().editRecord(record);
        }

        return true;
    }

    @Override
    public int getPageId() {
        return GaldatiaPagesAdapter.HistoryTab;
    }

    /**
     * The record is removed, the file saved and all records reloaded, so both the list and the
     * totals show the deletion.
     */
    private void deleteRecord(final AccountingRecord record) {
        Task deleteRecord = new Task() {
            @Override
            protected boolean taskIsValid() {
                return true;
            }

            @Override
            public void doTask() {
                getHistoryService().deleteRecord(record);
                tryToSaveFile();
                updateHistoryRecords();
            }
        };
        doTaskAndSave(deleteRecord);
    }

    private void updateHistoryRecords() {
        // A load already in progress is not started again; its result will replace historyItems
        // anyway.
        if (!getItemsTask.isRunning)
            runTask(getItemsTask);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner shows localized labels, so the label is turned back into a PeriodType; a
        // label PeriodConverter cannot map leaves the period unchanged.
        String period = (String) parent.getAdapter().getItem(position);
        PeriodType periodType = periodConverter.convert(period);
        if (periodType != null)
            setSelectedPeriod(periodType);
    }

    public void setSelectedPeriod(PeriodType periodType) {
        selectedPeriod = periodType;
        // The stored custom begin resets to the current time each time a non-custom period is
        // picked. It is read back only when a page is rebuilt with Custom selected.
        if (selectedPeriod != PeriodType.Custom)
            state.setHistoryCustomPeriodBegin(Calendar.getInstance());
        // Keeps the spinner in step when this is called from outside onItemSelected; selecting
        // the shown item again would call onItemSelected again.
        if (periodSpinner.getSelectedItemPosition() != periodStrings.getPeriodIndex(selectedPeriod))
            periodSpinner.setSelection(periodStrings.getPeriodIndex(selectedPeriod));
        state.setHistoryPeriod(selectedPeriod);
        updateHistory();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void setDialogSelectedAccount(int selectedAccount) {
        this.selectedAccount = selectedAccount;
        state.setHistoryAccount(this.selectedAccount);
        selectedAccountName = getSelectedAccount();
        changeAccountButton.setText(selectedAccountName);
        updateHistory();
    }

    private String getSelectedAccount() {
        HistoryService historyService = getHistoryService();
        String account = AccountSelectHelper.getSelectedAccount(historyService.getAccounts(), selectedAccount);
        // Fallback for a position that names no account. For example, with 3 accounts and a stored
        // position of 7, the name becomes the uniting account and the position becomes 2.
        if (account == null) {
            account = historyService.getHistoryUnitingAccount();
            selectedAccount = historyService.getAccounts().size() - 1;
        }
        return account;
    }

    /**
     * If reading the category fails, the error is only printed and selectedCategory keeps its
     * previous value, which is null on a new page.
     */
    protected void restoreSelectedCat() {
        try {
            selectedCategory = this.state.getHistorySelectedCategory(getHistoryService().getCategories());
            setSelectedCategory(selectedCategory);
        } catch (GaldatiaException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSelectedCategory(CategoryBase category) {
        if (category != null) {
            selectedCategory = category;
            changeCategoryButton.setText(selectedCategory.getDisplayName());
            state.setHistorySelectedCategory(selectedCategory);
            updateHistory();
        }
    }

    @Override
    protected void updateAfterTask() {
        updateHistory();
    }

    private void updateHistory() {
        // createDatesPeriod may swap and store the custom dates, so it runs before the button
        // texts below read the period.
        DatesPeriod period = createDatesPeriod();
        currentItems = getHistoryService().filterRecords(historyItems, period, selectedAccountName, selectedCategory);
        dateButtonsManager.setHistoryButtons(selectedPeriod);
        dateButtonsManager.setPeriodBeginButtonText(timePresenter.getPresentation(period, selectedPeriod));
        dateButtonsManager.setPeriodEndButtonText(timePresenter.getDay(period.getEnd()));

        // With no per-field filter set, the list is filled at once. Otherwise FilterByFieldsTask
        // fills it from currentItems.
        if (filterByFields.isFilterEmpty()) {
            setHistoryList(currentItems);
        } else
            doFiltering();
    }

    private DatesPeriod createDatesPeriod() {
        DatesPeriod period;
        // For fixed periods DatesPeriod gets only the begin date and the period type;
        // historyPeriodEnd is not used.
        if (selectedPeriod != PeriodType.Custom)
            period = new DatesPeriod(historyPeriodBegin, selectedPeriod);
        else {
            // Reversed custom dates are swapped and stored. For example, begin on the 10th and end
            // on the 5th become begin on the 5th and end on the 10th. Clones keep the two fields
            // from sharing one Calendar.
            if (historyPeriodEnd.before(historyPeriodBegin)) {
                Calendar tmp = (Calendar) historyPeriodBegin.clone();
                setHistoryPeriodBegin((Calendar) historyPeriodEnd.clone());
                setHistoryPeriodEnd(tmp);
            }
            period = new DatesPeriod(historyPeriodBegin, historyPeriodEnd);
        }
        return period;
    }

    /**
     * Both setters write to State as well, so every date the page uses is also the one restored
     * next time.
     */
    private void setHistoryPeriodBegin(Calendar date) {
        historyPeriodBegin = date;
        state.setHistoryPeriodBegin(date);
    }

    private void setHistoryPeriodEnd(Calendar date) {
        historyPeriodEnd = date;
        state.setHistoryPeriodEnd(date);
    }

    private HistoryService getHistoryService() {
        // Created on first use, because initOnViewCreated calls it before any other path does.
        if (historyService == null)
            historyService = new HistoryService(getActivity());
        return historyService;
    }

    @Override
    public void updateFilterByFields(AdditionalField field, String filterValue) {
        // Changing a field filter reruns only the second filter stage on currentItems, without a
        // reload.
        filterByFields.updateFilterByFields(field, filterValue);
        doFiltering();
    }

    @Override
    public void updateCommonFilter(String descriptionFilter) {
        filterByFields.updateCommonFilter(descriptionFilter);
        doFiltering();
    }

    @Override
    public AccountingRecords doFiltering(AccountingRecords records) {
        return filterByFields.doFiltering(records);
    }

    private void doFiltering() {
        runTask(new FilterByFieldsTask());
    }

    private void setHistoryList(AccountingRecords records) {
        // The adapter and the totals are built from the same records, so the totals line matches
        // the rows shown.
        historyListAdapter = historyAdaptersFactory.createAdapter(selectedPeriod, selectedAccountName, historyPeriodBegin, historyPeriodEnd, records.getAll());
        totalViewer.setTotalView(totalInfo, records, selectedAccountName);
    }

    /**
     * Changes the in-memory begin date only: State is not written and the list is not refreshed.
     */
    public void setPeriodBeginField(int field, int value) {
        historyPeriodBegin.set(field, value);
    }

    private class GetItemsTask implements Runnable {
        /**
         * Carries the loaded records from run to the UI-thread runnable that publishes them.
         */
        AccountingRecords items;
        /**
         * Volatile because updateHistoryRecords reads it while run writes it, possibly on
         * different threads.
         */
        volatile boolean isRunning = false;

        @Override
        public void run() {
            isRunning = true;
            try {
                items = getHistoryService().getAllRecords();
                updateHistoryInUiThread();
            } catch (NullPointerException | XlsxException | GaldatiaException e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Retrieving records error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }
            isRunning = false;
        }

        void updateHistoryInUiThread() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // historyItems is replaced on the UI thread, the same thread that runs
                    // updateHistory, so updateHistory always filters one complete set.
                    historyItems = items;
                    updateHistory();
                }
            });
        }
    }

    private class FilterByFieldsTask implements Runnable {
        public void run() {
            // Reads currentItems when the task runs, so it filters the most recent first-stage
            // result; the list is then updated on the UI thread.
            final AccountingRecords filteredRecords = doFiltering(currentItems);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    setHistoryList(filteredRecords);
                }
            });
        }
    }
}
