/*
 * Hides the soft keyboard through the window token of a view: the activity's focused view in one
 * overload, the fragment's root view in the other. Either overload does nothing when the activity
 * or the view is null.
 */
package com.briratra.pro.model.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHide {
    public static void hideKeyboard(Activity activity) {
        if(activity!=null) {
            View v = activity.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboard(Activity activity, Fragment fragment) {
        // The fragment itself must be non-null; only its view and the activity are checked.
        View v = fragment.getView();
        if (v != null) {
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
}
