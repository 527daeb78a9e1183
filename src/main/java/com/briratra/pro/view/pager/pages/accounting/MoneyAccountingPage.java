package com.briratra.pro.view.pager.pages.accounting;

import and.rivary.dialogcalc.ICalculatorResultListener;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.data.favorite.OperationHeader;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.settings.DataFileSettings;
import com.briratra.pro.model.utils.NumberCorrector;
import com.briratra.pro.model.utils.NumberPresenter;
import com.briratra.pro.view.DateUtils;
import com.briratra.pro.view.pager.DecimalDigitsInputFilter;
import com.briratra.pro.view.pager.pages.accounting.description.DictionaryAutoFillAdapter;
import com.briratra.pro.view.pager.pages.accounting.listenerstate.CalculatorState;
import com.briratra.pro.view.pager.pages.accounting.trial.ActivateTrialDialog;
import com.briratra.pro.view.utils.ClickableLinkBuilder;

import java.util.Calendar;

/**
 * T is the favorite header type handed on to PageWithFavoriteOperations; the page itself receives
 * calculator results as an ICalculatorResultListener.
 */
public abstract class MoneyAccountingPage<T extends OperationHeader> extends PageWithFavoriteOperations<T> implements ICalculatorResultListener {

    /**
     * Bundle key under which calcState is saved and restored.
     */
    private static String CalcStateKey = "calc_state";

    private ImageButton calcButton;
    private Button dateButton;
    protected AutoCompleteTextView descriptionEdit;
    protected EditText sumEdit;
    protected NumberPresenter numberPresenter;

    /**
     * Created fresh in onCreate and replaced by the deserialized copy in onViewStateRestored.
     */
    private CalculatorState calcState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        calcState = new CalculatorState();
    }

    /**
     * Writes the data file name from DataFileSettings into the given TextView and turns it into an
     * opening link; it returns early when rootView is null, as getView() is before a view exists.
     */
    protected void initOpenDataFileView(View rootView, int textViewId) {
        if (rootView == null)
            return;
        DataFileSettings dataFileSettings = new DataFileSettings(getActivity());
        ((TextView) rootView.findViewById(textViewId))
                .setText(dataFileSettings.getDataFileName());
        initTextViewAsOpeningLink(rootView, textViewId);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            calcState = (CalculatorState) savedInstanceState.getSerializable(CalcStateKey);
            // Re-registering lets a calculator dialog that outlived recreation deliver its result
            // to this new fragment instance.
            if (calcState != null)
                calcState.registerListener(getActivity(), this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CalcStateKey, calcState);
    }

    /**
     * The full version hides the link; otherwise it is styled as a link that opens
     * ActivateTrialDialog. Because notifyMe calls this again, visibility follows the current
     * version state.
     */
    protected void initTrialActivator(TextView getProForFree) {
        if (settingsService.isFullVersion())
            getProForFree.setVisibility(View.GONE);
        else {
            ClickableLinkBuilder.setTextViewAsClickableLink(getProForFree);
            getProForFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivateTrialDialog dialog = new ActivateTrialDialog();
                    dialog.show(getFragmentManager(), "pro_for_free");
                }
            });
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.full_save_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Assume the item is handled; only unknown ids fall back to the superclass result.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_save:
                save();
                break;
            case R.id.menu_save_and_exit:
                saveAndClose();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void initOnViewCreated(View view) {
        super.initOnViewCreated(view);
        numberPresenter = new NumberPresenter();

        calcButton = (ImageButton) view.findViewById(R.id.button_calc);
        calcButton.setOnClickListener(this);

        dateButton = (Button) view.findViewById(R.id.button_date);
        dateButton.setOnClickListener(this);

        sumEdit = (EditText) view.findViewById(R.id.edit_sum);
        // DecimalDigitsInputFilter(2) limits the sum to two digits after the decimal separator.
        sumEdit.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

        initDescriptionField(view);
        // On one specific device model the sum field uses the phone keypad input type instead.
        if (Build.MODEL.equals("ST27i"))
            sumEdit.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    private void initDescriptionField(View rootView) {
        descriptionEdit = (AutoCompleteTextView) rootView.findViewById(R.id.edit_descr);
        // Below API level 11 the description text colour is forced to black.
        if (android.os.Build.VERSION.SDK_INT < 11)
            descriptionEdit.setTextColor(Color.BLACK);
        setDescriptionAutoFill();
    }

    /**
     * Builds suggestions from every stored description of this flow type with its frequency, the
     * current description and the configured suggestion count. A threshold of 1 shows them after
     * the first typed character. If the data file read throws GaldatiaException, the trace is
     * printed and any earlier adapter stays in place.
     */
    private void setDescriptionAutoFill() {
        try {
            DictionaryAutoFillAdapter adapter = new DictionaryAutoFillAdapter(
                    dataFile.getAllDescriptionsWithFrequency(getFlowType()),
                    getFlowDescription(), settingsService.getAutoFillCount());
            descriptionEdit.setThreshold(1);
            descriptionEdit.setAdapter(adapter);
        } catch (GaldatiaException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void update() {
        super.update();
        updateDate();
        updateSum();
        descriptionEdit.setText(getFlowDescription());
        // Rebuilding the adapter after each update lets descriptions from a just-saved record
        // appear as suggestions.
        setDescriptionAutoFill();
    }

    private void updateSum() {
        Float flowSum = getSavedSum();
        // A stored sum of 0 means no sum, so the field's current text is left as it is.
        if (flowSum != 0f)
            sumEdit.setText(numberPresenter.getNumberString(Double.valueOf(flowSum)));
    }

    protected void setSum(String sum) {
        sumEdit.setText(sum);
    }

    protected abstract String getFlowStringIdentifier();

    @Override
    protected void updateAfterTask() {
        // The record is cleared before the superclass update so the widgets are refilled from the
        // emptied record.
        resetFlow();
        super.updateAfterTask();
    }

    @Override
    protected void saveState() {
        super.saveState();
        try {
            // getSum text that does not parse is stored as 0, which updateSum later treats as no
            // sum; an empty field gives "" → NumberFormatException → saveSum(0).
            float sum = Float.parseFloat(getSum());
            saveSum(sum);
        } catch (NumberFormatException e) {
            saveSum(0);
        }
        setFlowSpecificData();
        saveDescription(descriptionEdit.getText().toString());
    }

    /**
     * Updates the stored record and the field together so the two stay in step.
     */
    protected void setDescription(String description) {
        saveDescription(description);
        descriptionEdit.setText(description);
    }

    /**
     * Clears the subclass record, moves focus to the sum, tells other pages to update, then
     * refills this page's widgets.
     */
    private void resetFlow() {
        clearFlow();
        sumEdit.requestFocus();
        notifyOthersForUpdate();
        update();
    }

    @Override
    public void onClick(View view) {
        // Both buttons were registered with this page as listener in initOnViewCreated; every
        // other view goes to the superclass handler.
        if (view == dateButton)
            showDateDialog();
        else if (view == calcButton)
            showCalculatorDialog();
        else
            super.onClick(view);
    }

    private void showDateDialog() {
        Calendar date = getSavedDate();
        DatePickerDialog dialog = new DatePickerDialog(
                getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The saved date is read again so that only year, month and day change and
                        // the other Calendar fields are kept. monthOfYear is zero-based like
                        // Calendar.MONTH, so March arrives as 2 and is set directly.
                        Calendar date = getSavedDate();
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.MONTH, monthOfYear);
                        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        saveDate(date);
                        updateDate();
                    }
                },
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        // A user setting switches the picker to calendar style.
        if (settingsService.showDateDialogAsCalendar())
            DateUtils.setDatePickerDialogAsCalendar(dialog);
        dialog.show();
    }

    private void updateDate() {
        Calendar date = getSavedDate();
        dateButton.setText(dateFormatter.format(date.getTime()));
    }

    private void save() {
        // Save keeps the page open; saveAndClose passes the same task to the variant that also
        // finishes the activity.
        doTaskAndSave(createSaveTask());
        FlurryManager.logSave(getFlowStringIdentifier());
    }

    private void saveAndClose() {
        doTaskSaveAndClose(createSaveTask());
        FlurryManager.logSaveAndClose(getFlowStringIdentifier());
    }

    private Task createSaveTask() {
        return new Task() {
            @Override
            protected boolean taskIsValid() {
                // Only emptiness is checked here; an empty field shows the enter-amount toast and
                // the task is not started.
                boolean isValid = sumEdit.length() != 0;
                if (!isValid)
                    Toast.makeText(getActivity(),
                            R.string.save_warning_enter_amount, Toast.LENGTH_LONG).show();
                return isValid;
            }

            @Override
            protected void doTask() {
                saveFlow();
            }
        };
    }

    /**
     * Reads date, corrected sum and description, passing an empty description as null. Only when
     * addRecord returns true and external storage is mounted is the sum field cleared and the file
     * written. The result is tryToSaveFile's value, otherwise false.
     */
    protected boolean saveFlow() {
        boolean saved = false;
        Calendar date = getSavedDate();
        String sum = getSum();
        String description = getFlowDescription();
        if (description.length() == 0)
            description = null;
        if (addRecord(date, sum, description)) {
            // With storage not mounted a toast is shown and the typed sum stays in the field.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                Toast.makeText(getActivity(), R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
            else {
                sumEdit.setText("");
                saved = tryToSaveFile();
            }
        }
        return saved;
    }

    protected abstract boolean addRecord(Calendar date, String sum, String description);

    /**
     * Flags the state for registration, registers this page as result listener, then opens the
     * dialog seeded from sumEdit.
     */
    protected void showCalculatorDialog() {
        calcState.setNeedToRegisterAsListener();
        calcState.registerListener(getActivity(), this);
        calcState.showDialog(getActivity(), getFragmentManager(), sumEdit);
    }

    @Override
    public void setCalculatedResult(double result) {
        sumEdit.setText(NumberPresenter.getString(result));
        calcState.unregisterListener(getActivity(), this);
    }

    protected abstract Calendar getSavedDate();

    protected abstract void saveDate(Calendar date);

    /**
     * Raw field text goes through NumberCorrector.correctString before it is parsed or stored.
     */
    private String getSum() {
        return NumberCorrector.correctString(sumEdit.getText().toString());
    }

    /**
     * These hooks let each subclass keep its own unsaved record: date, sum, description, extra
     * flow data, flow type and clearing.
     */
    protected abstract Float getSavedSum();

    protected abstract void saveSum(float sum);

    protected abstract void setFlowSpecificData();

    protected abstract FlowType getFlowType();

    protected abstract String getFlowDescription();

    protected abstract void saveDescription(String description);

    protected abstract void clearFlow();
}
