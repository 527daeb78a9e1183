/*
 * Lets a fragment receive category choices by registering it with a host activity that implements
 * ICategorySelectCommunicationActivity. The base class's flag controls whether
 * registerListenerInternal runs. The public methods take an already typed listener, so a caller
 * can use them directly without going through that flag.
 */
package com.briratra.pro.view.pager.pages.accounting.listenerstate;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.briratra.pro.view.categories.ICategorySelectCommunicationActivity;
import com.briratra.pro.view.categories.ICategorySelectListener;

public class ChangeCategoryListenerState extends ListenerStateBase {
    @Override
    protected void registerListenerInternal(Activity activity, Fragment listener) {
        // The Fragment is checked and cast first, and IllegalAccessError is thrown if it does not
        // implement ICategorySelectListener.
        registerSelectCategoryListener(activity, getListener(listener));
    }

    public void registerSelectCategoryListener(Activity activity, ICategorySelectListener listener) {
        getActivity(activity).registerCategorySelectListener(listener);
    }

    @Override
    protected void unregisterListenerInternal(Activity activity, Fragment listener) {
        unregisterSelectCategoryListener(activity, getListener(listener));
    }

    public void unregisterSelectCategoryListener(Activity activity, ICategorySelectListener listener) {
        getActivity(activity).unregisterCategorySelectListener(listener);
    }

    /**
     * A null activity fails here too, since instanceof is false for null, so the method returns
     * either a usable interface or throws.
     */
    private ICategorySelectCommunicationActivity getActivity(Activity activity) {
        if (!(activity instanceof ICategorySelectCommunicationActivity)) {
            throw new IllegalAccessError("This fragment must be created only in ICategorySelectCommunicationActivity");
        }
        return (ICategorySelectCommunicationActivity) activity;
    }

    private ICategorySelectListener getListener(Fragment listener) {
        if (!(listener instanceof ICategorySelectListener)) {
            throw new IllegalAccessError("Fragment doesn't implement ICategorySelectListener");
        }
        return (ICategorySelectListener) listener;
    }
}
