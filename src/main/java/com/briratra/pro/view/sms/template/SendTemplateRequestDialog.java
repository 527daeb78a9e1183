/*
 * Dialog for requesting a new SMS template: it shows the SMS body ready to edit, an email field
 * and an operation spinner. The positive button's listener is replaced in onStart, so the dialog
 * stays open while the input is invalid. Otherwise it runs the request on a background thread and
 * closes. It expects an Sms in its arguments, and its activity must implement
 * ISupportMessageSendObserver.
 */
package com.briratra.pro.view.sms.template;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.model.support.ISupportMessageSendObserver;
import com.briratra.pro.model.support.SupportMessageSender;

public class SendTemplateRequestDialog extends DialogFragment implements
        DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText smsBody;
    private EditText email;

    /**
     * Set by the spinner; stays null until an item is selected, and is the empty string while the
     * adapter's blank first entry is chosen.
     */
    private String selectedOperation;
    /**
     * Sender of the SMS from the arguments, filled in createView and sent with the request.
     */
    private String smsSender;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FlurryManager.logSmsTemplateRequestDialog();
        // The click listener passed here is an empty onClick, so the buttons do nothing through
        // it; the real positive action is set in onStart.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setView(createView())
                .setPositiveButton(R.string.sms_send_request_for_template,
                        this).setNegativeButton(android.R.string.cancel, this);

        return adb.create();
    }

    private View createView() {

        // The arguments must hold an Sms under ActivityNewTemplate.SmsKey.
        Sms sms = (Sms) getArguments().getSerializable(ActivityNewTemplate.SmsKey);
        // The sender is not editable in the dialog, so it is kept from the Sms here.
        smsSender = sms.getSender();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.template_send_dialog,
                null);
        smsBody = (EditText) dialogLayout.findViewById(R.id.editTextSmsBody);
        smsBody.setText(sms.getBody());
        email = (EditText) dialogLayout.findViewById(R.id.editTextEmail);

        Spinner operationSpinner = (Spinner) dialogLayout
                .findViewById(R.id.spinnerOperationType);
        SmsTemplateOperationAdapter adapter = new SmsTemplateOperationAdapter(
                getActivity());
        operationSpinner.setAdapter(adapter);
        operationSpinner.setOnItemSelectedListener(this);

        return dialogLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // A View listener on the button replaces AlertDialog's own handler, which would close
            // the dialog on any click; now it closes only through sendRequest.
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryToSendRequest();

                }
            });

        }
    }

    private void tryToSendRequest() {
        // These locals shadow the EditText fields and hold their current text.
        String email = getEmail();
        String smsBody = getSmsBody();
        if (isParametersCorrect(selectedOperation, email, smsBody)) {
            sendRequest(selectedOperation, email, smsBody);
        }
    }

    private String getEmail() {
        return email.getText().toString();
    }

    private String getSmsBody() {
        return smsBody.getText().toString();
    }

    /**
     * Checks run in order: operation, then email, then body. Only the first failure shows a toast,
     * e.g. a blank operation and a bad email show just the operation error.
     */
    private boolean isParametersCorrect(String operationType, String email,
                                        String smsBody) {
        boolean result;
        if (operationType == null || operationType.equals("")) {
            Toast.makeText(getActivity(),
                    R.string.sms_template_request_type_error, Toast.LENGTH_LONG)
                    .show();
            result = false;
        } else if (!SupportMessageSender.isEmailCorrect(email)) {
            Toast.makeText(getActivity(), R.string.support_request_email_error,
                    Toast.LENGTH_LONG).show();
            result = false;
        } else if (smsBody == null || smsBody.equals("")) {
            Toast.makeText(getActivity(), "sms body must be not empty",
                    Toast.LENGTH_LONG).show();
            result = false;
        } else
            result = true;

        return result;
    }

    private void sendRequest(String operationType, String email, String smsBody) {
        // The cast fails if the host activity does not implement ISupportMessageSendObserver.
        SmsTemplateRequestSender sender = new SmsTemplateRequestSender(
                getActivity(), (ISupportMessageSendObserver) getActivity(),
                email, smsSender, smsBody, operationType);
        // The sender runs on its own thread, so the UI thread is not blocked and the dialog can
        // close at once.
        Thread thread = new Thread(sender);
        thread.start();
        dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        selectedOperation = (String) parent.getAdapter().getItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
