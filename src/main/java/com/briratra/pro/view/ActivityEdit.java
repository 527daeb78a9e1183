/*
 * Edits one existing accounting record (a profit, expense or transfer) chosen by the "type" and
 * "row" intent extras. onCreate opens the data file, loads the record and its additional field
 * values, and builds one of two layouts. onResume then copies the record's date, sum, description
 * and accounts into the controls. The category, account, date and calculator dialogs report back
 * through listener callbacks that update state held here: selectedCategory, the three account
 * indexes and the record's date. Saving from the menu may download first, then writes the edit,
 * backs up and saves the file, and may upload before the activity finishes.
 */
package com.briratra.pro.view;

import and.rivary.dialogcalc.CalculatorDialog;
import and.rivary.dialogcalc.CalculatorManager;
import and.rivary.dialogcalc.ICalculatorResultListener;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.data.IDataFilePresenter;
import com.briratra.pro.model.data.backup.BackupCreator;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.DataFileAccessManager;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.flowtype.FlowTypeConverter;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FieldType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.pro.model.settings.DataFileManager;
import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.utils.NumberPresenter;
import com.briratra.pro.view.accounts.AccountDisplay;
import com.briratra.pro.view.accounts.AccountSelectDialog;
import com.briratra.pro.view.accounts.AccountSelectHelper;
import com.briratra.pro.view.accounts.IAccountSelectListener;
import com.briratra.pro.view.categories.ICategorySelectListener;
import com.briratra.pro.view.categories.expense.ExpenseCatSelectDialog;
import com.briratra.pro.view.categories.profit.ProfitCatSelectDialog;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.main.CloudGatewayActivity;
import com.briratra.pro.view.pager.DecimalDigitsInputFilter;
import com.briratra.pro.view.pager.pages.accounting.flow.DynamicAdditionalFieldControlsBuilder;
import com.briratra.pro.view.pager.pages.accounting.flow.DynamicAdditionalFieldControlsBuilder.FieldInput;
import com.briratra.pro.view.pager.pages.accounting.flow.DynamicAdditionalFieldControlsBuilder.FieldsEditor;
import com.briratra.pro.view.pager.pages.accounting.flow.DynamicAdditionalFieldControlsBuilder.IAdditionalInputFocusRequester;
import com.briratra.pro.view.utils.DataFileRefresher;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivityEdit extends CloudGatewayActivity implements OnClickListener, ICalculatorResultListener, ICategorySelectListener, IAccountSelectListener,
                                                                    IDataFilePresenter, IAdditionalInputFocusRequester, FieldsEditor {

	/**
	 * The record being edited, loaded once in onCreate. The date dialog changes its date in place,
	 * while other edits stay in the controls until save.
	 */
	private AccountingRecord item;

	private DataFile dataFile;

	private Button changeCategoryButton;
	private ImageButton calcButton;
	private EditText sumEdit, editTextDescription;
	private Button dateButton, cancelButton;

	private Button changeAccountButton, changeSrcAccountButton, changeDstAccountButton;

    /**
     * Category shown on the category button and passed to the edit on save. It is used only for
     * profit and expense records and is replaced only by non-null selections.
     */
    private CategoryBase selectedCategory;

	/**
	 * Positions in the data file's account name list, which save converts back to names.
	 * accountIndex serves flow records; the source and destination pair serves transfers.
	 */
	private int accountIndex = 0, srcAccountIndex = 0, dstAccountIndex = 0;

	private FlurryManager flurryManager;
	private BackupCreator backupCreator;
	private CalculatorManager calculatorManager;
	private CalculatorDialog calcDialog;

	private StyledSettings settingsService;

	private DateFormat dateFormatter;

	/**
	 * View id of the account button tapped last, so the shared account dialog callback knows which
	 * of the three indexes to set.
	 */
	private int pressedAccountButtonId;

    private List<AdditionalFieldValue> additionalValues;
    private DynamicAdditionalFieldControlsBuilder controlsBuilder;
    /**
     * One input per additional field of the record's sheet, built in initAdditionalFields and
     * matched to stored values by field id.
     */
    private List<FieldInput> additionalInputs;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityRoot.setLanguage(this, ActivityRoot.xlsxLanguage);
        flurryManager = new FlurryManager(this);
		backupCreator = new BackupCreator(this);
		calculatorManager = new CalculatorManager(this, getSupportFragmentManager());
		settingsService = new StyledSettings(this);
		settingsService.setTheme(this);
        controlsBuilder = new DynamicAdditionalFieldControlsBuilder(this, this, false);
		StringHelper.init(getApplicationContext());
		// A failure to open the file ends the activity, and the return keeps the rest of onCreate
		// from using a null dataFile.
		try {
            DataFileManager dataFileManager = new DataFileManager(getApplicationContext());
            dataFileManager.createDataFileIfNotExists();
			DataFileAccessManager manager = new DataFileAccessManager(this);
			dataFile = manager.openOrRestore(this, this, this);
		} catch (IOException e) {
			Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			finish();
			return;
		}

        Bundle data = getIntent().getExtras();
        FlowType type = getType(data);
        int row = data.getInt("row");
        // Any failure while reading the record closes the editor, since every later step
        // dereferences item.
        try {
            item = dataFile.getRecord(type, row);
            additionalValues = dataFile.getAdditionalValues(this, type, row);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
        }
		// Medium-length date format in the device locale, used by updateDate for the date button
		// label.
		dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		initViews(type);
	}

	/**
	 * Profit and expense records share one layout with a single account and a category. Every
	 * other type gets the layout with source and destination account buttons. The controls looked
	 * up after the if exist in both layouts.
	 */
	private void initViews(FlowType type) {
        if ((type == FlowType.Profit) || (type == FlowType.Expense)) {
			setContentView(R.layout.activity_edit);
			changeAccountButton = (Button) findViewById(R.id.buttonChangeAccount);
			changeAccountButton.setOnClickListener(this);
			changeCategoryButton = (Button) findViewById(R.id.buttonChangeCategory);
            // This must come after changeCategoryButton is found, because setSelectedCategory
            // writes the category label onto it.
            setSelectedCategory(getCategory());
            changeCategoryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					initiateChangingCategory();
				}
			});
		} else {
			setContentView(R.layout.activity_edit_transfer);
			changeSrcAccountButton = (Button) findViewById(R.id.buttonChangeSrcAccount);
			changeSrcAccountButton.setOnClickListener(this);
			changeDstAccountButton = (Button) findViewById(R.id.buttonChangeDstAccount);
			changeDstAccountButton.setOnClickListener(this);
		}

		sumEdit = (EditText) findViewById(R.id.edit_sum);
        // Limits typed sums to two digits after the decimal separator.
        sumEdit.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        dateButton = (Button) findViewById(R.id.edit_button_date);
		dateButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.edit_button_cancel);
		cancelButton.setOnClickListener(this);
		calcButton = (ImageButton) findViewById(R.id.button_calc);
		calcButton.setOnClickListener(this);
		editTextDescription = (EditText) findViewById(R.id.edit_descr);
        controlsBuilder.initDescription(editTextDescription, this);

        // For one device model, matched by its exact Build.MODEL string, the sum field uses the
        // phone keypad input type instead.
        if (Build.MODEL.equals("ST27i")) sumEdit.setInputType(InputType.TYPE_CLASS_PHONE);

        initAdditionalFields(type);
	}

    /**
     * Inputs are created from the sheet's field definitions first and then filled from the stored
     * values. If either list is empty, there is nothing to fill.
     */
    private void initAdditionalFields(FlowType flowType) {
        additionalInputs = controlsBuilder.addExistingFields(this, dataFile.getFlowSheet(flowType),
                (LinearLayout) findViewById(R.id.additionalFields));
        additionalValues = dataFile.getAdditionalValues(this, flowType, item.getRecordIndex());
        if ((additionalInputs.size() == 0) || (additionalValues.size() == 0)) return;
        for (AdditionalFieldValue field : additionalValues) {
            setAdditionalField(field);
        }
    }

    /**
     * Fills only the first input whose field id matches the value. A value with no matching input
     * is ignored.
     */
    private void setAdditionalField(AdditionalFieldValue field) {
        int fieldId = field.getAdditionalField().getFieldId();
        for (FieldInput input : additionalInputs) {
            if (input.getFieldId() == fieldId) {
                input.getFieldInput().setText(field.getValue());
                break;
            }
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		return true;
	}

	/**
	 * Only the save item is handled here; every other item falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.menu_save:
				saveAndClose();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

    /**
     * Starts from the record's own category, then swaps in the matching object from the current
     * accounting period's expense or profit list, so the button shows that list's instance. If
     * loading the list throws, the record's category is kept. This is called only for profit and
     * expense records, which are cast to FlowRecord.
     */
    private CategoryBase getCategory() {
        SettingsService settingsService = new SettingsService(this);
        AccountingPeriod period = settingsService.getAccountingPeriod();
        FlowRecord flowRecord = (FlowRecord) item;
        CategoryBase category = flowRecord.getCategory();
        try {
            if (item.getFlowType() == FlowType.Expense) category = searchCategory(category, dataFile.getExpenseCats(period));
            else category = searchCategory(category, dataFile.getProfitCats(period));
        } catch (GaldatiaException e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * Dispatches on whether the record holds a top-level category or a subcategory, and falls back
     * to the input if the search yields null.
     */
    private CategoryBase searchCategory(CategoryBase categoryBase, List<Category> categoryList) {
        CategoryBase result = null;
        if (categoryBase instanceof Category) {
            result = searchCategoryInternal((Category) categoryBase, categoryList);
        } else {
            result = searchSubcategoryInternal((Subcategory) categoryBase, categoryList);
        }
        return result != null ? result : categoryBase;
    }

    /**
     * Returns the first list entry equal to the given category, or the given category when none is
     * equal.
     */
    private Category searchCategoryInternal(Category category, List<Category> categoryList) {
        for (Category cat : categoryList) {
            if (cat.equals(category)) return cat;
        }
        return category;
    }

    /**
     * Finds the first category containing the subcategory and takes its subcategory with the same
     * name. If no category contains it, the input is returned unchanged.
     */
    private Subcategory searchSubcategoryInternal(Subcategory subcategory, List<Category> categoryList) {
        for (Category cat : categoryList) {
            if (cat.containsCategory(subcategory)) {
                subcategory = cat.getSubcategoryByName(subcategory.getName());
                break;
            }
        }
        return subcategory;
    }

    /**
     * The numeric "type" extra is mapped to a FlowType by FlowTypeConverter.
     */
    private FlowType getType(Bundle data) {
        int type = data.getInt("type");
        return FlowTypeConverter.convert(type);
	}

	/**
	 * Profit records get the profit category dialog and every other type gets the expense one.
	 * This is reachable only from the category button, which exists only for profit and expense
	 * records.
	 */
	protected void initiateChangingCategory() {
		DialogFragment categorySelectDialog;
		if (item.getFlowType() == FlowType.Profit) {
			categorySelectDialog = new ProfitCatSelectDialog();
		} else {
			categorySelectDialog = new ExpenseCatSelectDialog();
		}
		categorySelectDialog.show(getSupportFragmentManager(), "select_category");
	}

    @Override
	public void setSelectedCategory(CategoryBase selectedCategory) {
		if (selectedCategory != null) {
			this.selectedCategory = selectedCategory;
			changeCategoryButton.setText(this.selectedCategory.getSpannableDisplayString(this, false));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateData();
	}

	private void updateData() {
		updateDate();
		setSum(item.getSumValue());
		editTextDescription.setText(item.getDescription());
		if (item instanceof FlowRecord) {
			FlowRecord flowRecord = (FlowRecord) item;
			initAccountButton(flowRecord.getAccount());
		} else {
			TransferRecord transferRecord = (TransferRecord) item;
			initSrcAccountButton(transferRecord.getSrcAccount());
			initDstAccountButton(transferRecord.getDstAccount());
		}
	}

	private void initAccountButton(String account) {
		setAccount(getAccountIndex(account));
	}

	private void initSrcAccountButton(String account) {
		setSrcAccount(getAccountIndex(account));
	}

	private void initDstAccountButton(String account) {
		setDstAccount(getAccountIndex(account));
	}

	/**
	 * Looks up an account name in the data file's list, ignoring case. An unknown name, or an
	 * empty list after a failed load, yields index 0. For example, "cash" in [Card, Cash] gives 1.
	 */
	private int getAccountIndex(String account) {
		List<String> accounts = getAccounts();
		for (int i = 0; i < accounts.size(); i++) {
			if (account.equalsIgnoreCase(accounts.get(i))) return i;
		}
		return 0;
	}

	private void updateDate() {
		Calendar date = item.getDate();
		dateButton.setText(dateFormatter.format(date.getTime()));
	}

    @Override
	public void onClick(View v) {
		// All three account buttons open the same dialog, so the pressed id is remembered for
		// setDialogSelectedAccount to route the result.
		if ((v.getId() == R.id.buttonChangeSrcAccount) || (v.getId() == R.id.buttonChangeDstAccount) || (v.getId() == R.id.buttonChangeAccount)) {
			pressedAccountButtonId = v.getId();
			initiateChangingAccount();
		} else if (v == dateButton) {
			showDateDialog();
		} else if (v == cancelButton) {
			finish();
		} else if (v == calcButton) {
			showCalculatorDialog();
		}
	}

	/**
	 * The calculator result comes back through setCalculatedResult, which overwrites the sum
	 * field.
	 */
	private void showCalculatorDialog() {
		calculatorManager.showCalculatorDialog(calcDialog, sumEdit);
	}

	/**
	 * The picker opens on the record's current date. On confirm, only the year, month and day are
	 * replaced in the record's Calendar, keeping its time of day, and the date button is
	 * relabeled.
	 */
	private void showDateDialog() {
		Calendar date = item.getDate();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar date = item.getDate();
				date.set(Calendar.YEAR, year);
				date.set(Calendar.MONTH, monthOfYear);
				date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				item.setDate(date);
				updateDate();
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// With the calendar setting on, the picker switches from spinners to a calendar view where
		// the platform version allows it.
		if (settingsService.showDateDialogAsCalendar()) {
			DateUtils.setDatePickerDialogAsCalendar(datePickerDialog);
		}
		datePickerDialog.show();
	}

	@Override
	public void setCalculatedResult(double result) {
		setSum(result);
	}

	private void setSum(double sum) {
		sumEdit.setText(NumberPresenter.getString(sum));
	}

	/**
	 * With auto-sync on, the file is downloaded first, and saving happens only if the data file
	 * refresh reports success. Otherwise it saves directly. The boolean that save returns is not
	 * used here.
	 */
	private void saveAndClose() {
		if (needToAutoSync()) {
            download(new Completer() {
                @Override
                public void didFinish(Status result) {
                    if (DataFileRefresher.refresh(ActivityEdit.this)) {
                        save();
                        FlurryManager.logEvent("DropBox complete");
                    }
                }
            });
		} else {
			save();
		}
	}

	/**
	 * An empty sum, or a transfer whose source and destination indexes are equal, shows a warning
	 * and returns false with nothing changed. Otherwise the edit goes into the data file, then a
	 * backup is made and the file saved, which needs mounted external storage. On success postSave
	 * closes the activity; on any failure it stays open.
	 */
	private boolean save() {
		boolean saved;
        if (sumEdit.length() == 0) {
			Toast.makeText(ActivityEdit.this, R.string.save_warning_enter_amount, Toast.LENGTH_LONG).show();
			saved = false;
		} else if (item.getFlowType() == FlowType.Transfer && srcAccountIndex == dstAccountIndex){
			Toast.makeText(ActivityEdit.this, R.string.save_warning_3, Toast.LENGTH_LONG).show();
			saved = false;
		} else {
			Calendar date = item.getDate();
			String sum = sumEdit.getText().toString();
			// Commas become dots before the sum string reaches the data file, so "12,50" becomes
			// "12.50".
			sum = sum.replace(",", ".");
            // Only the names that fit the record kind are filled. The others stay null and are not
            // passed on.
            String account = null, srcAccount = null, dstAccount = null;
            if (item instanceof FlowRecord) {
                account = getAccountByIndex(accountIndex);
            } else {
                srcAccount = getAccountByIndex(srcAccountIndex);
                dstAccount = getAccountByIndex(dstAccountIndex);
            }
            String description = editTextDescription.getText().toString();
            List<AdditionalFieldValue> newAdditionalValues = controlsBuilder.getAdditionalValues(additionalInputs);
            // Dispatches on the record's flow type. A GaldatiaException from the data file shows
            // its message and aborts before any backup or write.
            try {
                if (item.getFlowType() == FlowType.Profit) {
                    dataFile.editProfit(item.getRecordIndex(), date, sum, selectedCategory, description, account, newAdditionalValues);
                } else if (item.getFlowType() == FlowType.Expense) {
                    dataFile.editExpense(item.getRecordIndex(), date, sum, selectedCategory, description, account, newAdditionalValues);
                } else if (item.getFlowType() == FlowType.Transfer) {
                    dataFile.editTransfer(item.getRecordIndex(), date, sum, srcAccount, dstAccount, description, newAdditionalValues);
                }
            } catch (GaldatiaException e) {
                Toast.makeText(ActivityEdit.this, e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }
			// This storage check runs after the edit call, so when storage is missing, the data
			// file object already holds the change but nothing is written.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
				saved = false;
			} else {
				try {
					// The backup is taken before saveAndUpdate writes the edited file.
					backupCreator.makeBackup();
					dataFile.saveAndUpdate(this);
				} catch (IOException e) {
					Toast.makeText(ActivityEdit.this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
					e.printStackTrace();
					return false;
				} catch (XlsxException e) {
					Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
					return false;
				}
				postSave();
				saved = true;
			}
		}
		return saved;
	}

	/**
	 * With auto-sync on, the activity finishes only after the upload completer fires, whatever its
	 * status.
	 */
	private void postSave() {
		if (needToAutoSync()) {
			upload(new Completer() {
				@Override
				public void didFinish(Status result) {
					finish();
				}
			});
		} else {
			finish();
		}
	}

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

	protected void initiateChangingAccount() {
		DialogFragment accountSelectDialog = new AccountSelectDialog();
		accountSelectDialog.show(getSupportFragmentManager(), "change_account");
	}

	@Override
	public void setDialogSelectedAccount(int selectedAccount) {
		if (pressedAccountButtonId == R.id.buttonChangeAccount) {
			setAccount(selectedAccount);
		} else if (pressedAccountButtonId == R.id.buttonChangeSrcAccount) {
			setSrcAccount(selectedAccount);
		} else if (pressedAccountButtonId == R.id.buttonChangeDstAccount) {
			setDstAccount(selectedAccount);
		}
	}

	private void setAccount(int accountIndex) {
		this.accountIndex = accountIndex;
		showAccountOnButton(changeAccountButton, accountIndex);
	}

	private void setSrcAccount(int accountIndex) {
		this.srcAccountIndex = accountIndex;
		showAccountOnButton(changeSrcAccountButton, accountIndex);
	}

	private void setDstAccount(int accountIndex) {
		this.dstAccountIndex = accountIndex;
		showAccountOnButton(changeDstAccountButton, accountIndex);
	}

	/**
	 * Turns the index into an account name through AccountSelectHelper and shows its styled
	 * display text on the button.
	 */
	private void showAccountOnButton(Button accountButton, int accountIndex) {
		String selectedAccount = getAccountByIndex(accountIndex);
		accountButton.setText(AccountDisplay.getAccountDisplaySpannedText(selectedAccount, this));
	}

	private String getAccountByIndex(int accountIndex) {
		return AccountSelectHelper.getSelectedAccount(dataFile, accountIndex);
	}

	/**
	 * Account names from the data file. On a load error, an empty list is returned, so lookups
	 * fall back to index 0.
	 */
	private List<String> getAccounts() {
		List<String> accounts;
		try {
			accounts = dataFile.getAccountNames();
		} catch (GaldatiaException e) {
			e.printStackTrace();
			accounts = new ArrayList<String>();
		}
		return accounts;
	}

    /**
     * Required by IDataFilePresenter; this screen takes no action on either notification.
     */
    @Override
    public void refreshViewWithFileReloading() {}

    @Override
    public void onFileUpdated() {}

    @Override
    public boolean requestAdditionalInputFocus() {
        boolean focused = false;
        if (additionalInputs.size() != 0)
        {
            additionalInputs.get(0).getFieldInput().requestFocus();
            focused = true;
        }
        return focused;
    }

    /**
     * Field definitions are not changed from this screen, so these FieldsEditor operations do
     * nothing.
     */
    @Override
    public void changeField(int fieldId, String newName, FieldType newType) {

    }

    @Override
    public void deleteField(int fieldId) {

    }

    @Override
    public Map<String, Integer> getFieldDictionaryWithFrequency(int fieldId) {
        return dataFile.getFieldDictionaryWithFrequency(this, item.getFlowType(), fieldId);
    }
}
