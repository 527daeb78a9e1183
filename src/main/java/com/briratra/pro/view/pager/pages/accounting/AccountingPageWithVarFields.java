/*
 * Extends the money accounting page with user-defined extra fields stored in a
 * FlowSheetWithVarFields. On view creation it builds one input per existing field through
 * DynamicAdditionalFieldControlsBuilder and keeps them in fieldInputs. It also wires an add button
 * that opens a context menu leading to a name-and-type dialog. Adding, renaming and deleting a
 * field each run as a task that changes the sheet and saves the file, and afterwards the inputs
 * are rebuilt from the sheet. In the free version, a second field is refused with a restrictions
 * dialog.
 */
package com.briratra.pro.view.pager.pages.accounting;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.favorite.OperationHeader;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FieldType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.pro.view.billing.RestrictionsDialog;
import com.briratra.pro.view.pager.pages.accounting.SyncPage;
import com.briratra.pro.view.pager.pages.accounting.flow.DynamicAdditionalFieldControlsBuilder;

import java.util.List;
import java.util.Map;

public abstract class AccountingPageWithVarFields<T extends OperationHeader>
        extends MoneyAccountingPage<T>
        implements DynamicAdditionalFieldControlsBuilder.FieldsEditor,
        DynamicAdditionalFieldControlsBuilder.IAdditionalInputFocusRequester {

    private DynamicAdditionalFieldControlsBuilder controlsBuilder;
    protected abstract FlowSheetWithVarFields getFlowSheet();
    private ImageButton addNewField;

    private List<DynamicAdditionalFieldControlsBuilder.FieldInput> fieldInputs;
    /**
     * Context menu item id. The entry is added under the group getPageId, so only the page that
     * added it handles the selection.
     */
    private final int AddNewFieldMenuId = 31;

    @Override
    protected void initOnViewCreated(View view) {
        super.initOnViewCreated(view);
        controlsBuilder
                = new DynamicAdditionalFieldControlsBuilder(getActivity(), this, true);
        addNewField = (ImageButton)view.findViewById(R.id.buttonAddNewField);
        // The button works through a context menu rather than acting directly, so it must be
        // registered for one.
        registerForContextMenu(addNewField);

        addExistingFields();
        initAddNewFieldButton();
        initDescription();
    }

    private void initDescription() {
        controlsBuilder.initDescription(descriptionEdit, this);
    }

    @Override
    public boolean requestAdditionalInputFocus() {
        boolean result = false;
        // Focuses the first extra field input when there is one; returns false when the sheet has
        // no extra fields.
        if(fieldInputs.size() != 0) {
            fieldInputs.get(0).getFieldInput().requestFocus();
            result = true;
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(v.getId() == R.id.buttonAddNewField)
            menu.add(getPageId(), AddNewFieldMenuId, 0, R.string.menu_add_new_field);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        // Context menu selections are offered to each fragment in the activity. Items from another
        // page's group are declined with false so that page can handle them.
        if(item.getGroupId() != getPageId())
            return false;

        if (item.getItemId() == AddNewFieldMenuId) {
            showAddFieldDialog();
        }
        return true;
    }

    private void showAddFieldDialog() {
        // In the free version one existing field is the cap. With 1 field, the check 1 >= 1 shows
        // the restrictions dialog instead of the add dialog.
        if(!settingsService.isFullVersion()
                && getFlowSheet().getAdditionalFields(getActivity()).size() >= 1) {

            showRestrictionsDialog();
        }
        else
            controlsBuilder.showEditFieldDialog(R.string.new_field, "",
                FieldType.String, new DynamicAdditionalFieldControlsBuilder.IFieldEditListener() {
                    @Override
                    public void onOkPressed(String newName, FieldType newType) {
                        checkNameAndAddField(newName, newType);
                    }
                });
    }

    private void checkNameAndAddField(String name, FieldType type) {
        // A null or empty name only shows an error toast, and no task is started.
        if(name == null || name.length() == 0)
            Toast.makeText(getActivity(), R.string.error_empty_name, Toast.LENGTH_LONG).show();
        else
            addField(name, type);
    }

    @Override
    public void changeField(final int fieldId, final String newName, final FieldType type) {
        // Validation always passes. The sheet change and the file save both happen inside the same
        // task run.
        SyncPage.Task changeFieldTask = new Task() {
            @Override
            protected boolean taskIsValid() {
                return true;
            }

            @Override
            protected void doTask() {
                getFlowSheet().changeField(fieldId, newName, type, getActivity());
                tryToSaveFile();
            }
        };
        doTaskAndSave(changeFieldTask);
    }

    @Override
    public void deleteField(final int fieldId) {
        // Same pattern as changeField: deletion and save run inside one task.
        SyncPage.Task deleteFieldTask = new Task() {
            @Override
            protected boolean taskIsValid() {
                return true;
            }

            @Override
            protected void doTask() {
                getFlowSheet().deleteField(fieldId, getActivity());
                tryToSaveFile();
            }
        };
        doTaskAndSave(deleteFieldTask);
    }

    private void addField(final String name, final FieldType type) {
        // Same pattern again: the new field is added to the sheet and the file saved within the
        // task.
        SyncPage.Task addFieldTask = new Task() {
            @Override
            protected boolean taskIsValid() {
                return true;
            }

            @Override
            protected void doTask() {
                getFlowSheet().addNewField(type, name, getActivity());
                tryToSaveFile();
            }
        };
        doTaskAndSave(addFieldTask);
    }

    @Override
    public Map<String, Integer> getFieldDictionaryWithFrequency(int fieldId) {
        return dataFile.getFieldDictionaryWithFrequency(getActivity(),
                getFlowType(), fieldId);
    }

    @Override
    protected void updateAfterTask() {
        // The base update runs first. The field inputs are then rebuilt so they match the sheet
        // after the change.
        super.updateAfterTask();
        reInitFieldsView();
    }

    protected void reInitFieldsView() {
        // When getView is null the page has no view, and the rebuild is skipped.
        if(getView() != null) {
            LinearLayout additionalFieldsView =
                    (LinearLayout) getView().findViewById(R.id.additionalFields);
            // Old inputs are removed before re-adding; without this, each rebuild would duplicate
            // every field.
            additionalFieldsView.removeAllViews();

            addExistingFields();
            initAddNewFieldButton();
        }
    }

    private void initAddNewFieldButton() {
        // Free version keeps the button visible so that the restrictions dialog can be shown
        if(!getFlowSheet().canAddAdditionalField(getActivity()) && settingsService.isFullVersion()) {
            // Clearing the click listener keeps the hidden button from reacting.
            hideAddButton();
        }
        else {
            unHideAddButton();
        }
    }

    private void hideAddButton() {
        addNewField.setVisibility(View.GONE);
        addNewField.setOnClickListener(null);
    }

    private void unHideAddButton() {
        addNewField.setVisibility(View.VISIBLE);
        addNewField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the same context menu that a long press would.
                getActivity().openContextMenu(addNewField);
            }
        });
    }

    private void addExistingFields() {
        // Replaces fieldInputs with the new inputs. getAdditionalValues and clearAdditionalFields
        // read from it, so it must be refreshed after each rebuild.
        fieldInputs = controlsBuilder.addExistingFields(getActivity(), getFlowSheet(),
                (LinearLayout)getView().findViewById(R.id.additionalFields));
    }

    private void showRestrictionsDialog() {
        try {
            RestrictionsDialog dialog = new RestrictionsDialog();
            dialog.show(getFragmentManager(), "restrictions_dialog");
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    protected List<AdditionalFieldValue> getAdditionalValues() {
        return controlsBuilder.getAdditionalValues(fieldInputs);
    }

    protected void clearAdditionalFields() {
        // Only the text is cleared; the inputs and the sheet fields stay as they are.
        for(DynamicAdditionalFieldControlsBuilder.FieldInput fieldInput : fieldInputs)
            fieldInput.getFieldInput().setText("");
    }
}
