/*
 * Dialog that lists categories in an expandable list and reports the chosen category or
 * subcategory to the host activity, then closes. init reads the accounting period, loads
 * categories through the abstract getCategories and builds the adapter; onCreateDialog then wires
 * the list and builds the title. A click on a childless group, a subcategory or the placeholder
 * row decides the selection, which goes to the activity through ICategorySelectListener.
 * Subclasses supply the category data and the total, and can swap the adapter or the title.
 */
package com.briratra.pro.view.categories;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.settings.ThemeType;
import com.briratra.pro.model.utils.NumberPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class CategorySelectDialog extends DialogFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    /**
     * Set in init and read by getTitle and, through getAccountingPeriod, by the subclasses' data
     * queries.
     */
    private AccountingPeriod accountingPeriod;
    protected CategoriesExpandableViewAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run first, because the adapter is built here and is handed to the list a few lines
        // below.
        init();
        ExpandableListView categoriesList = new ExpandableListView(getActivity());
        // Turns off the built-in group arrow, since the adapter's group rows draw their own expand
        // and collapse icons.
        categoriesList.setGroupIndicator(null);
        if (new StyledSettings(getActivity()).getTheme() == ThemeType.AppCompatLight){
            categoriesList.setBackgroundColor(Color.WHITE);
        }
        categoriesList.setAdapter(adapter);
        categoriesList.setOnChildClickListener(this);
        // The dialog handles group clicks itself and forwards them to the adapter, so the icons
        // update and the dialog can still select childless groups.
        categoriesList.setOnGroupClickListener(this);

        String title = getTitle();

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setTitle(title)
                .setNegativeButton(android.R.string.cancel, null)
                .setView(categoriesList);
        return adb.create();
    }

    /**
     * The period is read before loading categories because subclass getCategories implementations
     * query data by getAccountingPeriod().
     */
    protected void init() {
        SettingsService settingsService = new SettingsService(getActivity());
        accountingPeriod = settingsService.getAccountingPeriod();
        List<Category> categories = tryToGetCategories();
        adapter = initCategoriesAdapter(getActivity(), categories);
    }

    protected CategoriesExpandableViewAdapter initCategoriesAdapter(Context context, List<Category> categories) {
        return new CategoriesExpandableViewAdapter(context, categories);
    }

    /**
     * Each known period gets its own label followed by the formatted total. Any other period value
     * gives an empty title.
     */
    protected String getTitle() {
        if (accountingPeriod == AccountingPeriod.Day) {
            return getString(R.string.account_day_total_sum) + " " + tryToGetTotalSum();
        } else if (accountingPeriod == AccountingPeriod.Week) {
            return getString(R.string.account_week_total_sum) + " " + tryToGetTotalSum();
        } else if (accountingPeriod == AccountingPeriod.Month) {
            return getString(R.string.account_month_total_sum) + " " + tryToGetTotalSum();
        }
        return "";
    }

    protected AccountingPeriod getAccountingPeriod() {
        return accountingPeriod;
    }

    /**
     * On any load failure the stack trace is printed and an empty list is used, so the dialog
     * opens with no groups instead of failing.
     */
    protected List<Category> tryToGetCategories() {
        List<Category> categories;
        try {
            categories = getCategories();
        } catch (GaldatiaException | IOException | XlsxException e) {
            e.printStackTrace();
            categories = new ArrayList<>();
        }

        return categories;
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Category parentCategory = adapter.getGroup(groupPosition);
        // A child position equal to the subcategory count is the adapter's placeholder row, and it
        // selects the parent category itself.
        if (childPosition == parentCategory.getSubcategories().size()) {
            setSelectedCategory(adapter.getGroup(groupPosition));
        } else {
            setSelectedCategory(adapter.getChild(groupPosition, childPosition));
        }
        dismiss();
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        adapter.onGroupClick(parent, v, groupPosition, id);
        // Groups without subcategories cannot expand, so a click on one selects that category and
        // closes the dialog.
        if (adapter.getChildrenCount(groupPosition) == 0){
            Category category = adapter.getGroup(groupPosition);
            setSelectedCategory(category);
            dismiss();
        }
        return false;
    }

    protected void setSelectedCategory(CategoryBase category) {
        getCategorySelectListener().setSelectedCategory(category);
    }

    /**
     * Selections are delivered only to the host activity. If the activity does not implement
     * ICategorySelectListener, a RuntimeException is thrown when a category is chosen.
     */
    private ICategorySelectListener getCategorySelectListener(){
        if (!(getActivity() instanceof ICategorySelectListener)) {
            throw new RuntimeException("this dialog can be shown only from ICategorySelectListener");
        }
        return (ICategorySelectListener) getActivity();
    }

    /**
     * On a load failure, the title shows "0" instead of a total.
     */
    public String tryToGetTotalSum() {
        String result;
        try {
            final double totalSum = getTotalSum();
            result = NumberPresenter.getString(totalSum);
        } catch (GaldatiaException | IOException | XlsxException e) {
            e.printStackTrace();
            result = "0";
        }
        return result;
    }

    protected abstract List<Category> getCategories() throws GaldatiaException, XlsxException, IOException;

    protected abstract double getTotalSum() throws GaldatiaException, XlsxException, IOException;
}
