/*
 * Page base that shows the open data file name as a link and the trial activation link; both are
 * set up when the view is created and refreshed whenever notifyMe is called.
 */
package com.briratra.pro.view.pager.pages.accounting;

import android.view.View;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.favorite.OperationHeader;

public abstract class PageWithTextLinks<T extends OperationHeader> extends AccountingPageWithVarFields<T> {

    private TextView trialActivation;

    @Override
    protected void initOnViewCreated(View view) {
        super.initOnViewCreated(view);
        initOpenDataFileView(view, R.id.textViewOpenDataFile);
        trialActivation = (TextView) view.findViewById(R.id.textViewGetProVersionForFree);
        initTrialActivator(trialActivation);
    }

    @Override
    public void notifyMe() {
        // getView() can be null if notified with no view, in which case initOpenDataFileView
        // returns early.
        updateOpenDataFileLink();
        initTrialActivator(trialActivation);
    }

    protected void updateOpenDataFileLink() {
        initOpenDataFileView(getView(), R.id.textViewOpenDataFile);
    }
}
