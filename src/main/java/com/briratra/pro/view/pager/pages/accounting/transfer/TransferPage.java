/*
 * Page for recording a transfer between two accounts. It reuses the parent's source-account, sum,
 * date and description handling, and adds a destination account kept in dstAccountIndex.
 * setTransferDstAccount writes that index into the shared state. Both account buttons open the
 * same selection dialog, and pressedAccountButtonId records which one was tapped so the result
 * goes to the right side. A record reaches dataFile.addTransfer only when the source and
 * destination indices differ.
 */
package com.briratra.pro.view.pager.pages.accounting.transfer;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.favorite.FavoriteTransferProvider;
import com.briratra.pro.model.data.favorite.TransferOperationHeader;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.pro.view.accounts.AccountDisplay;
import com.briratra.pro.view.accounts.AccountSelectHelper;
import com.briratra.pro.view.pager.pages.accounting.PageWithFavoriteOperations;
import com.briratra.pro.view.pager.pages.accounting.PageWithTextLinks;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.util.Calendar;
import java.util.List;

public class TransferPage extends PageWithTextLinks<TransferOperationHeader> {

    private Button transferDstAccountButton;
    /**
     * Index into the account list; it stays 0 until a saved value, a favorite or a dialog choice
     * replaces it.
     */
    private int dstAccountIndex = 0;
    /**
     * Holds the id of the account button that opened the dialog; either the source or the
     * destination button.
     */
    private int pressedAccountButtonId;

    @Override
    protected int getLayoutId() {
        return R.layout.page_transfer;
    }

    @Override
    protected void initOnViewCreated(View view) {
        super.initOnViewCreated(view);
        transferDstAccountButton = ((Button) view.findViewById(R.id.buttonChangeDstAccount));
        transferDstAccountButton.setOnClickListener(this);
        // Starts on the source button, so a dialog result that arrives before any tap is applied
        // to the source account.
        pressedAccountButtonId = R.id.buttonChangeAccount;
    }

    @Override
    protected ArrayAdapter<TransferOperationHeader> createFavoriteOperationsAdapter(List<TransferOperationHeader> favorite, PageWithFavoriteOperations.OperationHeaderSelectListener<TransferOperationHeader> operationHeaderSelectListener) {
        return new TransferFavoriteOperationsAdapter(getActivity(), favorite, operationHeaderSelectListener);
    }

    @Override
    protected List<TransferOperationHeader> getFavoriteOperations() {
        FavoriteTransferProvider favoriteTransferProvider = new FavoriteTransferProvider(dataFile);
        return favoriteTransferProvider.getFavoriteOperations();
    }

    @Override
    protected void initFieldsWithFavorite(TransferOperationHeader transferOperationHeader, String sum) {
        setSelectedAccount(transferOperationHeader.getAccount());
        setDstAccount(transferOperationHeader.getDstAccount());
        setDescription(transferOperationHeader.getDescription());
        // An empty sum leaves the current sum field as it is rather than blanking it.
        if (sum.length() > 0) {
            setSum(sum);
        }
    }

    protected void setDstAccount(String accountText) {
        // A result of -1 means the text matched no account, and the destination then stays
        // unchanged.
        int index = AccountSelectHelper.getSelectedAccount(dataFile, accountText);
        if (index != -1) {
            setTransferDstAccount(index, accountText);
        }
    }

    @Override
    protected FlowSheetWithVarFields getFlowSheet() {
        return dataFile.getSheetTransfer();
    }

    @Override
    public int getPageId() {
        return GaldatiaPagesAdapter.TransferTab;
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Transfer;
    }

    @Override
    protected Float getSavedSum() {
        return state.getTransferSum();
    }

    @Override
    protected void saveDate(Calendar date) {
        state.setTransferDate(date);
    }

    @Override
    protected void updateAccount() {
        super.updateAccount();
        List<String> accounts = getAccounts();
        // A saved index past the end of the list falls back to 0; for example, 5 with only 3
        // accounts becomes 0.
        dstAccountIndex = state.getTransferDstAccount();
        if (dstAccountIndex >= accounts.size()) {
            dstAccountIndex = 0;
        }
        // This also writes the clamped index back to state and refreshes the button text.
        setTransferDstAccount(dstAccountIndex);
    }

    @Override
    protected int getSavedAccount() {
        return state.getTransferSrcAccount();
    }

    @Override
    protected void saveSelectedAccount(int selectedAccount) {
        state.setTransferSrcAccount(selectedAccount);
    }

    @Override
    protected Calendar getSavedDate() {
        return state.getTransferDate();
    }

    @Override
    protected String getFlowDescription() {
        return state.getTransferDescription();
    }

    @Override
    protected void saveSum(float sum) {
        state.setTransferSum(sum);
    }

    @Override
    protected void saveDescription(String description) {
        state.setTransferDescription(description);
    }

    @Override
    protected void clearFlow() {
        state.clearTransfer();
    }

    @Override
    protected void setFlowSpecificData() {
        // Stores the destination index, the transfer-specific part of the saved flow state.
        state.setTransferDstAccount(dstAccountIndex);
    }

    @Override
    public void notifyMe() {
        super.notifyMe();
        update();
        reInitFieldsView();
    }

    @Override
    protected boolean addRecord(Calendar date, String sum, String description) {
        boolean isSuccess;
        try {
            // A NullPointerException anywhere along the add path is reported as failure (false)
            // instead of propagating.
            isSuccess = addFlowInternal(date, sum, description);
        } catch (NullPointerException e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    private boolean addFlowInternal(Calendar date, String sum, String description) {
        // Indices are compared, so choosing the same account on both sides (for example 2 and 2)
        // shows save_warning_3 and writes nothing.
        if (selectedAccount == dstAccountIndex) {
            Toast.makeText(getActivity(), R.string.save_warning_3, Toast.LENGTH_LONG).show();
            return false;
        }
        String srcAccount = getSelectedAccount();
        String dstAccount = getSelectedDstAccount();
        try {
            dataFile.addTransfer(date, sum, srcAccount, dstAccount, description, getAdditionalValues());
            // Additional fields are cleared only after addTransfer returns normally; on
            // GaldatiaException they keep their values and the exception message is shown.
            clearAdditionalFields();
        } catch (GaldatiaException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Both account buttons share this branch; the id is stored before the dialog opens so that
        // setDialogSelectedAccount knows which account to set.
        if (view.getId() == R.id.buttonChangeAccount || view.getId() == R.id.buttonChangeDstAccount) {
            pressedAccountButtonId = view.getId();
            initiateChangingAccount();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void setDialogSelectedAccount(int selAccInList) {
        // Unregisters first, then routes the choice: the source button goes to setSelectedAccount,
        // and any other id goes to the destination.
        unregisterAccountSelectListener();
        if (pressedAccountButtonId == R.id.buttonChangeAccount) {
            setSelectedAccount(selAccInList);
        } else {
            setTransferDstAccount(selAccInList);
        }
    }

    private void setTransferDstAccount(int index) {
        String account = getAccountByIndex(index);
        setTransferDstAccount(index, account);
    }

    /**
     * Updates the field, the saved state and the button text together, so the three agree after
     * every change.
     */
    private void setTransferDstAccount(int index, String account) {
        dstAccountIndex = index;
        state.setTransferDstAccount(dstAccountIndex);
        transferDstAccountButton.setText(AccountDisplay.getAccountDisplaySpannedText(account, getActivity()));
    }

    /**
     * The name is resolved from the index at save time instead of being stored as text.
     */
    private String getSelectedDstAccount() {
        return getAccountByIndex(dstAccountIndex);
    }

    @Override
    protected String getFlowStringIdentifier() {
        return "transfer";
    }
}
