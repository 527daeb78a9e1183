/*
 * Shows the expense and profit category trees in two expandable lists so the user can pick a
 * category or subcategory, or take every category at once through the positive button. createView
 * loads both adapters from the data file before binding them to the lists. A single set of click
 * handlers then serves both lists. Every choice goes through setSelectedCategory to the hosting
 * activity. That activity must implement ICategorySelectListener, or the selection throws.
 */
package com.briratra.pro.view.pager.pages.accounting.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.history.HistoryService;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.settings.ThemeType;
import com.briratra.pro.view.categories.CategoriesAdapterWithoutBalance;
import com.briratra.pro.view.categories.CategoriesExpandableViewAdapter;
import com.briratra.pro.view.categories.ICategorySelectListener;
import com.briratra.pro.view.pager.pages.ProVersionAlert;

import java.io.IOException;
import java.util.List;

public class AllCategoriesSelectDialog extends DialogFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, DialogInterface.OnClickListener {

    protected CategoriesExpandableViewAdapter expenseAdapter;
    protected CategoriesExpandableViewAdapter profitAdapter;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setView(createView())
                .setPositiveButton(R.string.history_filter_all, this)
                .setNegativeButton(android.R.string.cancel, this);
        return adb.create();
    }

    private View createView() {
        // Must run before the initListView calls, because those read the two adapter fields.
        tryToInitAdapters();
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.history_categories, null);
        ExpandableListView expenseList = (ExpandableListView) dialogLayout.findViewById(R.id.expandableListExpense);
        initListView(expenseList, expenseAdapter);
        ExpandableListView profitList = (ExpandableListView) dialogLayout.findViewById(R.id.expandableListProfit);
        initListView(profitList, profitAdapter);
        return dialogLayout;
    }

    private void initListView(ExpandableListView listView, CategoriesExpandableViewAdapter adapter) {
        // A null group indicator removes the list's default expand arrow.
        listView.setGroupIndicator(null);

        StyledSettings styledSettings = new StyledSettings(getActivity());
        // Only the light theme gets an explicit white background; other themes keep the layout's
        // own.
        if (styledSettings.getTheme() == ThemeType.AppCompatLight) {
            listView.setBackgroundColor(Color.WHITE);
        }

        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
    }

    /**
     * Both adapters are built from the two getters below, so a subclass can supply other category
     * lists by overriding them. If either load throws, the stack trace is printed and the fields
     * keep whatever was assigned before the failure: a failure on the profit list leaves the
     * expense adapter set.
     */
    protected void tryToInitAdapters() {
        try {
            expenseAdapter = new CategoriesAdapterWithoutBalance(getActivity(), getExpenseCategories());
            profitAdapter = new CategoriesAdapterWithoutBalance(getActivity(), getProfitCategories());
        } catch (GaldatiaException | IOException | XlsxException e) {
            e.printStackTrace();
        }
    }

    protected List<Category> getProfitCategories() throws GaldatiaException, XlsxException, IOException {
        return DataFile.getInstance(getActivity()).getProfitCats();
    }

    protected List<Category> getExpenseCategories() throws GaldatiaException, XlsxException, IOException {
        return DataFile.getInstance(getActivity()).getExpenseCats();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The adapter comes from the clicked list itself, so this handler works for both the
        // expense and the profit list.
        CategoriesExpandableViewAdapter adapter = (CategoriesExpandableViewAdapter)parent.getExpandableListAdapter();
        Category parentCategory = adapter.getGroup(groupPosition);
        // A child position equal to the subcategory count, one past the last subcategory, selects
        // the parent group itself. For example, with 3 subcategories, position 3 selects the group
        // and positions 0 to 2 select a subcategory.
        if (childPosition == parentCategory.getSubcategories().size()) {
            setSelectedCategory(adapter.getGroup(groupPosition));
        } else {
            setSelectedCategory(adapter.getChild(groupPosition, childPosition));
        }
        dismiss();
        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // When the alert is needed, the alert replaces the dialog and no category is selected.
        if (ProVersionAlert.needToShowProVersionAlert(getActivity())) {
            ProVersionAlert.showProVersionAlert(getFragmentManager());
            dismiss();
        } else {
            // This cast requires a CategoriesAdapterWithoutBalance, which is what
            // tryToInitAdapters creates; any other adapter type would throw ClassCastException.
            CategoriesAdapterWithoutBalance adapter = (CategoriesAdapterWithoutBalance) parent.getExpandableListAdapter();
            int childrenCount = adapter.getChildrenCount(groupPosition);
            // Only a group without children is selected directly. A group with children falls
            // through to the false return, so the list expands or collapses it as usual.
            if (childrenCount == 0) {
                Category category = adapter.getGroup(groupPosition);
                setSelectedCategory(category);
                dismiss();
            }
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button selects anything, namely the uniting category that stands for
        // all categories. Cancel just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            HistoryService historyService = new HistoryService(getActivity());
            setSelectedCategory(historyService.getHistoryUnitingCategory());
        }
    }

    protected void setSelectedCategory(CategoryBase category) {
        getCategorySelectListener().setSelectedCategory(category);
    }

    private ICategorySelectListener getCategorySelectListener() {
        // The check runs on each selection, not when the dialog is created, so a wrong host fails
        // only once the user picks something.
        if (!(getActivity() instanceof ICategorySelectListener)) {
            throw new RuntimeException("this dialog can be shown only from ICategorySelectListener");
        }
        return (ICategorySelectListener) getActivity();
    }
}
