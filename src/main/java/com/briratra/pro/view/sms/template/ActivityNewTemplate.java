/*
 * Screen that turns a received SMS into a template. The user selects stretches of the message text
 * and marks them as fixed text, sum, place or balance. The user also picks a flow type, source and
 * destination accounts, a category and a name, and saves the template into the data file. The Sms
 * comes serialized in the intent extras under SmsKey. BlocksTemplate collects the marked blocks
 * and renders the preview that updateTemplate writes into the template field whenever the blocks,
 * type or category change. Saving validates through BlocksTemplate, builds a DataSmsTemplate, adds
 * it to the file and saves. A second dialog sends the SMS itself as a template request.
 */
package com.briratra.pro.view.sms.template;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.data.IDataFilePresenter;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.DataFileAccessManager;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.settings.DataFileManager;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.model.support.ISupportMessageSendObserver;
import com.briratra.pro.view.categories.CategorySelectDialog;
import com.briratra.pro.view.categories.ICategorySelectListener;
import com.briratra.pro.view.categories.expense.ExpenseCatSelectDialogWithoutBalance;
import com.briratra.pro.view.categories.profit.ProfitCatSelectDialogWithoutBalance;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.pager.dialog.ResourceMessageDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityNewTemplate extends ActionBarActivity implements View.OnClickListener, ICategorySelectListener, ISupportMessageSendObserver, IDataFilePresenter {


    /**
     * Extras key used both to receive the SMS and to pass it on to SendTemplateRequestDialog.
     */
    public static final String SmsKey = "sms_for_template";

    private EditText sms;
    private Button sum;
    private Button fix;
    private Button place;
    private Button balance;
    private Button help;
    private EditText name;
    private EditText template;
    private Spinner srcAccount;
    private Spinner dstAccount;
    private LinearLayout dstAccountLayout;
    /**
     * The destination row's original layout params are captured once, so setDstAccount can restore
     * them after collapsing the row to zero size.
     */
    private LinearLayout.LayoutParams dstAccountParams;
    private Button save;
    private Button sendSms;
    private Spinner type;
    private TextView categoryTitle;
    private TextView dstAccountText;
    DataFile file;
    private BlocksTemplate blocksTemplate;

    private void showMessage(int messageResId){
        ResourceMessageDialog dialog= ResourceMessageDialog.createDialog(messageResId);
        dialog.show(getSupportFragmentManager(),"message");
    }

    private Button changeCategoryButton;
    /**
     * Null while no category is chosen, and always null for transfers. It is passed unchanged into
     * the preview and into the saved template.
     */
    private CategoryBase selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before the layout is inflated, so the views use them.
        ActivityRoot.setLanguage(this, ActivityRoot.xlsxLanguage);
        // Created before any early return, so onStart and onStop always find a manager even when
        // the screen finishes at once.
        flurryManager=new FlurryManager(this);
        StringHelper.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        StyledSettings styledSettings=new StyledSettings(this);
        styledSettings.setTheme(this);
        // The data file lives on external storage, so the screen closes when storage is not
        // mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            try {
                DataFileManager dataFileManager=new DataFileManager(this.getApplicationContext());
                dataFileManager.createDataFileIfNotExists();
                DataFileAccessManager accessManager=new DataFileAccessManager(this);
                file = accessManager.openOrRestore(this, null, null);
            } catch (IOException e) {
                Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return;
            }
        }
        Intent intent = getIntent();
        Bundle arg = intent.getExtras();
        // Without extras there is no SMS to build from, so the screen closes.
        if (arg == null) {
            finish();
        } else {
            smsForTemplate = (Sms) arg.getSerializable(SmsKey);
            // The preview text is set from the same body, so selection offsets in the sms field
            // line up with character positions in BlocksTemplate.
            blocksTemplate = new BlocksTemplate(smsForTemplate.getBody());

            setContentView(R.layout.activity_new_template);
            sms = (EditText) findViewById(R.id.text_sms);

            sms.setText(smsForTemplate.getBody());

            fix = initButton(R.id.button_fix);
            sum = initButton(R.id.button_summ);
            place = initButton(R.id.button_place);
            balance = initButton(R.id.buttonBalance);
            save = initButton(R.id.button_save);
            help = initButton(R.id.button_help);
            sendSms=initButton(R.id.buttonSendRequestForSmsTemplate);

            type = (Spinner) findViewById(R.id.spinner_type);
            name = (EditText) findViewById(R.id.edit_name);
            srcAccount = (Spinner) findViewById(R.id.spinner_account_src);
            dstAccount = (Spinner) findViewById(R.id.spinner_account_dst);
            dstAccountLayout = (LinearLayout) findViewById(R.id.dstAccountLinLayout);
            dstAccountParams = (LinearLayout.LayoutParams) dstAccountLayout.getLayoutParams();
            dstAccountText = (TextView) findViewById(R.id.dst_account_text);
            // The destination account is shown only for transfers; setViewsVisibility switches it
            // when the type changes.
            dstAccount.setVisibility(View.INVISIBLE);
            dstAccountText.setVisibility(View.INVISIBLE);
            template = (EditText) findViewById(R.id.text_template);
            categoryTitle = (TextView) findViewById(R.id.textViewCategory);
            // Must run after template and type are assigned, because it detects the category and
            // immediately renders the preview through updateTemplate.
            initChangeCategoryButton();
            ArrayAdapter<String> adapterSrc = null;
            ArrayAdapter<String> adapterDst = null;
            // If the account names cannot be read, both adapters stay null, the spinners are left
            // empty and getSelectedItem later returns null.
            try {
                adapterSrc = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item,
                        file.getAccountNames());
                adapterDst = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item,
                        file.getAccountNames());
            } catch (GaldatiaException e) {
                e.printStackTrace();
            }
            if (adapterSrc != null) {
                adapterSrc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }
            srcAccount.setAdapter(adapterSrc);
            if (adapterDst != null) {
                adapterDst.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }
            dstAccount.setAdapter(adapterDst);

            selectedCategory = null;
            type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Runs whenever the type changes: it toggles the transfer-specific views, then
                // searches for an SMS category again, because expense and profit categories are
                // different lists.
                public void onItemSelected(AdapterView<?> parent, View itemSelected,
                                           int selectedItemPosition, long selectedId) {
                    String typeString = getSelectedTypeAsString();
                    if (typeString.equalsIgnoreCase(parent.getContext().getResources().getString(R.string.tab_transfer))) {
                        setViewsVisibility(true);
                    } else {
                        setViewsVisibility(false);
                    }
                    tryToSelectSmsCategory();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Transfers show the destination account and hide the category controls; the other types do
     * the reverse.
     */
    private void setViewsVisibility(boolean transfer) {
        int dstAccountVisibility = transfer ? View.VISIBLE : View.INVISIBLE;
        int changeCategoryVisibility = transfer ? View.INVISIBLE : View.VISIBLE;
        dstAccount.setVisibility(dstAccountVisibility);
        dstAccountText.setVisibility(dstAccountVisibility);
        setDstAccount(transfer);
        changeCategoryButton.setVisibility(changeCategoryVisibility);
        categoryTitle.setVisibility(changeCategoryVisibility);
    }

    private void setDstAccount(boolean enabled) {

        // The row is collapsed by swapping in zero-width, zero-height, zero-weight params instead
        // of changing its visibility, so it gives up its space.
        ViewGroup.LayoutParams params = enabled ? dstAccountParams : new LinearLayout.LayoutParams(0,0,0);

        LinearLayout.LayoutParams templateParams = (LinearLayout.LayoutParams)template.getLayoutParams();

        // The template field absorbs the destination row's weight, keeping the total constant. For
        // example, with destination weight 1 and template weight 2, hiding the row makes the
        // template 3 and showing it returns the template to 2.
        if (enabled)
            templateParams.weight -= dstAccountParams.weight;
        else
            templateParams.weight += dstAccountParams.weight;

        template.setLayoutParams(templateParams);

        dstAccountLayout.setLayoutParams(params);
    }

    /**
     * Every button set up here sends clicks to onClick, which tells them apart by object identity.
     */
    private Button initButton(int id) {
        Button b = (Button) findViewById(id);
        b.setOnClickListener(this);
        return b;
    }

    private void initChangeCategoryButton() {
        changeCategoryButton = (Button) findViewById(R.id.buttonChangeCategory);
        tryToSelectSmsCategory();

        changeCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateChangingCategory();
            }
        });
    }

    /**
     * When there is no category named SMS, the button label is cleared and the category reset;
     * either way the preview is re-rendered.
     */
    private void tryToSelectSmsCategory() {
        Category smsCategory = tryToFindSmsCategory();
        if (smsCategory == null) {
            changeCategoryButton.setText("");
            selectedCategory = null;
        } else {
            setSelectedCategory(smsCategory);
        }
        updateTemplate();
    }

    private Category tryToFindSmsCategory() {
        List<Category> cats = getCategories();
        for (Category category : cats) {
            // The name is matched without regard to case, and the first match wins.
            if (category.getName().equalsIgnoreCase("SMS")) {
                return category;
            }
        }
        return null;
    }

    /**
     * Transfers, an unrecognised type and a failed category read all give an empty list, so no SMS
     * category is found.
     */
    private List<Category> getCategories() {
        try {
            FlowType type = getSelectedType();
            if (type == FlowType.Expense) {
                return file.getExpenseCats();
            }
            if (type == FlowType.Profit) {
                return file.getProfitCats();
            }
            return new ArrayList<>();
        } catch (GaldatiaException e) {
            return new ArrayList<>();
        }
    }

    private void initiateChangingCategory() {
        FlowType type = getSelectedType();
        // Transfers have no category, so no dialog opens; any other recognised type picks the
        // expense or profit dialog.
        if (type != null && type != FlowType.Transfer) {
            CategorySelectDialog dlg;
            if (type == FlowType.Expense) {
                dlg = new ExpenseCatSelectDialogWithoutBalance();
            } else {
                dlg = new ProfitCatSelectDialogWithoutBalance();
            }
            dlg.show(getSupportFragmentManager(), "template_category");
        }
    }

    @Override
    public void onClick(View v) {
        // The four part buttons share one handler that marks the current text selection.
        if (v == fix || v == sum || v == place
                || v == balance) {
            processPartButton(v);
        } else if (v == sendSms) {
            sendRequestForTemplate();
        } else if (v == save) {
            // The screen closes only when the template was actually saved; on failure it stays
            // open with a toast.
            if (saveTemplate()) {
                finish();
            }
        } else if (v == help) {
            showMessage(R.string.newTemplate_message);
        }
    }

    private void processPartButton(View v) {
        int beginSelect = sms.getSelectionStart();
        int endSelect = sms.getSelectionEnd();
        try {
            testSelectPositions(beginSelect, endSelect);
            // A selection dragged backwards has start after end, so both are normalised. For
            // example, start 12 and end 5 give the block 5..12.
            int start = Math.min(beginSelect, endSelect);
            int end = Math.max(beginSelect, endSelect);

            SmsPartType type = null;
            if (v == fix) {
                type = SmsPartType.Fix;
            } else if (v == sum) {
                type = SmsPartType.Sum;
            } else if (v == place) {
                type = SmsPartType.Place;
            } else if (v == balance) {
                type = SmsPartType.Balance;
            }
            addBlock(start, end, type);
            updateTemplate();
        } catch (GaldatiaException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in a fixed order: template validity, mounted storage, a selected type, accounts,
     * name, then creating and saving. The first failure stops the save and returns false.
     */
    private boolean saveTemplate() {
        try {
            testTemplate();
        } catch (GaldatiaException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            // Rejected templates are logged to Flurry with the entered name and the validation
            // message.
            Map<String, String> lParams = new HashMap<>();
            lParams.put("template name", name.getText().toString());
            lParams.put("message", e.getMessage());
            FlurryAgent.logEvent("wrong template add", lParams);
            return false;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }
        String typeString = getSelectedTypeAsString();
        // Null only when the type spinner has no selection.
        if (typeString == null) {
            return false;
        }
        String srcAccountName = (String) srcAccount.getSelectedItem();
        String dstAccountName = null;
        // The destination account is read only for transfers; the other types save with a null
        // destination.
        if (typeString.equalsIgnoreCase(getResources().getString(R.string.tab_transfer))) {
            dstAccountName = (String) dstAccount.getSelectedItem();
        }
        String templateName = name.getText().toString();
        // A blank or whitespace-only name is replaced with the localised "noname" string.
        if (templateName.trim().length() == 0) {
            templateName = StringHelper.getString(R.string.noname);
        }

        try {
            DataSmsTemplate newTemplate = blocksTemplate.createTemplate(smsForTemplate.getSender(), getSelectedType(), typeString, srcAccountName, dstAccountName, templateName, selectedCategory);
            // A null template aborts the save without showing a message here.
            if (newTemplate == null){
                return false;
            }
            file.addTemplate(newTemplate);
            file.saveAndUpdate(this);
        } catch (GaldatiaException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        } catch (XlsxException e) {
            Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
            return false;
        }

        Map<String, String> lParams = new HashMap<>();
        lParams.put("template name", templateName);
        FlurryAgent.logEvent("Template add", lParams);
        return true;
    }

    /**
     * Maps the localised spinner label back to a FlowType by comparing it, case-insensitively,
     * with each type's resource string. It returns null when nothing matches.
     */
    private FlowType getSelectedType() {
        FlowType result = null;
        String string = getSelectedTypeAsString();
        if (string != null) {
            if (string.equalsIgnoreCase(getString(R.string.new_templ_types_expense))) {
                result = FlowType.Expense;
            } else if (string.equalsIgnoreCase(getString(R.string.new_templ_types_profit))) {
                result = FlowType.Profit;
            } else if (string.equalsIgnoreCase(getString(R.string.new_templ_types_transfer))) {
                result = FlowType.Transfer;
            }
        }
        return result;
    }

    private String getSelectedTypeAsString() {
        return (String) type.getSelectedItem();
    }

    @Override
    public void setSelectedCategory(CategoryBase category) {
        if (category != null) {
            selectedCategory = category;
            changeCategoryButton.setText(selectedCategory.getDisplayName());
            updateTemplate();
        }
    }

    @Override
    public void refreshViewWithFileReloading() {

    }

    private void updateTemplate() {
        template.setText(createTemplate());
    }

    private void testTemplate() throws GaldatiaException {
        // Validation reads current values straight from the views, including the destination
        // spinner even when it is hidden.
        blocksTemplate.testTemplate((String) srcAccount.getSelectedItem(), (String) dstAccount.getSelectedItem(), getSelectedType(), name.getText().toString());
    }

    private void testSelectPositions(int beginSelect, int endSelect)
            throws GaldatiaException {
        // Equal start and end means there is only a cursor and no selected text, which cannot form
        // a block.
        if (beginSelect == endSelect) {

            throw new GaldatiaException(StringHelper
                    .getString(R.string.error_template_0));
        }
    }

    private void addBlock(int begin, int end, SmsPartType partType) {
        blocksTemplate.addBlock(begin, end, partType);
        // Place, sum and balance are disabled after use so each can be marked only once; fixed
        // text can be marked any number of times.
        if (partType == SmsPartType.Place) {
            place.setEnabled(false);
        } else if (partType == SmsPartType.Sum) {
            sum.setEnabled(false);
        } else if (partType == SmsPartType.Balance) {
            balance.setEnabled(false);
        }
    }

    private String createTemplate() {

        return blocksTemplate.createTemplateBody(selectedCategory, getSelectedType());
    }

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

    @Override
    public void notifySupportMessageSendSuccess() {
        // The result is reported through runOnUiThread, so the toast is always shown on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityNewTemplate.this,R.string.support_message_was_send,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void notifySupportMessageSendError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On a send error the request dialog is opened again so the user can retry, and
                // the error text is shown alongside it.
                sendRequestForTemplate();
                Toast.makeText(ActivityNewTemplate.this, getString(R.string.error) + ": " + error,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void notifyOnUiThread(String toDisplay) {

    }

    private Sms smsForTemplate;

    /**
     * The dialog gets the same Sms under SmsKey as an argument.
     */
    private void sendRequestForTemplate(){
        SendTemplateRequestDialog dialog=new SendTemplateRequestDialog();
        Bundle args = new Bundle();
        args.putSerializable(SmsKey,smsForTemplate);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(),"send_template_request");
    }
}
