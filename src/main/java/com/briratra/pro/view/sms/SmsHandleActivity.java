/*
 * Shows device SMS with checkboxes. When the handle button is pressed, it passes the chosen
 * messages to SelectedSmsChecker against the data file, then unchecks the messages the checker
 * reports as handled. Messages that were not handled stay selected.
 */
package com.briratra.pro.view.sms;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.settings.DataFileManager;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.model.sms.check.SelectedSmsChecker;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SmsHandleActivity extends SmsSelectActivity implements View.OnClickListener {

    /**
     * Set only by createAdapter, so onClick depends on that method having run before any click.
     */
    private SelectableSmsAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.buttonHandleSelectedSms).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_handle;
    }

    @Override
    protected BaseExpandableListAdapter createAdapter() {
        adapter = new SelectableSmsAdapter(this);
        return adapter;
    }

    @Override
    public void onClick(View v) {
        Map<Integer, HashMap<Integer, Sms>> selectedSms = adapter.getSelectedSms();
        // getSelectedSms leaves out groups with nothing chosen, so an empty map means no message
        // is selected.
        if (selectedSms.size() == 0) {
            Toast.makeText(this, R.string.sms_for_handling_not_selected, Toast.LENGTH_LONG).show();
        } else {
            DataFile file;
            try {
                DataFileManager dataFileManager = new DataFileManager(getApplicationContext());
                // The data file is created first if it is missing, so that getInstance has a file
                // to open. A failure in either step shows a format-error toast and returns without
                // changing the selection.
                dataFileManager.createDataFileIfNotExists();
                file = DataFile.getInstance(this);
            } catch (XlsxException | IOException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
                return;
            }
            SelectedSmsChecker smsChecker = new SelectedSmsChecker(this, file);
            // The returned map has the same group-to-child-position shape as the selection, which
            // is what deselectSms expects.
            Map<Integer, HashSet<Integer>> handledSms = smsChecker.Check(selectedSms);
            adapter.deselectSms(handledSms);
        }
    }
}
