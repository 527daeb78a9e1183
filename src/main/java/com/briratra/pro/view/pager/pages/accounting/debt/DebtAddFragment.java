/*
 * Page for entering a new debt, built on MoneyAccountingPage. The base class drives the shared
 * sum, date, account and description fields and calls the overrides here, which map them onto the
 * debt slots of the shared state object. This page adds a payment date button, defaulting to a
 * week ahead, and a subject field that can be filled from the contacts picker. Fields can also be
 * filled from favorite debt operations. addRecord checks that a subject was entered, writes the
 * debt with the state's debt type and payment date, then recomputes debt alarms from all debt
 * records.
 */
package com.briratra.pro.view.pager.pages.accounting.debt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.contacts.PhoneBookContactsProvider;
import com.briratra.pro.model.data.favorite.DebtOperationHeader;
import com.briratra.pro.model.data.favorite.FavoriteDebtsProvider;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.utils.KeyboardHide;
import com.briratra.pro.view.DateUtils;
import com.briratra.pro.view.pager.pages.accounting.MoneyAccountingPage;
import com.briratra.pro.view.pager.pages.accounting.PageWithFavoriteOperations;

import java.util.Calendar;
import java.util.List;

public class DebtAddFragment extends MoneyAccountingPage<DebtOperationHeader> {
    private Button dateOfPaymentButton;
    private ImageButton subjectButton;
    /**
     * Request code for the contact picker, matched in onActivityResult to recognize its result.
     */
    protected final int PickContact = 666;
    private EditText subjectField;

    public DebtAddFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_debt_add;
    }

    @Override
    protected void initOnViewCreated(View rootView) {
        super.initOnViewCreated(rootView);
        // Each time the view is created, the stored payment date is overwritten with now plus
        // seven days, for example day 10 of the year becomes day 17.
        savePaymentDate();
        dateOfPaymentButton = (Button) rootView.findViewById(R.id.buttonPaymentDate);
        dateOfPaymentButton.setOnClickListener(this);
        subjectButton = (ImageButton) rootView.findViewById(R.id.buttonEditSubject);
        subjectButton.setOnClickListener(this);
        subjectField = (EditText) rootView.findViewById(R.id.editTextDebtSubject);
    }

    @Override
    protected ArrayAdapter<DebtOperationHeader> createFavoriteOperationsAdapter(
            List<DebtOperationHeader> favorite, PageWithFavoriteOperations.OperationHeaderSelectListener<DebtOperationHeader> operationHeaderSelectListener) {
        return new DebtFavoriteOperationsAdapter(getActivity(), favorite, operationHeaderSelectListener);
    }

    @Override
    protected List<DebtOperationHeader> getFavoriteOperations() {
        FavoriteDebtsProvider provider = new FavoriteDebtsProvider(dataFile);
        return provider.getFavoriteOperations();
    }

    @Override
    protected void initFieldsWithFavorite(DebtOperationHeader operation, String selectedSum) {
        setSelectedAccount(operation.getAccount());
        setSubject(operation.getSubject());
        setDescription(operation.getDescription());
        if (selectedSum.length() > 0) {
            setSum(selectedSum);
        }
    }

    private void setSubject(String subject) {
        subjectField.setText(subject);
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Debt;
    }

    private void savePaymentDate() {
        Calendar paymentDate = Calendar.getInstance();
        paymentDate.add(Calendar.DAY_OF_YEAR, 7);
        state.setDebtPaymentDate(paymentDate);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The base menu is inflated only when either save item is missing, so the menu does not
        // get the save items twice when both are already present.
        if ((menu.findItem(R.id.menu_save) == null) || (menu.findItem(R.id.menu_save_and_exit) == null)) {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == dateOfPaymentButton) {
            showPaymentDateDialog();
        } else if (view == subjectButton) {
            selectSubject();
        }
        // Always forwarded after the page's own buttons are handled, so the base class still
        // reacts to its own views.
        super.onClick(view);
    }

    private void showPaymentDateDialog() {
        Calendar date = getSavedPaymentDate();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Starts from the saved payment date so that its time of day is kept, and
                        // the state is written before updatePaymentDate reads it back for the
                        // button text.
                        Calendar date = getSavedPaymentDate();
                        date.set(year, monthOfYear, dayOfMonth);
                        state.setDebtPaymentDate(date);
                        updatePaymentDate();
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        // A user setting decides whether the picker is switched to calendar style before it is
        // shown.
        if (settingsService.showDateDialogAsCalendar()) {
            DateUtils.setDatePickerDialogAsCalendar(dialog);
        }
        dialog.show();
    }

    private void selectSubject() {
        launchSelectContactActivity();
    }

    private void launchSelectContactActivity() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PickContact);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "ActivityNotFoundException: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick or another request code leaves the subject untouched.
        if ((requestCode == PickContact) && (resultCode == Activity.RESULT_OK)) {
            Uri uri = data.getData();
            setContactFromContactBook(uri);
        }
    }

    private void setContactFromContactBook(Uri contactData) {
        PhoneBookContactsProvider phoneBookContactsProvider = new PhoneBookContactsProvider(getActivity());
        String contact = phoneBookContactsProvider.getContact(contactData);
        // Written to both the state and the field so that a later update(), which reloads the
        // field from state, keeps the picked contact.
        state.setDebtSubject(contact);
        subjectField.setText(contact);
    }

    @Override
    protected Float getSavedSum() {
        // These hooks give the base class the debt-specific slots of the shared state for sum,
        // date, description and account position.
        return state.getDebtSum();
    }

    @Override
    protected Calendar getSavedDate() {
        return state.getDebtDate();
    }

    @Override
    protected void saveDate(Calendar date) {
        state.setDebtDate(date);
    }

    @Override
    protected String getFlowDescription() {
        return state.getDebtDescription();
    }

    @Override
    protected void saveSum(float sum) {
        state.setDebtSum(sum);
    }

    @Override
    protected void saveDescription(String description) {
        state.setDebtDescription(description);
    }

    @Override
    protected int getSavedAccount() {
        return state.getDebtAccount();
    }

    @Override
    protected void saveSelectedAccount(int selectedAccountPos) {
        state.setDebtAccount(selectedAccountPos);
    }

    @Override
    protected void clearFlow() {
        state.clearDebt();
    }

    @Override
    protected void setFlowSpecificData() {
        // Copies the subject text into the state, so the typed subject survives update(), which
        // reloads the field from state.
        state.setDebtSubject(subjectField.getText().toString());
    }

    @Override
    protected boolean addRecord(Calendar date, String sum, String description) {
        boolean added;
        String subject = subjectField.getText().toString();
        // An empty subject is rejected with a toast and false is returned, without touching the
        // data file.
        if (subject.length() == 0) {
            Toast.makeText(getActivity(), R.string.debt_subject_not_set_error, Toast.LENGTH_LONG).show();
            added = false;
        } else {
            try {
                // The debt type and payment date come from the shared state, not from the fields
                // that the base class passes in.
                dataFile.addDebt(state.getDebtType(), sum, date, state.getDebtPaymentDate(), subject, description, getSelectedAccount());
                // Alarms are recomputed from all debt records only after the debt was added
                // without an exception.
                DebtAlarmManager debtAlarmManager = new DebtAlarmManager(getActivity());
                debtAlarmManager.createDebtAlarms(dataFile);
                added = true;
            } catch (GaldatiaException e) {
                e.printStackTrace();
                added = false;
            }
        }
        return added;
    }

    @Override
    protected String getFlowStringIdentifier() {
        return "debt";
    }

    @Override
    public void notifyMe() {
        update();
    }

    @Override
    protected void update() {
        // The base fields are refreshed first, then the payment date button and the subject are
        // refreshed from the state.
        super.update();
        updatePaymentDate();
        subjectField.setText(state.getDebtSubject());
    }

    @Override
    public int getPageId() {
        return -1;
    }

    private void updatePaymentDate() {
        Calendar date = getSavedPaymentDate();
        dateOfPaymentButton.setText(dateFormatter.format(date.getTime()));
    }

    public Calendar getSavedPaymentDate() {
        return state.getDebtPaymentDate();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the page stops, so it does not stay open over the next
        // screen.
        KeyboardHide.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        // The options menu is hidden and torn down before the base class destroys the view.
        onDestroyOptionsMenu();
        super.onDestroyView();
    }

    @Override
    public void onDestroyOptionsMenu() {
        setMenuVisibility(false);
        super.onDestroyOptionsMenu();
    }
}
