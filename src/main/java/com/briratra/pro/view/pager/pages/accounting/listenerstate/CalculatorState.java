/*
 * Registers a fragment as a receiver of calculator results on its host activity and opens the
 * calculator dialog. The base class's flag decides when registering runs. Each call here checks
 * the types of the activity and the fragment and forwards to the activity's register or unregister
 * method.
 */
package com.briratra.pro.view.pager.pages.accounting.listenerstate;

import and.rivary.dialogcalc.CalculatorDialog;
import and.rivary.dialogcalc.CalculatorManager;
import and.rivary.dialogcalc.ICalcCommunicationActivity;
import and.rivary.dialogcalc.ICalculatorResultListener;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import java.io.Serializable;

public class CalculatorState extends ListenerStateBase implements Serializable {
    @Override
    protected void registerListenerInternal(Activity activity, Fragment listener) {
        // Java evaluates the argument first, so a fragment without ICalculatorResultListener
        // throws IllegalAccessError before the activity is checked.
        getActivity(activity).registerCalcResultListener(getListener(listener));
    }

    @Override
    protected void unregisterListenerInternal(Activity activity, Fragment listener) {
        getActivity(activity).unregisterCalcResultListener(getListener(listener));
    }

    public void showDialog(Activity activity, FragmentManager fragmentManager, EditText initialNumberProvider) {
        // A new CalculatorManager and a new CalculatorDialog are built on every call, and the
        // EditText is handed to the manager along with the dialog.
        CalculatorManager calculatorManager = new CalculatorManager(activity, fragmentManager);
        calculatorManager.showCalculatorDialog(new CalculatorDialog(), initialNumberProvider);
    }

    private ICalcCommunicationActivity getActivity(Activity activity) {
        if (!(activity instanceof ICalcCommunicationActivity)) {
            throw new IllegalAccessError("This fragment must be created only in ICalcCommunicationActivity");
        }
        return (ICalcCommunicationActivity) activity;
    }

    private ICalculatorResultListener getListener(Fragment listener) {
        if (!(listener instanceof ICalculatorResultListener)) {
            throw new IllegalAccessError("Fragment doesn't implement ICalculatorResultListener");
        }
        return (ICalculatorResultListener) listener;
    }
}
