/*
 * Base screen for choosing SMS messages from an expandable list. Subclasses supply the layout and
 * the adapter. It applies the user's theme, starts Flurry tracking while the screen is visible and
 * stops it when the screen is hidden.
 */
package com.briratra.pro.view.sms;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galdatia.pro.R;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.settings.ThemeType;

public abstract class SmsSelectActivity extends Activity{

    ExpandableListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StyledSettings styledSettings=new StyledSettings(this);
        // The theme must be applied before setContentView, so the inflated views take on its
        // styling.
        styledSettings.setTheme(this);
        setContentView(getLayoutId());
        // Created in onCreate so that onStart and onStop always have a manager to call.
        flurryManager=new FlurryManager(this);
        list = (ExpandableListView) findViewById(R.id.smsExpandableList);
        list.setAdapter(createAdapter());
        // Only the light theme forces a white list background.
        if (styledSettings.getTheme()== ThemeType.AppCompatLight){
            list.setBackgroundColor(Color.WHITE);
        }
    }

    protected abstract int getLayoutId();

    protected abstract BaseExpandableListAdapter createAdapter();

    private FlurryManager flurryManager;

    @Override
    protected void onStart() {
        super.onStart();
        flurryManager.startFlurry();
    }

    @Override
    protected void onStop() {
        super.onStop();
        flurryManager.stop();
    }
}
