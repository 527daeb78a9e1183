/*
 * Shows messages as dialog fragments through the FragmentManager given at construction, taking the
 * text either from a string resource or as a literal. showAlert instead builds a plain AlertDialog
 * on the given Context, whose OK button has no listener and only closes it.
 */
package com.briratra.pro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.briratra.pro.view.pager.dialog.MessageDialog;
import com.briratra.pro.view.pager.dialog.ResourceMessageDialog;

public class MessageViewer {

    private FragmentManager fragmentManager;

    public MessageViewer(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void showMessage(int resourceId){
        ResourceMessageDialog dialog =
                ResourceMessageDialog.createDialog(resourceId);
        // Each kind of dialog is shown under its own fixed fragment tag.
        dialog.show(fragmentManager, "res_dialog");
    }

    public void showMessage(String message) {
        MessageDialog dialog = MessageDialog.createDialog(message);
        dialog.show(fragmentManager, "message_dialog");
    }

    public static void showAlert(int messageResId, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }
}
