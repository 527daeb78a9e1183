/*
 * Supplies an AutoCompleteTextView with hints from a map of text to count. The constructor fills
 * the first list by running AutoFillHintFilter with the given start prefix. After that, each typed
 * prefix goes through DescriptionsInnerFilter, which lowercases it and runs a fresh
 * AutoFillHintFilter over the stored map. publishResults then swaps in the list that getCount,
 * getItem and getView read. A null or empty typed prefix yields no hints, unlike an empty start
 * prefix, which matches every entry.
 */
package com.briratra.pro.view.pager.pages.accounting.description;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DictionaryAutoFillAdapter extends BaseAdapter implements Filterable {

    /**
     * Current hints, replaced as a whole by publishResults.
     */
    private List<String> descriptions;
    /**
     * Kept by reference, so each filtering pass sees the map's contents at that moment.
     */
    private final Map<String, Integer> descriptionsWithFrequency;
    private int valuesToDisplayMaxCount;

    public DictionaryAutoFillAdapter(Map<String, Integer> dictionaryWithFrequency,
                                     String initialFilter, int valuesToDisplayMaxCount) {
        this.descriptionsWithFrequency = dictionaryWithFrequency;
        this.valuesToDisplayMaxCount = valuesToDisplayMaxCount;
        AutoFillHintFilter filter = new AutoFillHintFilter(valuesToDisplayMaxCount);
        descriptions = filter.getFilteredByPrefix(initialFilter, dictionaryWithFrequency);
    }

    @Override
    public int getCount() {
        return descriptions.size();
    }

    @Override
    public String getItem(int position) {
        return descriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, since the list has no other stable key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a fresh row on every call rather than reusing convertView; 23 is in scaled
        // pixels, the unit of TextView.setTextSize(float).
        LinearLayout ll = new LinearLayout(parent.getContext());
        TextView view = new TextView(parent.getContext());
        view.setText(getItem(position));
        view.setTextSize(23);
        ll.addView(view);
        return ll;
    }

    @Override
    public Filter getFilter() {
        return new DescriptionsInnerFilter();
    }

    private class DescriptionsInnerFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Runs on the Filter's worker thread; lowercasing here matches the lowercased text
            // AutoFillHintFilter compares against.
            return prefix == null || prefix.length() == 0
                    ? getForEmptyPrefix()
                    : getFilteredByPrefix(prefix.toString().toLowerCase());
        }

        private FilterResults getForEmptyPrefix(){
            ArrayList<String> list= new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            filterResults.values = list;
            filterResults.count = list.size();

            return filterResults;
        }

        private FilterResults getFilteredByPrefix(String prefixString){
            AutoFillHintFilter filter = new AutoFillHintFilter(valuesToDisplayMaxCount);
            List<String> newValues = filter.getFilteredByPrefix(prefixString, descriptionsWithFrequency);
            FilterResults filterResults = new Filter.FilterResults();
            filterResults.values = newValues;
            filterResults.count = newValues.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because both filtering paths put an ArrayList into values.
            descriptions = (ArrayList<String>) results.values;

            // An empty result reports the data as invalid rather than changed.
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    }

}
