/*
 * Builds simple row views for an account. getDetailedView shows the name with its coloured balance
 * from AccountDisplay, while getView shows only the name in accent style. Each call creates a new
 * LinearLayout holding one TextView in the parent's context, and no view is reused.
 */
package com.briratra.pro.view.accounts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratra.pro.view.ResultTextPresenter;

public class AccountViewer {

    public View getDetailedView(String name, ViewGroup parent)
    {
        LinearLayout ll = new LinearLayout(parent.getContext());
        TextView view = new TextView(parent.getContext());

        // Reads the balance from the data file again on every call.
        view.setText(AccountDisplay.getAccountDisplaySpannedText(name, parent.getContext()));
        ll.addView(view);

        return ll;

    }

    public View getView(String name, ViewGroup parent)
    {
        LinearLayout ll = new LinearLayout(parent.getContext());
        TextView view = new TextView(parent.getContext());


        ResultTextPresenter textPresenter = new ResultTextPresenter(parent.getContext());
        view.setText(textPresenter.getSpannableAccentString(name));

        ll.addView(view);

        return ll;
    }

}
