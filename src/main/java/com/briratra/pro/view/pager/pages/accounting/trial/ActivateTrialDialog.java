/*
 * Shows a dialog for unlocking the trial: the user can share the app, send a link with an email
 * address on a background thread, or enter an activation code that TrialActivator checks and
 * stores. onCreateDialog inflates the view once and fills the three EditText fields that the click
 * handlers read later, so those handlers only work after the dialog has been created. A successful
 * activation calls notifyObserversForUpdate on the host when it is a TabActionBarActivity, then
 * dismisses the dialog. Sending requires the host activity to implement
 * ISupportMessageSendObserver, which is handed to the sender.
 */
package com.briratra.pro.view.pager.pages.accounting.trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.support.ISupportMessageSendObserver;
import com.briratra.pro.model.support.SupportMessageSender;
import com.briratra.pro.view.pager.TabActionBarActivity;
import com.briratra.pro.view.share.ShareHelper;

public class ActivateTrialDialog extends DialogFragment implements View.OnClickListener {

    private EditText linkToSend;
    private EditText emailEditText;
    private EditText activationCode;

    private final static String requestSubject = "get free code";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // init is an empty hook run before the view is built, which a subclass can override.
        init();

        // Only Cancel belongs to the AlertDialog itself; the share, send and activate buttons live
        // in the inflated layout, so pressing them never closes the dialog on its own.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setView(createDialogView())
                .setNegativeButton(android.R.string.cancel, null)
                .setTitle(R.string.activate_trial_title);
        return adb.create();

    }

    protected void init() {
    }

    private View createDialogView() {

        // The parent is null because the AlertDialog supplies the container through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activate_pro_for_free_dialog, null);

        initButton(view, R.id.buttonShare);
        initButton(view, R.id.buttonSend);
        initButton(view, R.id.buttonActivate);

        // These fields are assigned only here and read by the click handlers, so they stay null
        // until onCreateDialog has run.
        linkToSend = (EditText) (view.findViewById(R.id.editTextLinkToSend));
        emailEditText = (EditText) (view.findViewById(R.id.editTextEmail));
        activationCode = (EditText) (view.findViewById(R.id.editTextActivationCode));

        return view;
    }

    /**
     * Looks up a view by id in the inflated layout and routes its clicks to onClick, which
     * dispatches by id.
     */
    private void initButton(View rootView, int buttonIndex) {
        View buttonToFindSmartNumbers = rootView.findViewById(buttonIndex);
        buttonToFindSmartNumbers.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.buttonShare:
                share();
                break;

            case R.id.buttonSend:
                sendLink();
                break;

            case R.id.buttonActivate:
                tryToActivate();
                break;
        }
    }

    private void tryToActivate() {

        String code = activationCode.getText().toString();

        // Empty text gets its own message before any parsing; text of only spaces is not empty and
        // is rejected by the validity check instead.
        if (code.equals("")) {
            Toast.makeText(getActivity(), R.string.activate_trial_error_empty_code, Toast.LENGTH_LONG).show();
            return;
        }

        TrialActivator activator = new TrialActivator();
        // The format and time window are checked here so a bad code gets a message, and
        // tryToActivate repeats the same check.
        if (!activator.isCodeValid(code)) {
            Toast.makeText(getActivity(), R.string.activate_trial_error_wrong_code, Toast.LENGTH_LONG).show();
            return;
        }

        // False here also covers settings that no longer allow a trial, and in that case no
        // message is shown and the dialog stays open.
        if (activator.tryToActivate(getActivity(), code)) {
            if(getActivity() instanceof TabActionBarActivity)
                ((TabActionBarActivity) getActivity()).notifyObserversForUpdate();
            dismiss();
        }

    }

    private void sendLink() {
        String link = linkToSend.getText().toString();
        String email = emailEditText.getText().toString();

        // The link is checked first, so an empty link is reported even when the email is also
        // wrong.
        if (link.equals("")) {
            Toast.makeText(getActivity(), R.string.activate_trial_error_empty_link, Toast.LENGTH_LONG).show();
            return;
        }

        if (!SupportMessageSender.isEmailCorrect(email)) {
            Toast.makeText(getActivity(), R.string.support_request_email_error, Toast.LENGTH_LONG).show();
            return;
        }

        // The host must implement ISupportMessageSendObserver, otherwise a RuntimeException is
        // thrown after both inputs have passed validation.
        if (!(getActivity() instanceof ISupportMessageSendObserver)) {
            throw new RuntimeException("ActivateProForFreeDialog must be created only in activity with implementation of ISupportMessageSendObserver");
        }

        ISupportMessageSendObserver observer = (ISupportMessageSendObserver) getActivity();

        SupportMessageSender messageSender = new SupportMessageSender(
                observer,
                email,
                requestSubject,
                link);

        // The message is sent off the UI thread, and the dialog neither waits for nor joins that
        // thread.
        Thread thread = new Thread(messageSender);
        thread.start();
        // The analytics event is logged as soon as the thread starts, whatever the outcome of the
        // send.
        FlurryManager.logSendTrialActivationCode();
    }

    private void share() {
        ShareHelper.shareWith(getActivity());
    }

}
