/*
 * Adapts a list of categories to an ExpandableListView, with one group per category and its
 * subcategories as children. Each non-empty group gets one extra child row. getChild builds that
 * row as a placeholder Subcategory, and the dialog treats it as choosing the parent category.
 * Group rows draw their own expand and collapse icons, and onGroupClick refreshes them before the
 * list toggles the group. Row text shows the name, plus a coloured total when the month total is
 * positive; a settings flag decides what that total string holds.
 */
package com.briratra.pro.view.categories;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;
import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.view.ResultTextPresenter;

import java.util.HashMap;
import java.util.List;

public class CategoriesExpandableViewAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {
    /**
     * Used for inflating rows, resolving strings and colours, and building presenters.
     */
    private Context context;
    /**
     * Subcategory lists are captured once, at construction. categories is the caller's list as given
     * and fixes the group order.
     */
    private HashMap<Category, List<Subcategory>> categoriesMap;
    private List<Category> categories;
    /**
     * Read on each call to getCategoryString and initBudgetView, so a changed settings flag takes
     * effect on the next redraw.
     */
    private SettingsService settingsService;

    /**
     * Package-private, so only classes in this package, such as the balance-free subclass, can
     * create one.
     */
    CategoriesExpandableViewAdapter(Context context, List<Category> categories) {
        settingsService = new SettingsService(context);
        this.categoriesMap = new HashMap<Category, List<Subcategory>>();
        this.context = context;
        for (Category category : categories) {
            categoriesMap.put(category, category.getSubcategories());
        }
        this.categories = categories;

    }

    public Subcategory getChild(int groupPosition, int childPosition) {
        Subcategory subcategory;
        // The position one past the last real subcategory is the extra row counted by
        // getChildrenCount. For example, with 3 subcategories, childPosition 3 yields this
        // placeholder with zero amounts and the "empty subcategory" label.
        if (childPosition == categories.get(groupPosition).getSubcategories().size()) {
            subcategory = new Subcategory("", null, context.getString(R.string.empty_subcategory), 0.0, 0.0);
        } else {
            List<Subcategory> array = categoriesMap.get(categories.get(groupPosition));
            subcategory = array.get(childPosition);
        }
        return subcategory;
    }

    /**
     * Packs both positions into one id. For example, group 2 and child 5 give 2005.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition * 1000 + childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Subcategory subcategory = getChild(groupPosition, childPosition);
        // Inflates only when the list has no recycled row to offer. Otherwise the old view is
        // reused and only its text is replaced.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cat_exp_list_child_view, null);
        }
        TextView text = convertView.findViewById(R.id.textChild);
        text.setText(getCategoryString(subcategory));

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        List<Subcategory> array = categoriesMap.get(categories.get(groupPosition));
        // A group with no subcategories gets no children at all, not even the placeholder row, so
        // it cannot expand and is selected directly by the dialog.
        if (array == null || array.size() == 0)
            return 0;
        // The +1 is the placeholder row returned by getChild at index size.
        return array.size() + 1;
    }

    public Category getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    public int getGroupCount() {
        return categories.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View view, ViewGroup parent) {
        Category category = getGroup(groupPosition);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cat_exp_list_group_view, null);
        }
        ImageView expandIcon = view.findViewById(R.id.icon_expand);
        ImageView collapseIcon = view.findViewById(R.id.icon_collapse);
        // Passes the child count so that groups without children hide both arrows.
        initGroupIndicator(expandIcon, collapseIcon, isExpanded, getChildrenCount(groupPosition));
        TextView text = view.findViewById(R.id.textGroup);
        text.setText(getCategoryString(category));

        return view;
    }

    /**
     * isGroupExpanded still reports the state before the toggle, so it is negated to show the
     * state the group is about to reach. Returning false lets the list perform its normal expand
     * or collapse.
     */
    public boolean onGroupClick(ExpandableListView parent, View v,
                                final int groupPosition, final long id) {
        ImageView expandIcon = v.findViewById(R.id.icon_expand);
        ImageView collapseIcon = v.findViewById(R.id.icon_collapse);
        initGroupIndicator(expandIcon, collapseIcon, !parent.isGroupExpanded(groupPosition), getChildrenCount(groupPosition));

        return false;
    }

    /**
     * The child count check runs last and overrides the expanded state. INVISIBLE keeps the icon's
     * space, so group text stays aligned with groups that have arrows.
     */
    private void initGroupIndicator(ImageView expandIcon, ImageView collapseIcon, boolean isGroupExpanded, int childrenCount) {
        if (isGroupExpanded) {
            expandIcon.setVisibility(View.GONE);
            collapseIcon.setVisibility(View.VISIBLE);
        } else {
            expandIcon.setVisibility(View.VISIBLE);
            collapseIcon.setVisibility(View.GONE);
        }
        if (childrenCount == 0) {
            expandIcon.setVisibility(View.INVISIBLE);
            collapseIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Ids come from positions, not from categories, so they are not stable.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A month total of zero or less shows only the accented name. For a positive total, the total
     * string is shown next to the name in a different size, in the category's own colour.
     */
    protected Spanned getCategoryString(CategoryBase category) {
        double balance = category.getMonthTotal();
        ResultTextPresenter presenter = new ResultTextPresenter(context);
        if (balance <= 0) {
            return presenter.getSpannableAccentString(category.getName());
        }
        String totalStr = category.getTotalString(settingsService.needToShowExpenseCategoriesBudget());
        return  presenter.getDisplayStringWithDifferentSize(category.getName(), totalStr, category.getTotalColor(context));
    }

    protected Context getContext(){
        return context;
    }

    /**
     * Uses the same zero-or-less threshold as getCategoryString: it clears the field, or else
     * shows the total string in the category's colour.
     */
    protected void initBudgetView(CategoryBase category, TextView budgetTextView){
        double balance = category.getMonthTotal();
        if (balance <= 0) {
            budgetTextView.setText("");
        }
        else {
            budgetTextView.setText(category.getTotalString(settingsService.needToShowExpenseCategoriesBudget()));
            budgetTextView.setTextColor(category.getTotalColor(context));
        }
    }
}
