/*
 * Shows a dialog for one debt, where the user can repay it from a chosen account, move its payment
 * date, delete it, or cancel. The debt comes in the fragment arguments built by createArguments.
 * onCreateDialog loads the data file and the account names before createDialogView binds the
 * fields and buttons. Each action edits the data file and saves it, then update() notifies the
 * hosting TabActionBarActivity's observers and dismisses the dialog. Repaying first rewrites the
 * debt's account when the spinner differs from the stored one, and stops early if that rewrite
 * fails.
 */
package com.briratra.pro.view.pager.pages.accounting.debt;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.view.pager.TabActionBarActivity;

import java.io.IOException;
import java.util.Calendar;

public class DebtActionDialog extends DialogFragment implements View.OnClickListener {
    private ArrayAdapter<String> accountAdapter;
    private Spinner accountSpinner;
    /**
     * The debt being acted on; after an account change it is replaced by the record re-read from
     * the debt sheet, so that repayDebt receives the updated account.
     */
    private Debt debtToEdit;
    private EditText sumToRepay;
    private IDataFile dataFile;
    /**
     * Set by updateAccountIfNeeded so that repay can return without repaying, notifying or
     * dismissing when the account edit threw.
     */
    private boolean accountUpdateFailed;
    private static final String DebtKey = "debt_to_edit";

    /**
     * Packs the debt under DebtKey; onCreateDialog reads it back, so the dialog must be given
     * these arguments before it is shown.
     */
    public static Bundle createArguments(Debt debtToEdit) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(DebtKey, debtToEdit);
        return arguments;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            dataFile = DataFile.getInstance(getActivity());
            debtToEdit = (Debt) getArguments().getSerializable(DebtKey);
            accountAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, dataFile.getAccountNames());
        } catch (IOException | XlsxException | GaldatiaException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return new AlertDialog.Builder(getActivity()).setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(createDialogView());
        return builder.create();
    }

    private View createDialogView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.debt_action_dialog, null);
        setText(view, R.id.textViewSubject, debtToEdit.getSubject());
        sumToRepay = (EditText) view.findViewById(R.id.editTextSum);
        // Prefilled with the debt's whole sum; whatever text the field holds when OK is pressed is
        // passed to repayDebt.
        sumToRepay.setText(debtToEdit.getSum());
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner = (Spinner) view.findViewById(R.id.spinnerAccount);
        accountSpinner.setAdapter(accountAdapter);
        // Runs only after the adapter is attached, because the selection is a position within that
        // adapter.
        selectAccount();
        setText(view, R.id.textViewDescription, debtToEdit.getDescription());
        initButton(view, R.id.buttonOk);
        initButton(view, R.id.buttonPostpone);
        initButton(view, R.id.buttonDelete);
        initButton(view, R.id.buttonCancel);
        return view;
    }

    private void setText(View view, int textViewId, String text) {
        TextView textView = (TextView) view.findViewById(textViewId);
        textView.setText(text);
    }

    private void initButton(View rootView, int buttonId) {
        rootView.findViewById(buttonId).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonOk) {
            repay();
        } else if (view.getId() == R.id.buttonPostpone) {
            postpone();
        } else if (view.getId() == R.id.buttonDelete) {
            delete();
        } else {
            dismiss();
        }
    }

    private void delete() {
        try {
            // On failure a toast is shown but update() still runs, so the dialog closes and
            // observers are notified either way.
            dataFile.getDebtSheet().deleteRecord(debtToEdit);
            dataFile.saveAndUpdate(getActivity());
        } catch (XlsxException | IOException e) {
            String errorMessage = getActivity().getString(R.string.debt_delete_error) + e.getMessage();
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        update();
    }

    private void postpone() {
        Calendar date = debtToEdit.getPaymentDate();
        // A payment date already in the past makes the picker open at tomorrow instead; a debt due
        // three days ago opens at today plus one day.
        if (date.before(Calendar.getInstance())) {
            date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_YEAR, 1);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Starts from the current moment, so the stored payment date keeps the
                        // current time of day and only year, month and day come from the picker.
                        Calendar date = Calendar.getInstance();
                        date.set(year, monthOfYear, dayOfMonth);
                        updateDebtDate(date);
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void updateDebtDate(Calendar newDate) {
        try {
            // Rewrites the record at the same record index with every field taken from the debt
            // except the payment date.
            dataFile.editDebt(debtToEdit.getDebtType(), debtToEdit.getSum(), debtToEdit.getDate(), newDate,
                    debtToEdit.getSubject(), debtToEdit.getAccount(), debtToEdit.getDescription(), debtToEdit.getRecordIndex());
            dataFile.saveAndUpdate(getActivity());
        } catch (GaldatiaException e) {
            String errorMessage = getActivity().getString(R.string.debt_postpone_error) + e.getMessage();
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (XlsxException | IOException e) {
            String errorMessage = getActivity().getString(R.string.debt_postpone_error) + e.getMessage();
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        update();
    }

    private void repay() {
        try {
            // The account is switched before repaying so that the repayment is recorded against
            // the account the user picked in the spinner.
            updateAccountIfNeeded();
            if (accountUpdateFailed) {
                return;
            }
            dataFile.repayDebt(debtToEdit, sumToRepay.getText().toString());
            dataFile.saveAndUpdate(getActivity());
        } catch (GaldatiaException e) {
            String errorMessage = getActivity().getString(R.string.debt_repay_error) + e.getMessage();
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (XlsxException | IOException e) {
            String errorMessage = getActivity().getString(R.string.debt_repay_error) + e.getMessage();
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        update();
    }

    private void updateAccountIfNeeded() {
        String account = getSelectedAccount();
        // Reset on each call so that an earlier failure does not block a later repayment.
        accountUpdateFailed = false;
        // An empty selection is returned as "", so this differs from any non-empty stored account
        // and triggers an edit.
        if (!account.equals(debtToEdit.getAccount())) {
            try {
                dataFile.editDebt(debtToEdit.getDebtType(), debtToEdit.getSum(), debtToEdit.getDate(), debtToEdit.getPaymentDate(),
                        debtToEdit.getSubject(), account, debtToEdit.getDescription(), debtToEdit.getRecordIndex());
                // Re-read by record index so that debtToEdit reflects the edit just written.
                debtToEdit = dataFile.getDebtSheet().getDebtByIndex(debtToEdit.getRecordIndex());
            } catch (GaldatiaException e) {
                accountUpdateFailed = true;
                String errorMessage = getActivity().getString(R.string.debt_repay_error) + e.getMessage();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Observers are notified only when the host is a TabActionBarActivity, but the dialog is
     * dismissed in every case.
     */
    private void update() {
        FragmentActivity activity = getActivity();
        if (activity instanceof TabActionBarActivity) {
            ((TabActionBarActivity) activity).notifyObserversForUpdate();
        }
        dismiss();
    }

    private void selectAccount() {
        // A null or empty account leaves the spinner on its default position.
        if (debtToEdit.getAccount() == null || debtToEdit.getAccount().length() == 0) {
            return;
        }
        int positionToSelect = accountAdapter.getPosition(debtToEdit.getAccount());
        accountSpinner.setSelection(positionToSelect);
    }

    private String getSelectedAccount() {
        // Returns "" when the spinner has no selected item, so the equals check in
        // updateAccountIfNeeded never gets null.
        String account = (String) accountSpinner.getSelectedItem();
        if (account == null) {
            account = "";
        }
        return account;
    }
}
