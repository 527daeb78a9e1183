/*
 * Abstract flow page layer that adds favourite operations. Favourites come from the data file for
 * the page's flow type and are shown through the flow adapter. Picking one fills in the account,
 * the category, the description and, when given, the sum.
 */
package com.briratra.pro.view.pager.pages.accounting.flow;

import android.widget.ArrayAdapter;

import com.briratra.pro.model.data.favorite.FavoriteAccountingOperationsProvider;
import com.briratra.pro.model.data.favorite.FavoriteFlowOperationsProvider;
import com.briratra.pro.model.data.favorite.FlowOperationHeader;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.pro.view.pager.pages.accounting.PageWithFavoriteOperations;

import java.util.List;

abstract class FlowPageWithFavoriteOperations extends MoneyFlowPage {

    @Override
    protected ArrayAdapter<FlowOperationHeader> createFavoriteOperationsAdapter(List<FlowOperationHeader> favorite, PageWithFavoriteOperations.OperationHeaderSelectListener<FlowOperationHeader> operationHeaderSelectListener) {
        return new FlowFavoriteOperationsAdapter(getActivity(), favorite, operationHeaderSelectListener);
    }

    @Override
    protected List<FlowOperationHeader> getFavoriteOperations() {
        // A new provider is built on every call, so the favourites reflect the data file as it is
        // at that moment.
        FavoriteAccountingOperationsProvider<FlowOperationHeader, FlowRecord> favoriteFlowOperationsProvider = new FavoriteFlowOperationsProvider(dataFile);
        return favoriteFlowOperationsProvider.getFavoriteOperations(getFlowType());
    }

    @Override
    protected void initFieldsWithFavorite(FlowOperationHeader operation, String selectedSum) {
        setSelectedAccount(operation.getAccount());
        setCategory(operation.getCategory());
        // The favourite's category carries no totals; the page's own one does.
        restoreSelectedCat();
        setDescription(operation.getDescription());
        // An empty selectedSum leaves the current sum as it is, and any non-empty text replaces
        // it.
        if (selectedSum.length() > 0) {
            setSum(selectedSum);
        }
    }
}
