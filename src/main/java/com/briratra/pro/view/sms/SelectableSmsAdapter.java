/*
 * Extends the SMS list with checkboxes on every sender group and message, and keeps the selection
 * in a map from group position to the set of chosen child positions. A group counts as checked
 * only when its set holds as many entries as the group has children. Checking a group fills its
 * set with every index, and unchecking it clears the set. getSelectedSms turns the stored
 * positions into Sms objects; deselectSms removes the positions a caller reports as handled and
 * then redraws.
 */
package com.briratra.pro.view.sms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.galdatia.pro.R;
import com.briratra.pro.model.sms.Sms;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class SelectableSmsAdapter extends SmsAdapter {

    /**
     * Sets are created lazily by getChildren. A group with no entry here, or with an empty set,
     * has nothing selected. Keys and members are list positions, so they stay meaningful only
     * while the adapter's data is unchanged.
     */
    private Map<Integer, HashSet<Integer>> selectedChildren = new HashMap<>();

    SelectableSmsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View result = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        final CheckBox selectGroup = (CheckBox) result.findViewById(R.id.checkBox);
        // Views are recycled, so the checkbox state and its listener are set again on every bind
        // instead of being carried over from the previous group.
        selectGroup.setChecked(isGroupChecked(groupPosition));
        selectGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The box is read after the click has toggled it, so isChecked is the new state
                // the user asked for.
                boolean isChecked = selectGroup.isChecked();
                checkWholeGroup(groupPosition, isChecked);
            }
        });

        return result;
    }

    private void checkWholeGroup(int group, boolean isChecked) {
        // Skips the update and the redraw when the group is already in the requested state.
        boolean prevValue = isGroupChecked(group);
        if (prevValue != isChecked) {
            HashSet<Integer> children = getChildren(group);
            if (isChecked) {
                // For example, a group of 3 messages gets {0, 1, 2}. Its size of 3 equals the
                // child count, so isGroupChecked becomes true.
                int childrenCount = getChildrenCount(group);
                for (int i = 0; i< childrenCount; i++){
                    children.add(i);
                }
            } else {
                children.clear();
            }
            // Redraws so the child checkboxes reflect the new group state.
            notifyDataSetChanged();
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View result = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        final CheckBox selectChild = (CheckBox) result.findViewById(R.id.checkBox);
        // Uses the same per-bind reset as for groups. The child shows as checked if it or its
        // whole group is selected.
        selectChild.setChecked(isChildChecked(groupPosition, childPosition));
        selectChild.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isChecked = selectChild.isChecked();
                setChildSelected(groupPosition, childPosition, isChecked);
            }
        });

        return result;
    }


    private boolean isChildChecked(int group, int child) {
        // A fully selected group implies every child is checked, so no set lookup is needed.
        boolean result = isGroupChecked(group);
        if (!result) {
            HashSet<Integer> children = getChildren(group);
            result = children.contains(child);
        }
        return result;
    }

    private boolean isGroupChecked(int group) {
        // containsKey is checked first so that a group never touched reports false instead of
        // failing on a null set. An existing but empty set for a group with zero children also
        // compares equal and reads as checked.
        return selectedChildren.containsKey(group) && (selectedChildren.get(group).size() == getChildrenCount(group));
    }

    private void setChildSelected(int group, int child, boolean newCheckedState) {
        HashSet<Integer> children = getChildren(group);
        // Acts only when the state actually changes. Removing a child triggers a redraw, since the
        // group box may then have to turn off.
        boolean currentState = children.contains(child);
        if (currentState != newCheckedState) {

            if (newCheckedState) {
                children.add(child);

            } else {
                children.remove(child);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getChildElementViewId() {
        return R.layout.exp_list_child_selectable;
    }

    @Override
    protected int getGroupElementViewId() {
        return R.layout.exp_list_group_selectable;
    }

    /**
     * Result shape is group position -> (child position -> Sms); groups with nothing chosen are
     * left out.
     */
    public Map<Integer, HashMap<Integer, Sms>> getSelectedSms() {
        // Sets that exist but are empty, for example after a group was unchecked, are skipped.
        // Callers can therefore test the result's size to detect that nothing is selected.
        Map<Integer, HashMap<Integer, Sms>> result = new HashMap<>();
        for (Map.Entry<Integer, HashSet< Integer>> entry : selectedChildren.entrySet()) {
            if (entry.getValue().isEmpty())
                continue;
            HashMap<Integer, Sms> sms = new HashMap<>();
            for (Integer child : entry.getValue()) {
                sms.put(child, getChild(entry.getKey(), child));
            }
            result.put(entry.getKey(), sms);
        }
        return result;
    }

    public void deselectSms(Map<Integer, HashSet<Integer>> handledSms) {
        // handledSms uses the same group-to-child-position shape as selectedChildren, and removing
        // a position that is not selected has no effect. getChildren may create empty sets for
        // groups not yet in the map.
        for (Map.Entry<Integer, HashSet< Integer>> entry : handledSms.entrySet()) {
            HashSet<Integer> children = getChildren(entry.getKey());
            for (Integer child : entry.getValue()) {
                children.remove(child);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live set stored in selectedChildren, so callers change the selection by mutating
     * it. A group with no entry gets a new empty set, sized to its child count, which is stored
     * before it is returned.
     */
    private HashSet<Integer> getChildren(int group){
        HashSet<Integer> children;
        if (!selectedChildren.containsKey(group)) {
            children = new HashSet<>(getChildrenCount(group));
            selectedChildren.put(group, children);
        } else {
            children = selectedChildren.get(group);
        }
        return children;
    }
}
