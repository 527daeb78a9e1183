/*
 * Serves as the shared base for money-flow entry pages. It wires the edit-account and
 * edit-category buttons to context menus and turns each menu choice into a dialog. Each confirmed
 * dialog action runs as a SyncPage.Task through doTaskAndSave. The chosen category lives in
 * selectedCategory, is mirrored into page state through saveCategoryInState, and is reloaded by
 * restoreSelectedCat after refreshes. Subclasses decide where records and categories are written
 * and how the selection is stored. A ChangeCategoryListenerState, kept in the instance bundle,
 * tracks this page's registration as receiver of the category picked in the selection dialog.
 */
package com.briratra.pro.view.pager.pages.accounting.flow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.data.favorite.FlowOperationHeader;
import com.briratra.pro.model.data.gateway.ICategoryGateway;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.utils.KeyboardHide;
import com.briratra.pro.view.categories.ICategorySelectListener;
import com.briratra.pro.view.pager.DecimalDigitsInputFilter;
import com.briratra.pro.view.pager.pages.ManageCategoryDialogBuilder;
import com.briratra.pro.view.pager.pages.accounting.PageWithTextLinks;
import com.briratra.pro.view.pager.pages.accounting.SyncPage;
import com.briratra.pro.view.pager.pages.accounting.category.ICategoryManager;
import com.briratra.pro.view.pager.pages.accounting.listenerstate.ChangeCategoryListenerState;

import java.util.Calendar;
import java.util.List;

public abstract class MoneyFlowPage extends PageWithTextLinks<FlowOperationHeader>
        implements View.OnClickListener, ICategorySelectListener, ICategoryManager {

    /**
     * Menu item ids for the two context menus: account items use 10 to 13 and category items 20 to
     * 23. onContextItemSelected matches these together with the page's group id.
     */
    private final int AddAccountMenuId = 10;
    private final int DeleteAccountMenuId = 11;
    private final int ChangeBalanceMenuId = 12;
    private final int RenameAccountMenuId = 13;
    private final int AddCategoryMenuId = 20;
    private final int DeleteCategoryMenuId = 21;
    protected final int ChangeBudgetMenuId = 22;
    private final int RenameCategoryMenuId = 23;

    /**
     * The category the next record is filed under. It is null until a restore or a selection sets
     * it, and setCategory ignores null values.
     */
    protected CategoryBase selectedCategory;
    private ImageButton editCatButton;
    private ImageButton editAccountButton;

    /**
     * Holds whether this page is to be registered as the category-selection listener. It is
     * serializable so it can be put in the saved-instance bundle.
     */
    private ChangeCategoryListenerState changeCategoryListenerState;
    private static final String ChangeCategoryListenerStateKey = "change_category_listener_state";
    private Button changeCategoryButton;

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a restore with saved state replaces the instance built in initOnViewCreated. A
        // bundle without the key gives null, so a fresh state is made. registerListener is then
        // called with this new fragment instance.
        if(savedInstanceState != null) {
            changeCategoryListenerState = (ChangeCategoryListenerState)savedInstanceState.getSerializable(ChangeCategoryListenerStateKey);
            if(changeCategoryListenerState == null)
                changeCategoryListenerState = new ChangeCategoryListenerState();
            changeCategoryListenerState.registerListener(getActivity(), this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state written here is what onViewStateRestored reads back under the same key.
        outState.putSerializable(ChangeCategoryListenerStateKey, changeCategoryListenerState);
    }

    @Override
    protected void initOnViewCreated(View view) {
        super.initOnViewCreated(view);

        // A fresh state each time the view is built; onViewStateRestored swaps in a saved copy
        // when one exists.
        changeCategoryListenerState = new ChangeCategoryListenerState();
        editCatButton = (ImageButton) view.findViewById(R.id.buttonEditCategory);
        editCatButton.setOnClickListener(this);
        editAccountButton = (ImageButton) view.findViewById(R.id.buttonEditAccount);
        editAccountButton.setOnClickListener(this);
        initChangeCategoryButton(view);

        // Registering both buttons lets onClick open their context menus on a plain tap.
        // onCreateContextMenu picks the items by view id.
        registerForContextMenu(editAccountButton);
        registerForContextMenu(editCatButton);
    }

    protected AccountingPeriod getAccountingPeriod() {
        return settingsService.getAccountingPeriod();
    }

    private void initChangeCategoryButton(View view) {
        changeCategoryButton = (Button) view.findViewById(R.id.buttonChangeCategory);
        changeCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the dialog opens. The page is then flagged and
                // registered as listener, so the chosen category reaches setSelectedCategory,
                // which unregisters it again.
                KeyboardHide.hideKeyboard(getActivity(), MoneyFlowPage.this);
                changeCategoryListenerState.setNeedToRegisterAsListener();
                changeCategoryListenerState.registerListener(getActivity(), MoneyFlowPage.this);
                initiateChangingCategory();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_money_flow;
    }

    @Override
    protected void update() {
        super.update();
        // The category list may have changed during the base refresh, so the selection is looked
        // up again afterwards.
        restoreSelectedCat();
        updateOpenDataFileLink();
    }

    @Override
    public void notifyMe() {
        // After the base handling, this reloads the account choice, the selected category and the
        // field views, in that order.
        super.notifyMe();
        updateAccount();
        restoreSelectedCat();
        reInitFieldsView();
    }

    public void requestFocus() {
        sumEdit.requestFocus();
    }

    @Override
    protected void setFlowSpecificData() {
        // Writes the current category into page state together with the other flow data.
        saveCategoryInState(selectedCategory);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Both edit buttons show their context menu on a normal click, not only on a long press.
        if (view == editCatButton) {
            getActivity().openContextMenu(view);
        } else if (view == editAccountButton) {
            getActivity().openContextMenu(view);
        }
    }

    @Override
    protected void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // The close button has an empty listener, so it only dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    @Override
    protected boolean addRecord(Calendar date, String sum, String description) {
        // The record goes to the currently selected account and category. A GaldatiaException from
        // addFlow is shown as a long toast and turned into a false result; other exceptions
        // propagate.
        String account = getSelectedAccount();
        boolean result = true;
        try {
            addFlow(date, sum, selectedCategory, description, account);
        } catch (GaldatiaException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    protected abstract void addFlow(Calendar date, String sum, CategoryBase selectedCategory, String description, String account) throws GaldatiaException;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Every item gets the page id as its group, which lets onContextItemSelected ignore items
        // belonging to another page in the same activity.
        if (v.getId() == R.id.buttonEditAccount) {
            menu.add(getPageId(), AddAccountMenuId, 0, R.string.menu_add_account);
            menu.add(getPageId(), DeleteAccountMenuId, 1, R.string.menu_delete_account);
            menu.add(getPageId(), ChangeBalanceMenuId, 2, R.string.menu_change_balance);
            menu.add(getPageId(), RenameAccountMenuId, 3, R.string.menu_rename_account);
        } else if (v.getId() == R.id.buttonEditCategory) {
            menu.add(getPageId(), AddCategoryMenuId, 0, R.string.menu_add_category);
            menu.add(getPageId(), DeleteCategoryMenuId, 1, R.string.menu_delete_category);
            menu.add(getPageId(), RenameCategoryMenuId, 2, R.string.menu_rename_category);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // Items from another group return false and are left to their own page. Every item of this
        // page returns true, including ids with no branch below.
        if (item.getGroupId() != getPageId())
            return false;
        int menuItemIndex = item.getItemId();
        if (menuItemIndex == AddAccountMenuId) {
            showAddAccountDialog();
        } else if (menuItemIndex == ChangeBalanceMenuId) {
            // A balance change needs a selected account; without one a warning toast replaces the
            // dialog.
            if(getSelectedAccount() == null)
                Toast.makeText(getActivity(), R.string.save_warning_2, Toast.LENGTH_LONG).show();
            else
                showChangeAccountBalanceDialog();
        } else if (menuItemIndex == DeleteAccountMenuId) {
            showDeleteAccountDialog();
        } else if (menuItemIndex == RenameAccountMenuId) {
            showRenameAccountDialog();
        } else if (menuItemIndex == AddCategoryMenuId) {
            showAddCategoryDialog();
        } else if (menuItemIndex == DeleteCategoryMenuId) {
            showDeleteCategoryDialog();
        } else if (menuItemIndex == RenameCategoryMenuId) {
            showRenameCategoryDialog();
        }
        return true;
    }

    private void showRenameCategoryDialog() {
        // The dialog builder calls renameCategory with the new names. The rename runs as a task
        // with no validity check.
        ManageCategoryDialogBuilder.ICategoryRenameProcessor processor = new ManageCategoryDialogBuilder.ICategoryRenameProcessor() {

            @Override
            public void renameCategory(final String category, final String subcategory) {
                SyncPage.Task renameCategoryTask = new SyncPage.Task() {
                    @Override
                    protected boolean taskIsValid() {
                        return true;
                    }

                    @Override
                    protected void doTask() {
                        renameSelectedCategory(category, subcategory);
                    }
                };
                doTaskAndSave(renameCategoryTask);
            }
        };
        ManageCategoryDialogBuilder builder = new ManageCategoryDialogBuilder();
        builder.showRenameCategoryDialog(getActivity(), selectedCategory, processor);
    }

    @Override
    public void renameSelectedCategory(String category, String subcategory) {
        CategoryBase newCategory;
        // selectedCategory must be non-null here, since its type is read. A Subcategory is
        // replaced by a Subcategory and anything else by a Category, keeping the category type;
        // the two trailing arguments are passed as 0.
        if (selectedCategory instanceof Subcategory)
            newCategory = new Subcategory(category, selectedCategory.getCategoryType(), subcategory, 0, 0);
        else
            newCategory = new Category(category, selectedCategory.getCategoryType(), 0, 0);
        // The category returned by renameCategory is stored in state before the file is saved.
        // restoreSelectedCat then reloads it, so the button shows the new name.
        saveCategoryInState(dataFile.renameCategory(selectedCategory, newCategory));
        tryToSaveFile();
        restoreSelectedCat();
    }

    private void showRenameAccountDialog() {
        // Without a selected account this menu item does nothing.
        if (getSelectedAccount() != null) {
            // accountName is set by showEditAccountDialog from the typed text before the task
            // runs.
            EditAccountTask task = new EditAccountTask() {
                @Override
                protected void doTask() {
                    renameAccount(accountName);
                }
            };
            showEditAccountDialog(getSelectedAccount(), R.string.dialog_rename_account_caption, R.string.dialog_rename_account_message, task);
        }
    }

    private void renameAccount(String newName) {
        dataFile.renameAccount(getSelectedAccount(), newName);
        tryToSaveFile();
    }

    protected void showAddAccountDialog() {
        EditAccountTask task = new EditAccountTask() {
            @Override
            protected void doTask() {
                saveAccount(accountName);
                FlurryManager.logSave("account");
            }
        };
        // A new account starts from an empty text field.
        showEditAccountDialog("", R.string.dialog_new_account_caption, R.string.dialog_new_account_message, task);
    }

    /**
     * A task fed by the account-name dialog. taskIsValid rejects it only while no name has been
     * set, so an empty string still passes.
     */
    private abstract class EditAccountTask extends SyncPage.Task {

        protected String accountName;

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        @Override
        protected boolean taskIsValid() {
            return accountName != null;
        }
    }

    private boolean saveAccount(String name) {
        dataFile.addAccount(name, 0);
        return tryToSaveFile();
    }

    /**
     * Shows a single-line text prompt prefilled with intialAccountName. OK hands the typed text,
     * possibly empty, to the task and runs it through doTaskAndSave; Cancel only closes the
     * dialog.
     */
    protected void showEditAccountDialog(String intialAccountName, int captonId, int messageId, final EditAccountTask task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(captonId);
        builder.setMessage(messageId);
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(intialAccountName);
        builder.setView(input);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String name = input.getText().toString();
                task.setAccountName(name);
                doTaskAndSave(task);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        Dialog dialog = builder.create();
        dialog.show();
    }

    protected void showDeleteAccountDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.dialog_delete_acc_caption);
        // The options from the delete_account_chose array appear as a single-choice list with the
        // first preselected. OK therefore yields position 0 unless the user picks another.
        final ListView input = new ListView(getActivity());
        String[] items = getResources().getStringArray(R.array.delete_account_chose);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, items);
        input.setAdapter(adapter);
        input.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        alert.setView(input);
        input.setItemChecked(0,true);
        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The position is read when OK is pressed and passed as its decimal string, e.g.
                // position 1 becomes "1". What each value means is decided by dataFile.deleteAcc.
                final int value = input.getCheckedItemPosition();
                SyncPage.Task deleteAccountTask = new SyncPage.Task() {
                    @Override
                    protected boolean taskIsValid() {
                        return true;
                    }

                    @Override
                    protected void doTask() {
                        deleteAcc(Integer.toString(value));
                    }
                };
                doTaskAndSave(deleteAccountTask);
            }
        });
        alert.setNegativeButton(R.string.dialog_cancel, null);
        Dialog dialog = alert.create();
        dialog.show();
    }

    private boolean deleteAcc(String chose) {
        // With no selected account nothing is deleted or saved, and true is returned.
        String account = getSelectedAccount();
        if (account != null) {
            dataFile.deleteAcc(chose, account);
            return tryToSaveFile();
        }
        return true;
    }

    protected void showDeleteCategoryDialog() {
        // The delete dialog reports the chosen DeleteCategoryType, which is then applied to the
        // current selection inside a task.
        ManageCategoryDialogBuilder.ICategoryDeleteProcessor deleteProcessor = new ManageCategoryDialogBuilder.ICategoryDeleteProcessor() {
            @Override
            public void DeleteCategory(final ICategoryGateway.DeleteCategoryType choose) {
                SyncPage.Task deleteCategoryFunctor = new SyncPage.Task() {
                    @Override
                    protected boolean taskIsValid() {
                        return true;
                    }

                    @Override
                    protected void doTask() {
                        deleteCategory(choose);
                    }
                };
                doTaskAndSave(deleteCategoryFunctor);
            }
        };
        ManageCategoryDialogBuilder builder = new ManageCategoryDialogBuilder();
        builder.showDeleteCategoryDialog(getActivity(), deleteProcessor);
    }

    @Override
    public boolean deleteCategory(ICategoryGateway.DeleteCategoryType choose) {
        // A null selection makes this a no-op that still reports true. Otherwise the category is
        // removed using this page's category type, and the file save result is returned.
        if (selectedCategory != null) {
            dataFile.deleteCat(choose, selectedCategory, getCategoryType());
            return tryToSaveFile();
        }
        return true;
    }

    private void showAddCategoryDialog() {
        // The add dialog receives the current selection; the entered category and subcategory
        // names are added through a task.
        ManageCategoryDialogBuilder.ICategoryAddProcessor processor = new ManageCategoryDialogBuilder.ICategoryAddProcessor() {
            @Override
            public void addCategory(final String category, final String subcategory) {
                SyncPage.Task addCategoryFunctor = new SyncPage.Task() {
                    @Override
                    protected boolean taskIsValid() {
                        return true;
                    }

                    @Override
                    protected void doTask() {
                        addNewCategory(category, subcategory);
                    }
                };
                doTaskAndSave(addCategoryFunctor);
            }
        };
        ManageCategoryDialogBuilder builder = new ManageCategoryDialogBuilder();
        builder.showAddCategoryDialog(getActivity(), processor, selectedCategory);
    }

    @Override
    public boolean addNewCategory(String categoryName, String subcategoryName) {
        // A GaldatiaException from the subclass's addCategory is only printed; the file is saved
        // regardless and that result is returned.
        try {
            addCategory(categoryName, subcategoryName);
        } catch (GaldatiaException e) {
            e.printStackTrace();
        }
        return tryToSaveFile();
    }

    protected abstract void addCategory(String categoryName, String subcategoryName) throws GaldatiaException;

    protected void showChangeAccountBalanceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_change_account_balance_caption);
        builder.setMessage(R.string.dialog_change_account_balance_message);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.account_balance_edit_dialog, null);
        final EditText input = (EditText) rootView.findViewById(R.id.editTextBalance);
        final RadioButton changeInitialBalanceButton = (RadioButton) rootView.findViewById(R.id.radioButtonChangeInitialBalance);
        // This device model gets the phone keypad instead of the numeric one
        if (Build.MODEL.equals("ST27i"))
            input.setInputType(InputType.TYPE_CLASS_PHONE);
        else
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        builder.setView(rootView);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Commas become dots so Double.parseDouble accepts them, e.g. "12,50" becomes
                // "12.50". The radio choice is captured now, and the field is cleared before the
                // task is queued.
                final String value = input.getText().toString().replace(",", ".");
                final boolean changeInitialBalance = changeInitialBalanceButton.isChecked();
                input.setText("");
                SyncPage.Task changeAccountBalance = new SyncPage.Task() {
                    @Override
                    protected boolean taskIsValid() {
                        return true;
                    }

                    @Override
                    protected void doTask() {
                        changeBalance(value, changeInitialBalance);
                    }
                };
                doTaskAndSave(changeAccountBalance);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    private boolean changeBalance(String balanceValue, boolean changeInitialBalance) {
        // With no selected account the method returns false and leaves the file untouched. A
        // NumberFormatException or GaldatiaException is swallowed and also gives false. The radio
        // choice decides between setting the initial balance and applying a correction.
        try {
            String accountString = getSelectedAccount();
            if (accountString != null) {
                double value = Double.parseDouble(balanceValue);
                if (changeInitialBalance) {
                    changeInitialBalance(value, accountString);
                } else
                    changeBalanceByCorrection(value, accountString);
                return tryToSaveFile();
            }
        } catch (GaldatiaException e) {
        } catch (NumberFormatException e1) {
        }
        return false;
    }

    private void changeInitialBalance(double value, String account) throws GaldatiaException {
        dataFile.changeInitialBalance(value, account);
    }

    private void changeBalanceByCorrection(double value, String account) throws GaldatiaException {
        dataFile.correctBalance(value, account);
    }

    protected void restoreSelectedCat() {
        try {
            // The stored category is looked up in the current list. If that returns null,
            // selectedCategory becomes null and setCategory leaves the button text as it was. A
            // GaldatiaException while reading categories is printed and leaves the previous
            // selection.
            selectedCategory = loadCategoryFromState(getCategories());
            setCategory(selectedCategory);
        } catch (GaldatiaException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSelectedCategory(CategoryBase category) {
        // Unregistering first means later selections are not delivered to this page until the
        // change-category button registers it again.
        changeCategoryListenerState.unregisterListener(getActivity(), this);
        setCategory(category);
    }

    protected void setCategory(CategoryBase category) {
        if(category != null) {
            selectedCategory = category;
            // With an accounting period set, the button shows the category's spannable text and is
            // passed the expense-budget setting; otherwise it shows just the display name. Either
            // way the choice is written back to state.
            if (settingsService.getAccountingPeriod() != AccountingPeriod.No)
                changeCategoryButton.setText(selectedCategory.getSpannableDisplayString(getActivity(), settingsService.needToShowExpenseCategoriesBudget()));
            else
                changeCategoryButton.setText(selectedCategory.getDisplayName());
            saveCategoryInState(selectedCategory);
        }
    }

    /**
     * Subclass hooks: how a category change is started, how the selection is stored in and read
     * back from state against the current list, which categories apply, and the type passed to
     * category deletion.
     */
    protected abstract void initiateChangingCategory();

    protected abstract CategoryBase loadCategoryFromState(List<Category> categories);

    protected abstract void saveCategoryInState(CategoryBase selectedCategory);

    protected abstract List<Category> getCategories() throws GaldatiaException;

    protected abstract CategoryType getCategoryType();
}
