/*
 * List adapter for favourite flow operations. The base adapter handles the rows and the selection
 * listener, and this subclass only fills each row's two info fields: the category's display name
 * and the account.
 */
package com.briratra.pro.view.pager.pages.accounting.flow;

import android.content.Context;

import com.briratra.pro.model.data.favorite.FlowOperationHeader;
import com.briratra.pro.view.pager.pages.accounting.FavoriteOperationsAdapter;
import com.briratra.pro.view.pager.pages.accounting.PageWithFavoriteOperations;

import java.util.List;

class FlowFavoriteOperationsAdapter extends FavoriteOperationsAdapter<FlowOperationHeader> {

    FlowFavoriteOperationsAdapter(Context context, List<FlowOperationHeader> favorite, PageWithFavoriteOperations.OperationHeaderSelectListener<FlowOperationHeader> listener) {
        super(context, favorite, listener);
    }

    @Override
    protected void initInfoFields(FavoriteOperationsAdapter.FavoriteOpViewHolder holder, FlowOperationHeader header) {
        setTextView1(holder, header.getCategory().getDisplayName());
        setTextView2(holder, header.getAccount());
    }
}
