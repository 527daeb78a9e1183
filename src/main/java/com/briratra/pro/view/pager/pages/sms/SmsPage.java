/*
 * Shows the SMS template list, two buttons that open the template editor and the SMS handling
 * screen, and a checkbox bound to the incoming-SMS start flag in the inherited state.
 * initOnViewCreated looks up the widgets and registers this page as their listener. update then
 * rebuilds the list from the inherited dataFile and syncs the checkbox from state. A long press on
 * a row offers a delete item, which removes the template from dataFile, saves the file and
 * rebuilds the list.
 */
package com.briratra.pro.view.pager.pages.sms;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.view.pager.adapters.TemplateAdapter;
import com.briratra.pro.view.pager.pages.Page;
import com.briratra.pro.view.sms.ActivitySmsList;
import com.briratra.pro.view.sms.SmsHandleActivity;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.io.IOException;

public class SmsPage extends Page implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ListView smsList;
    private Button addNewTemplate;
    private TemplateAdapter templateAdapter;
    private Button handleSms;
    private CheckBox runAtIncomingSmsCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.page_sms;
    }

    @Override
    protected void initOnViewCreated(View contentView) {
        smsList = (ListView) contentView.findViewById(R.id.smsList);
        // Registering the list makes a long press on a row call onCreateContextMenu below, which
        // supplies the delete entry.
        registerForContextMenu(smsList);
        addNewTemplate = (Button) contentView.findViewById(R.id.sms_button_new_template);
        addNewTemplate.setOnClickListener(this);
        handleSms = (Button) contentView.findViewById(R.id.buttonHandleSms);
        handleSms.setOnClickListener(this);
        runAtIncomingSmsCheckBox = (CheckBox)contentView.findViewById(R.id.sms_checkbox);
        runAtIncomingSmsCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void update() {
        updateTemplates();
        // The listener is already attached at this point. When the stored flag differs from the
        // box, setChecked fires onCheckedChanged, which writes the same value straight back into
        // state.
        runAtIncomingSmsCheckBox.setChecked(state.getSmsStart());
    }

    @Override
    public int getPageId() {
        return GaldatiaPagesAdapter.SmsTab;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference, so a view not registered in initOnViewCreated is
        // ignored.
        if (v == addNewTemplate) {
            addNewTemplate();
        } else if (v == handleSms){
            handleSms();
        }
    }

    private void handleSms() {
        FlurryManager.logEvent("start sms handle activity");
        Intent intent = new Intent(getActivity(), SmsHandleActivity.class);
        startActivity(intent);
    }

    private void addNewTemplate() {
        FlurryManager.logEvent("start sms editor");
        Intent intent = new Intent(getActivity(), ActivitySmsList.class);
        startActivity(intent);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The check keeps clicks from any other compound button out of the stored setting.
        if (buttonView == runAtIncomingSmsCheckBox)
            state.setSmsStart(isChecked);
    }

    // контекстное меню************************************************************
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The page id is used as the group id so onContextItemSelected can pick out its own items.
        // Item id 0 marks the delete action.
        menu.add(getPageId(), 0, 0, StringHelper.getString(R.string.menu_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from another group return false, which leaves them for other handlers.
        if (item.getGroupId() != getPageId()) return false;
        // The row position indexes templateAdapter, the adapter most recently set on smsList, so
        // both must describe the same list.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int itemId = item.getItemId();
        if (itemId == 0){
            DataSmsTemplate template = templateAdapter.getItem(menuInfo.position);
            tryToDeleteTemplate(template);
            // The list is rebuilt even when the delete failed, so it shows whatever dataFile now
            // returns.
            updateTemplates();
        }
        return true;
    }

    /**
     * A failure in deleting or in saving is reported to Flurry and then swallowed, so the caller
     * always goes on to refresh the list.
     */
    private void tryToDeleteTemplate(DataSmsTemplate template){
        try {
            dataFile.deleteTemplate(template);
            saveFile();
        } catch (IOException | XlsxException | GaldatiaException e) {
            FlurryAgent.onError("xlsx_save", "history delete", e);
        }
    }

    /**
     * Builds a fresh adapter on every call. On GaldatiaException the previous adapter stays and the
     * message is shown as a toast.
     */
    private void updateTemplates() {
        try {
            templateAdapter = new TemplateAdapter(dataFile.getTemplates());
            smsList.setAdapter(templateAdapter);
        } catch (GaldatiaException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
