/*
 * Implements the profit variant of the flow page. Each hook reads or writes its own profit slots
 * in the shared state, so date, sum, description, account and category entered here stay apart
 * from other flow pages. Records and categories go to the data file's profit operations, and the
 * offered categories depend on the accounting period.
 */
package com.briratra.pro.view.pager.pages.accounting.flow;

import android.view.View;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.pro.view.categories.profit.ProfitCatSelectDialog;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.util.Calendar;
import java.util.List;

public class ProfitPage extends FlowPageWithFavoriteOperations implements View.OnClickListener {

    @Override
    protected void saveDate(Calendar date) {
        state.setProfitDate(date);
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Profit;
    }

    @Override
    protected Float getSavedSum() {
        return state.getProfitSum();
    }

    @Override
    protected void initiateChangingCategory() {
        // The pick from this dialog comes back through setSelectedCategory once MoneyFlowPage has
        // registered the page as listener.
        ProfitCatSelectDialog dialog = new ProfitCatSelectDialog();
        dialog.show(getFragmentManager(), "profit_cat");
    }

    @Override
    protected List<Category> getCategories() throws GaldatiaException {
        // The list depends on the current accounting period, and loadCategoryFromState looks the
        // saved category up in it.
        return dataFile.getProfitCats(getAccountingPeriod());
    }

    @Override
    protected String getFlowDescription() {
        return state.getProfitDescription();
    }

    @Override
    protected void clearFlow() {
        state.clearProfit();
    }

    @Override
    protected int getSavedAccount() {
        return state.getProfitAccount();
    }

    @Override
    protected void saveSelectedAccount(int account) {
        state.setProfitAccount(account);
    }

    @Override
    protected void addFlow(Calendar date, String sum, CategoryBase cat, String description, String account) throws GaldatiaException {
        // The extra fields are cleared only after addProfit returns. If it throws, their values
        // stay, and MoneyFlowPage.addRecord shows the error.
        dataFile.addProfit(date, sum, cat, description, account, getAdditionalValues());
        clearAdditionalFields();
    }

    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Profit;
    }

    @Override
    protected Calendar getSavedDate() {
        return state.getProfitDate();
    }

    @Override
    protected void saveSum(float sum) {
        state.setProfitSum(sum);
    }

    @Override
    protected void saveDescription(String description) {
        state.setProfitDescription(description);
    }

    @Override
    protected String getFlowStringIdentifier() {
        return "profit";
    }

    @Override
    protected void addCategory(String categoryName, String subcategoryName) throws GaldatiaException {
        dataFile.addProfitCat(categoryName, subcategoryName);
    }

    @Override
    protected void saveCategoryInState(CategoryBase selectedCategory) {
        state.setProfitSelectedCategory(selectedCategory);
    }

    @Override
    protected CategoryBase loadCategoryFromState(List<Category> categories) {
        return state.getProfitSelectedCategory(categories);
    }

    @Override
    public int getPageId() {
        // This id is also the group id of the page's context menu items, used to route menu
        // selections.
        return GaldatiaPagesAdapter.ProfitTab;
    }

    @Override
    protected FlowSheetWithVarFields getFlowSheet() {
        return dataFile.getSheetProfit();
    }
}
