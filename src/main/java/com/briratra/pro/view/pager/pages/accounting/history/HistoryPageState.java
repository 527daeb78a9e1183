/*
 * Registers the history page for results from its category and account selection dialogs, and
 * keeps that registration state across instance saves. Before opening a dialog it marks its state
 * object and registers itself with the activity. When a result arrives it unregisters and forwards
 * the choice to HistoryPage. Both state objects are stored in the Bundle as Serializable values
 * and registered again on restore, so a dialog that outlives an activity restart still reaches the
 * new page.
 */
package com.briratra.pro.view.pager.pages.accounting.history;

import android.os.Bundle;

import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.view.accounts.IAccountSelectListener;
import com.briratra.pro.view.categories.ICategorySelectListener;
import com.briratra.pro.view.pager.pages.accounting.listenerstate.ChangeCategoryListenerState;
import com.briratra.pro.view.pager.pages.accounting.listenerstate.HistoryAccountSelectListenerState;

public class HistoryPageState implements ICategorySelectListener, IAccountSelectListener {

    private static final String ChangeCategoryListenerStateKey = "change_category_listener_state";
    private static String AccountListenerStateKey = "account_listener_state";
    private final HistoryPage page;
    private ChangeCategoryListenerState changeCategoryListenerState;
    private HistoryAccountSelectListenerState accountSelectDialogState;

    HistoryPageState(HistoryPage page) {
        this.page = page;
        changeCategoryListenerState = new ChangeCategoryListenerState();
        accountSelectDialogState = new HistoryAccountSelectListenerState();
    }

    void onViewStateRestored(Bundle savedInstanceState) {
        // A bundle without this key gives null, and a fresh state object is used, so the register
        // call below always has a target.
        changeCategoryListenerState = (ChangeCategoryListenerState) savedInstanceState.getSerializable(ChangeCategoryListenerStateKey);
        if (changeCategoryListenerState == null)
            changeCategoryListenerState = new ChangeCategoryListenerState();
        changeCategoryListenerState.registerSelectCategoryListener(page.getActivity(), this);

        accountSelectDialogState = (HistoryAccountSelectListenerState) savedInstanceState.getSerializable(AccountListenerStateKey);
        if (accountSelectDialogState == null)
            accountSelectDialogState = new HistoryAccountSelectListenerState();
        accountSelectDialogState.registerAccountSelectListener(page.getActivity(), this);
    }

    void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(ChangeCategoryListenerStateKey, changeCategoryListenerState);
        outState.putSerializable(AccountListenerStateKey, accountSelectDialogState);
    }

    void showChangeCategoryDialog() {
        // Registration happens before the dialog is shown, so the selection is not lost.
        changeCategoryListenerState.setNeedToRegisterAsListener();
        changeCategoryListenerState.registerSelectCategoryListener(page.getActivity(), this);
        initiateChangingCategory();
    }

    private void initiateChangingCategory() {
        AllCategoriesSelectDialog dialog = new AllCategoriesSelectDialog();
        dialog.show(page.getFragmentManager(), "expense_cat");
    }

    @Override
    public void setSelectedCategory(CategoryBase category) {
        // Unregistering first means this object gets only the answer to the dialog it opened, not
        // selections made later elsewhere.
        changeCategoryListenerState.unregisterSelectCategoryListener(page.getActivity(), this);
        page.setSelectedCategory(category);
    }

    @Override
    public void setDialogSelectedAccount(int selectedAccount) {
        accountSelectDialogState.unregisterAccountSelectListener(page.getActivity(), this);
        page.setDialogSelectedAccount(selectedAccount);
    }

    /**
     * Same order as the category dialog: mark, register, then let the state object show its own
     * dialog.
     */
    public void showChangeAccountDialog() {
        accountSelectDialogState.setNeedToRegisterAsListener();
        accountSelectDialogState.registerAccountSelectListener(page.getActivity(), this);
        accountSelectDialogState.showDialog(page.getActivity(), page.getFragmentManager());
    }
}
