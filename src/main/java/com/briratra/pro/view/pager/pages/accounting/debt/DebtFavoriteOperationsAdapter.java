/*
 * Adapter for the list of favorite debt operations. It passes the list and the selection listener
 * on to FavoriteOperationsAdapter and fills the two info text views of each row.
 */
package com.briratra.pro.view.pager.pages.accounting.debt;

import android.content.Context;

import com.briratra.pro.model.data.favorite.DebtOperationHeader;
import com.briratra.pro.view.pager.pages.accounting.FavoriteOperationsAdapter;
import com.briratra.pro.view.pager.pages.accounting.PageWithFavoriteOperations;

import java.util.List;

public class DebtFavoriteOperationsAdapter extends FavoriteOperationsAdapter<DebtOperationHeader> {

    protected DebtFavoriteOperationsAdapter(Context context, List<DebtOperationHeader> favorite,
                                            PageWithFavoriteOperations.OperationHeaderSelectListener<DebtOperationHeader> listener) {
        super(context, favorite, listener);
    }

    @Override
    protected void initInfoFields(FavoriteOpViewHolder holder, DebtOperationHeader header) {
        setTextView1(holder, header.getSubject());
        setTextView2(holder, header.getAccount());
    }
}
