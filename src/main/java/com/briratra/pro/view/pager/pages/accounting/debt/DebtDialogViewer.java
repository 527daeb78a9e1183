/*
 * Creates a DebtActionDialog, attaches the debt through createArguments, and shows it with the
 * activity's support fragment manager under the tag debt_action.
 */
package com.briratra.pro.view.pager.pages.accounting.debt;

import android.os.Bundle;

import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.view.pager.TabActionBarActivity;

public class DebtDialogViewer {
    public void showDialog(TabActionBarActivity activity, Debt debtToEdit) {
        DebtActionDialog dialog = new DebtActionDialog();
        Bundle args = DebtActionDialog.createArguments(debtToEdit);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "debt_action");
    }
}
