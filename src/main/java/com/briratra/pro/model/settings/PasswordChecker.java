/*
 * Asks for the password in a dialog when SettingsService holds a non-empty one, and reports the
 * result to the listener. When OK is pressed, the entered text is compared with the stored
 * password: a match calls onCorrectPassword, and a mismatch shows a toast and opens a new dialog.
 * This repeats until the password is right or the user cancels. The negative button, or cancelling
 * the dialog, calls onCancel. When no password is set, nothing is shown and no callback runs.
 */
package com.briratra.pro.model.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.galdatia.pro.R;

public class PasswordChecker implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {

    /**
     * A new field is created with each dialog, so onClick reads the text of the dialog shown most
     * recently.
     */
    private EditText passwordInput;
    private SettingsService settingsService;
    private IPasswordCheckResultListener checkResultListener;
    private Context context;

    public PasswordChecker(IPasswordCheckResultListener checkListener, Context context) {
        this.context = context;
        settingsService = new SettingsService(context);
        checkResultListener = checkListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String enteredPassword = passwordInput.getText().toString();
            // The comparison is exact and case-sensitive.
            if (enteredPassword.equals(settingsService.getPassword())) {
                checkResultListener.onCorrectPassword();
            } else {
                Toast.makeText(context, R.string.wrong_password, Toast.LENGTH_LONG).show();
                showPasswordDialog();
            }
        } else {
            checkResultListener.onCancel();
        }
    }

    /**
     * The caller must handle the case of no password itself, because in that case no listener
     * method is called.
     */
    public void demandPasswordIfNeeded() {
        if (!settingsService.getPassword().equals("")) {
            showPasswordDialog();
        }
    }

    private void showPasswordDialog() {
        AlertDialog dialog = createPasswordEditDialog();
        dialog.show();
    }

    /**
     * This object listens for both buttons and for cancel, so all three results come back through
     * onClick or onCancel.
     */
    private AlertDialog createPasswordEditDialog() {
        passwordInput = new EditText(context);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.enter_password_dialog))
                .setView(passwordInput)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setOnCancelListener(this)
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        checkResultListener.onCancel();
    }
}
