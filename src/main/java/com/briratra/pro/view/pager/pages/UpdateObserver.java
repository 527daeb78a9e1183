/*
 * Pages that share data through the host TabActionBarActivity register with it when attached and
 * unregister when detached. The activity then calls them back through notifyMe. A page that
 * changes the shared data calls notifyOthersForUpdate so the activity passes the change to every
 * registered page. notifyWithFileReloading reopens the workbook before refreshing.
 */
package com.briratra.pro.view.pager.pages;

import android.app.Activity;

import com.briratra.pro.view.pager.TabActionBarActivity;

public abstract class UpdateObserver extends Page {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration runs after super.onAttach, so getActivity already returns the host. A host
        // of any other type is skipped without error.
        subscribeForUpdates();
    }

    private void subscribeForUpdates() {
        Activity parentActivity = getActivity();
        if(parentActivity instanceof TabActionBarActivity)
            ((TabActionBarActivity)parentActivity).registerObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unsubscribeForUpdates();
    }

    private void unsubscribeForUpdates() {
        Activity parentActivity = getActivity();
        if(parentActivity instanceof TabActionBarActivity)
            ((TabActionBarActivity)parentActivity).unregisterObserver(this);
    }

    public abstract void notifyMe();

    public void notifyWithFileReloading() {
        openXlsxFile();
        notifyMe();
    }

    protected void notifyOthersForUpdate() {
        getUpdatingActivity().notifyObserversForUpdate();
    }

    protected TabActionBarActivity getUpdatingActivity() {
        Activity activity = getActivity();
        // Throws rather than returning null, so notifyOthersForUpdate cannot continue without the
        // expected host.
        if(!(activity instanceof TabActionBarActivity))
            throw new RuntimeException("Wrong activity type. Expected TabActionBarActivity");
        return (TabActionBarActivity)activity;
    }
}
