/*
 * Reads all device SMS once at construction and groups them by sender, exposing senders as groups
 * and their messages as children of an expandable list. Group order comes from the key list that
 * SmsSorter returns for the built map, and children keep the order in which the provider returned
 * them. Subclasses change only the row layouts, through getChildElementViewId and
 * getGroupElementViewId.
 */
package com.briratra.pro.view.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.model.sms.SmsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SmsAdapter extends BaseExpandableListAdapter {

    /**
     * Sender keys in display order. Group position n maps to keys.get(n), which is then looked up
     * in map.
     */
    private List<String> keys;
    private Context context;
    private HashMap<String, ArrayList<Sms>> map;

    public SmsAdapter(Context context) {
        this.context = context;

        map = new HashMap<>();

        SmsProvider smsProvider = new SmsProvider();

        // The provider is read like a cursor: hasSms tells whether there is a current row, getSms
        // reads it, and moveToNext advances. The do-while therefore reads the current row before
        // each advance and stops when moveToNext returns false.
        smsProvider.open(context, false);
        if (smsProvider.hasSms()) {
            do {
                Sms sms = smsProvider.getSms();

                // Null entries from the provider are skipped rather than grouped.
                if (sms != null) {
                    ArrayList<Sms> list = map.get(sms.getSender());
                    if (list == null) {
                        list = new ArrayList<Sms>();
                        map.put(sms.getSender(), list);
                    }
                    list.add(sms);
                }
            } while (smsProvider.moveToNext());
        }

        // Closed after reading, so the adapter keeps only the built map.
        smsProvider.close();

        SmsSorter smsSorter = new SmsSorter();
        keys = smsSorter.sortSmsByDate(map);
    }

    @Override
    public Sms getChild(int groupPosition, int childPosition) {
        ArrayList<Sms> array = map.get(keys.get(groupPosition));
        return array.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Combines both positions into one id; for example, group 2 and child 5 give 2005.
        // hasStableIds returns false, so the list does not rely on these ids across data changes.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Sms sms = getChild(groupPosition, childPosition);

        // Inflates only when there is no recycled view. Because no parent is passed to inflate,
        // layout params on the row's root element are not applied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(getChildElementViewId(), null);
        }

        TextView text = (TextView) convertView.findViewById(R.id.textChild);
        text.setText(sms.getBody());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Sms> array = map.get(keys.get(groupPosition));
        // Returns 0 when the sender has no list in the map; the constructor itself stores only
        // non-empty lists.
        return array != null ? array.size() : 0;
    }

    protected int getChildElementViewId() {
        return R.layout.exp_list_child_view;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return keys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return keys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String item = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(getGroupElementViewId(), null);
        }

        TextView text = (TextView) convertView.findViewById(R.id.textGroup);
        text.setText(item);

        return convertView;
    }

    protected int getGroupElementViewId() {
        return R.layout.exp_list_group_view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
