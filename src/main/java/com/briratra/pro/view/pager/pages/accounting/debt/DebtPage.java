/*
 * Hosts the debt page. Two toggle buttons choose what the child container shows: the add form for
 * a borrowed debt, the add form for a lent debt, or the debt list when neither is checked.
 * Checking one toggle quietly unchecks the other, so at most one stays checked. Without the full
 * version, checking a toggle while two or more unpaid debts exist shows the pro-version alert and
 * returns to the list instead. The page's menu visibility is passed on to the current add form.
 */
package com.briratra.pro.view.pager.pages.accounting.debt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.view.pager.pages.Page;
import com.briratra.pro.view.pager.pages.ProVersionAlert;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.util.List;

public class DebtPage extends Page {
    private DebtAddFragment debtAddFragment = null;
    private ToggleButton borrow;
    private ToggleButton lend;
    private SettingsService settingsService;

    @Override
    protected int getLayoutId() {
        return R.layout.page_debt;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The reference is null while the list is shown, so only an add form receives the
        // visibility.
        if (debtAddFragment != null) {
            debtAddFragment.setMenuVisibility(menuVisible);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected void initOnViewCreated(View rootView) {
        settingsService = new SettingsService(getActivity());
        lend = (ToggleButton) rootView.findViewById(R.id.toggleButtonLend);
        lend.setOnCheckedChangeListener(createOnLendCheckChangedListener());

        borrow = (ToggleButton) rootView.findViewById(R.id.toggleButtonBorrow);
        borrow.setOnCheckedChangeListener(createOnBorrowCheckChangedListener());

        // The first content follows the toggles' checked state, which shows the list when neither
        // is checked.
        setDebtFragment();
    }

    private CompoundButton.OnCheckedChangeListener createOnBorrowCheckChangedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the offer is shown, unchecking re-enters this listener with false, which
                // calls setDebtFragment; setDebtList then replaces whatever that showed with the
                // list.
                if (isChecked && showByOfferDialogIfNeeded()) {
                    borrow.setChecked(false);
                    setDebtList();
                } else {
                    if (isChecked) {
                        // The other toggle's listener is detached while it is unchecked, so its
                        // handler does not replace the fragment a second time. A fresh listener is
                        // then attached.
                        lend.setOnCheckedChangeListener(null);
                        lend.setChecked(false);
                        lend.setOnCheckedChangeListener(createOnLendCheckChangedListener());
                    }
                    // On uncheck this shows the list, unless the other toggle is still checked.
                    setDebtFragment();
                }
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener createOnLendCheckChangedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as the borrow listener, with the two toggles swapped.
                if (isChecked && showByOfferDialogIfNeeded()) {
                    lend.setChecked(false);
                    setDebtList();
                } else {
                    if (isChecked) {
                        borrow.setOnCheckedChangeListener(null);
                        borrow.setChecked(false);
                        borrow.setOnCheckedChangeListener(createOnBorrowCheckChangedListener());
                    }
                    setDebtFragment();
                }
            }
        };
    }

    private void setDebtFragment() {
        if (borrow.isChecked()) {
            setDebtAddFragment(DebtType.IBorrowed);
        } else if (lend.isChecked()) {
            setDebtAddFragment(DebtType.ILent);
        } else {
            setDebtList();
        }
    }

    private void setDebtAddFragment(DebtType debtType) {
        // The chosen type is stored in the page state before the form is created and attached.
        state.setDebtType(debtType);
        addDebtAddFragment();
    }

    private void addDebtAddFragment() {
        debtAddFragment = new DebtAddFragment();
        replaceFragment(debtAddFragment);
    }

    private void setDebtList() {
        // Clearing the reference stops menu visibility going to a form that is no longer shown.
        debtAddFragment = null;
        replaceFragment(new DebtListFragment());
    }

    private void replaceFragment(Fragment fragmentToSet) {
        // Each switch replaces whatever is in frgmCont through the child fragment manager.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frgmCont, fragmentToSet);
        fragmentTransaction.commit();
    }

    @Override
    protected void update() {
    }

    @Override
    public int getPageId() {
        return GaldatiaPagesAdapter.DebtTab;
    }

    private boolean showByOfferDialogIfNeeded() {
        // The offer appears only in the free version when at least two debts are unpaid. A true
        // result tells the caller to cancel the toggle.
        boolean showOffer = !settingsService.isFullVersion() && !isActiveDebtsLessThenTwo();
        if (showOffer) {
            ProVersionAlert.showProVersionAlert(getFragmentManager());
        }
        return showOffer;
    }

    private boolean isActiveDebtsLessThenTwo() {
        // Counts records whose type is not Paid and returns false as soon as a second one is
        // found. An empty sheet gives true.
        int debtsCount = 0;
        List<Debt> debts = dataFile.getDebtSheet().getAllRecords();
        for (Debt debt : debts) {
            if (debt.getDebtType() != DebtType.Paid) {
                debtsCount++;
                if (debtsCount >= 2) {
                    return false;
                }
            }
        }
        return true;
    }
}
