/*
 * Callbacks through which PasswordChecker reports the result of its password dialog.
 */
package com.briratra.pro.model.settings;

public interface IPasswordCheckResultListener {
    void onCorrectPassword();
    void onWrongPassword();
    void onCancel();
}
