/*
 * Feeds a list of SMS templates to an Android list view, building each row in code as a horizontal
 * strip of three single-line text cells: the flow type label, the sender and the template name.
 * The adapter keeps a reference to the caller's list, not a copy, and reads it directly for the
 * count and for each item.
 */
package com.briratra.pro.view.pager.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;

import java.util.ArrayList;

public class TemplateAdapter extends BaseAdapter {
	private ArrayList<DataSmsTemplate> smsTemplates;

	public TemplateAdapter(ArrayList<DataSmsTemplate> templates) {
		smsTemplates = templates;
	}

	@Override
	public int getCount() {
		return smsTemplates.size();
	}

	@Override
	public DataSmsTemplate getItem(int position) {
		return smsTemplates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows map one-to-one to list entries, so the position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataSmsTemplate item = getItem(position);

		// The outer row uses AbsListView.LayoutParams because its parent is the list itself, while
		// its children use LinearLayout.LayoutParams; a LinearLayout is horizontal by default, so
		// the three cells sit side by side.
		LinearLayout root = new LinearLayout(parent.getContext());
		root.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView text1 = new TextView(root.getContext());
		// Raw int sizes are pixels, so the first two cells are fixed at 120 and 180 pixels and
		// line up across rows; the name cell takes only the width its text needs.
		text1.setLayoutParams(new LinearLayout.LayoutParams(120,
				LayoutParams.WRAP_CONTENT));
		text1.setGravity(Gravity.LEFT);
		text1.setLines(1);
		text1.setText(getType(item));
		root.addView(text1);

		TextView text2 = new TextView(root.getContext());
		text2.setLayoutParams(new LinearLayout.LayoutParams(180,
				LayoutParams.WRAP_CONTENT));
		text2.setGravity(Gravity.LEFT);
		text2.setLines(1);
		text2.setText(item.getSender());
		root.addView(text2);

		TextView text3 = new TextView(root.getContext());
		text3.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		text3.setGravity(Gravity.LEFT);
		text3.setLines(1);
		text3.setText(item.getName());
		root.addView(text3);

		return root;
	}

	private String getType(DataSmsTemplate item) {
		// Maps the three known flow types to localized labels; any other value, including null,
		// falls through to an empty string and leaves the cell blank.
		FlowType type = item.getType();
		return (type == FlowType.Expense) ? StringHelper.getString(R.string.new_templ_types_expense)
				: (type == FlowType.Profit) ? StringHelper.getString(R.string.new_templ_types_profit)
						: (type == FlowType.Transfer) ? StringHelper.getString(R.string.new_templ_types_transfer)
								: "";
	}
}
