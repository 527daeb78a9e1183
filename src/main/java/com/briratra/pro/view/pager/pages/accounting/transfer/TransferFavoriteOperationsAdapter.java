/*
 * Fills in the two info text views of each favorite-transfer row in the shared favorite-operations
 * list.
 */
package com.briratra.pro.view.pager.pages.accounting.transfer;

import android.content.Context;

import com.briratra.pro.model.data.favorite.TransferOperationHeader;
import com.briratra.pro.view.pager.pages.accounting.FavoriteOperationsAdapter;
import com.briratra.pro.view.pager.pages.accounting.PageWithFavoriteOperations;

import java.util.List;

class TransferFavoriteOperationsAdapter extends FavoriteOperationsAdapter<TransferOperationHeader> {
    TransferFavoriteOperationsAdapter(Context context, List<TransferOperationHeader> favorite, PageWithFavoriteOperations.OperationHeaderSelectListener<TransferOperationHeader> listener) {
        super(context, favorite, listener);
    }

    @Override
    protected void initInfoFields(FavoriteOpViewHolder holder, TransferOperationHeader transferHeader) {
        // The first text view gets the source account from getAccount and the second gets the
        // destination from getDstAccount.
        setTextView1(holder, transferHeader.getAccount());
        setTextView2(holder, transferHeader.getDstAccount());
    }
}
