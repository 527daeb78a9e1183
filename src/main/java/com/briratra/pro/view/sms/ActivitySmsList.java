/*
 * Lists the device's SMS messages grouped by sender through SmsAdapter and lets the user pick one
 * message to build a template from. Picking a child starts ActivityNewTemplate with the chosen Sms
 * as an extra and closes this list.
 */
package com.briratra.pro.view.sms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galdatia.pro.R;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.view.sms.template.ActivityNewTemplate;

public class ActivitySmsList extends SmsSelectActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited list field is used only after super.onCreate has run.
        list.setOnChildClickListener(createOnChildClickListener());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_list;
    }

    @Override
    protected BaseExpandableListAdapter createAdapter() {
        return new SmsAdapter(this);
    }

    private ExpandableListView.OnChildClickListener createOnChildClickListener(){
        return new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter is an SmsAdapter, whose getChild returns the Sms at that position,
                // so the cast holds.
                Sms sms = (Sms) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                onSmsSelected(sms);
                // Finishing here means pressing back from the template screen does not return to
                // this list.
                finish();
                // Returning false reports the click as not consumed, so the list's default
                // child-click handling still runs.
                return false;
            }
        };
    }

    private void onSmsSelected(Sms sms) {
        Intent intent = new Intent(this, ActivityNewTemplate.class);
        intent.putExtra(ActivityNewTemplate.SmsKey, sms);
        startActivity(intent);
    }
}
