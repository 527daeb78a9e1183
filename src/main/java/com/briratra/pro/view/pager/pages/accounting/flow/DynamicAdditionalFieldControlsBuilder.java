/*
 * Builds the input rows for a flow sheet's additional fields and wires their keyboard and edit
 * actions. For each named field, addExistingFields creates a vertical block: a name label over a
 * horizontal row with an autocomplete input and, when the builder was made with
 * needToCreateEditButton, a pen button. It links the inputs so the IME Next key moves focus
 * forward, and Done on the last one toggles the soft keyboard. The pen button opens a
 * delete/change menu whose confirmed choices go to the FieldsEditor, which also supplies each
 * field's hint dictionary. getAdditionalValues reads the typed text back from the FieldInput list
 * that addExistingFields returned.
 */
package com.briratra.pro.view.pager.pages.accounting.flow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FieldType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.view.pager.pages.accounting.description.DictionaryAutoFillAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicAdditionalFieldControlsBuilder {
    /**
     * Used to build every view and dialog; the context passed to addExistingFields only loads the
     * fields and the settings.
     */
    private final Context context;
    /**
     * Source of each field's hint dictionary and receiver of confirmed delete and change actions.
     */
    private final FieldsEditor fieldsEditor;
    private final boolean needToCreateEditButton;

    public DynamicAdditionalFieldControlsBuilder(Context context, FieldsEditor fieldsEditor, boolean needToCreateEditButton) {
        this.context = context;
        this.fieldsEditor = fieldsEditor;
        this.needToCreateEditButton = needToCreateEditButton;
    }

    public List<FieldInput> addExistingFields(Context context, FlowSheetWithVarFields flowSheet, LinearLayout fieldsContainer) {
        List<FieldInput> fieldInputs = new ArrayList<>();
        if (flowSheet == null)
            return fieldInputs;
        List<AdditionalField> additionalFields = flowSheet.getAdditionalFields(context);
        FieldInput previousView = null;
        int fieldsCount = additionalFields.size();
        // Settings are read once and reused for the whole loop.
        SettingsService settingsService = new SettingsService(context);
        // Without the full version only the first field is built.
        if (!settingsService.isFullVersion() && fieldsCount > 1)
            fieldsCount = 1;
        for (int i = 0; i < fieldsCount; i++) {
            AdditionalField field = additionalFields.get(i);
            String fieldName = field.getFieldName();
            // Skipping a nameless field leaves previousView on the last shown input, so Next jumps
            // over the gap; if the skipped field is the last one, no input gets the Done action.
            if (fieldName == null || fieldName.length() == 0)
                continue;

            // The hint limit from settings is passed down to each field's AutoFillHintFilter.
            FieldInput fieldInput = addFieldView(fieldsContainer, field, settingsService.getAutoFillCount());
            // The last field gets the Done action; a single shown field is both first and last.
            if (i == fieldsCount - 1)
                setLastAction(fieldInput);
            // setNextAction puts its listener on the previous input only, so it does not replace
            // the Done listener just set on the current one; if all earlier fields were skipped,
            // previousView is null and the call returns early.
            if (i > 0)
                setNextAction(previousView, fieldInput);
            previousView = fieldInput;
            fieldInputs.add(fieldInput);
        }

        return fieldInputs;
    }

    private void setNextAction(final FieldInput prev, final FieldInput next) {
        if (prev == null || next == null || prev.fieldInput == null || next.fieldInput == null)
            return;

        prev.fieldInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    next.fieldInput.requestFocus();
                    return true;
                }
                // Other actions are left to the default handling.
                return false;
            }
        });
    }

    private void setLastAction(final FieldInput lastInput) {
        // No null check is needed here: addFieldView either throws or returns an input built by
        // createNewFieldView.
        lastInput.fieldInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Done is pressed while the keyboard is showing, so toggling closes it;
                    // returning true consumes the action.
                    inputManager.toggleSoftInput(0, 0);
                    return true;
                }
                return false;
            }
        });
    }

    public void initDescription(EditText descriptionEdit,
                                final IAdditionalInputFocusRequester focusRequester) {

        descriptionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Short-circuiting means the requester is only asked on Next; its answer decides
                // whether the action is consumed or left to default handling.
                return actionId == EditorInfo.IME_ACTION_NEXT && focusRequester.requestAdditionalInputFocus();
            }
        });
    }

    private FieldInput addFieldView(LinearLayout fieldsContainer, AdditionalField field, int valuesToDisplayMaxCount) {
        // A missing container stops the build with an exception rather than silently dropping the
        // field.
        if (fieldsContainer == null)
            throw new RuntimeException("Can't find container for additional fields");

        FieldInput newField = createNewFieldView(field, valuesToDisplayMaxCount);
        fieldsContainer.addView(newField.getWholeLayout());
        // Only the input of the field with id 0 gets this fixed view id; the other inputs keep no
        // set id.
        if (field.getFieldId() == 0) {
            newField.getFieldInput().setId(R.id.first_additional_field);
        }

        return newField;
    }

    private FieldInput createNewFieldView(AdditionalField field, int valuesToDisplayMaxCount) {
        // Outer block holding the label on top and the input row below.
        LinearLayout layout = new LinearLayout(context);

        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);

        TextView nameView = new TextView(context);
        nameView.setText(field.getFieldName());
        layout.addView(nameView);

        // createEditView adds the input row to layout itself.
        AutoCompleteTextView editView = createEditView(layout, field.getType(), field.getFieldId(),
                field.getFieldName(), valuesToDisplayMaxCount);

        return new FieldInput(layout, editView, field.getFieldId(), field);
    }

    private AutoCompleteTextView createEditView(LinearLayout rootLayout, FieldType type, int fieldId,
                                                String fieldName, int valuesToDisplayMaxCount) {
        LinearLayout layout = new LinearLayout(context);

        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);

        // Weight sum 9 with input weight 8 and button weight 1 splits the row 8/9 to 1/9; without
        // the button the input still takes only 8/9 of the width.
        layout.setWeightSum(9);

        AutoCompleteTextView input = createInputField(type, fieldId, valuesToDisplayMaxCount);
        layout.addView(input);

        if (needToCreateEditButton) {
            LinearLayout editButton = createEditButton(fieldId, fieldName, type);
            layout.addView(editButton);
        }

        rootLayout.addView(layout);
        return input;
    }

    private AutoCompleteTextView createInputField(FieldType type, int fieldId, int valuesToDisplayMaxCount) {
        AutoCompleteTextView input = new AutoCompleteTextView(context);

        // The keyboard type follows the field type.
        input.setInputType(FieldType.getInputType(type));
        setFieldAutoFill(input, fieldId, valuesToDisplayMaxCount);

        // Width 0 lets weight 8 decide the input's width.
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8);
        inputParams.gravity = Gravity.BOTTOM;
        input.setLayoutParams(inputParams);

        return input;
    }

    private void setFieldAutoFill(AutoCompleteTextView input, int fieldId, int valuesToDisplayMaxCount) {
        // An empty start filter matches every entry, so before any typing the adapter holds the
        // most frequent hints up to the limit.
        DictionaryAutoFillAdapter adapter = new DictionaryAutoFillAdapter(fieldsEditor.getFieldDictionaryWithFrequency(fieldId),
                                                                                "", valuesToDisplayMaxCount);
        // Filtering starts after one typed character.
        input.setThreshold(1);
        input.setAdapter(adapter);
    }

    private LinearLayout createEditButton(final int fieldId, final String fieldName, final FieldType type) {
        LinearLayout layout = new LinearLayout(context);

        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.setLayoutParams(params);
        ImageButton button = new ImageButton(context);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The pen sits vertically centred at the end of its 1/9 slot.
        buttonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;

        button.setLayoutParams(buttonParams);

        button.setImageResource(R.drawable.pen);
        button.setContentDescription(context.getString(R.string.content_descr));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showEditDialog(fieldId, fieldName, type);
            }
        });

        layout.addView(button);
        return layout;
    }

    private void showEditDialog(final int fieldId, final String fieldName, final FieldType type) {
        String[] actions = {context.getString(R.string.delete_field), context.getString(R.string.change_field)};
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices follow the actions array: 0 is delete, 1 is change.
                        if (which == 0) {
                            deleteField(fieldId);
                        } else if (which == 1) {
                            changeField(fieldId, fieldName, type);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    private void changeField(final int fieldId, final String fieldName, final FieldType type) {
        showEditFieldDialog(R.string.change_field, fieldName, type, new IFieldEditListener() {
            @Override
            public void onOkPressed(String newName, FieldType newType) {
                // An empty name only shows an error; an unchanged name and type does nothing; any
                // other result is passed to the editor.
                if (newName.length() == 0)
                    Toast.makeText(context, R.string.error_empty_name, Toast.LENGTH_LONG).show();
                else if (newName.equals(fieldName) && type == newType)
                    return;
                else
                    fieldsEditor.changeField(fieldId, newName, newType);
            }
        });
    }

    /**
     * Prefills the dialog from name and type and reports the edited values to editListener only
     * when OK is pressed; cancel just closes it.
     */
    public void showEditFieldDialog(int titleId, String name, FieldType type, final IFieldEditListener editListener) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because AlertDialog.setView attaches it.
        View dialogView = inflater.inflate(R.layout.field_add_dialog, null);
        final EditText nameField = (EditText) dialogView.findViewById(R.id.editTextName);
        if (name != null)
            nameField.setText(name);
        final RadioButton typeText = (RadioButton) dialogView.findViewById(R.id.radioButtonTypeText);
        RadioButton typeNumeric = (RadioButton) dialogView.findViewById(R.id.radioButtonTypeNumeric);
        // Any type other than String, null included, preselects Numeric.
        if (type == FieldType.String)
            typeText.setChecked(true);
        else
            typeNumeric.setChecked(true);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setView(dialogView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = nameField.getText().toString();
                        // The radio pair maps back to two types only: text checked means String,
                        // otherwise Numeric.
                        FieldType type = typeText.isChecked() ? FieldType.String : FieldType.Numeric;
                        editListener.onOkPressed(newName, type);
                    }
                }).create();
        dialog.show();
    }

    private void deleteField(final int fieldId) {
        // The deletion reaches the editor only after the user confirms.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.delete_field_question)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fieldsEditor.deleteField(fieldId);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Pairs each input's current text with its field, in list order; a null or empty list gives an
     * empty result.
     */
    public List<AdditionalFieldValue> getAdditionalValues(List<FieldInput> fieldInputs) {
        List<AdditionalFieldValue> values = new ArrayList<>();

        if (fieldInputs == null || fieldInputs.size() == 0)
            return values;
        for (FieldInput input : fieldInputs) {
            String value = input.getFieldInput().getText().toString();
            values.add(new AdditionalFieldValue(input.getField(), value));
        }
        return values;
    }

    /**
     * Inner class tying a field to its row layout and input; fieldId holds the same value as
     * field.getFieldId().
     */
    public class FieldInput {
        private final LinearLayout wholeLayout;
        private final AutoCompleteTextView fieldInput;
        private final int fieldId;
        private final AdditionalField field;

        public FieldInput(LinearLayout wholeLayout, AutoCompleteTextView fieldInput, int fieldId, AdditionalField field) {

            this.wholeLayout = wholeLayout;
            this.fieldInput = fieldInput;
            this.fieldId = fieldId;
            this.field = field;
        }

        LinearLayout getWholeLayout() {
            return wholeLayout;
        }

        public AutoCompleteTextView getFieldInput() {
            return fieldInput;
        }

        public int getFieldId() {
            return fieldId;
        }

        AdditionalField getField() {
            return field;
        }
    }

    /**
     * Receives the raw dialog name, which may be empty.
     */
    public interface IFieldEditListener {
        void onOkPressed(String newName, FieldType newType);
    }

    /**
     * Returns true when focus moved to an additional input, which marks the Next action as
     * handled.
     */
    public interface IAdditionalInputFocusRequester {
        boolean requestAdditionalInputFocus();
    }

    /**
     * Implemented by the owner of the fields; the dictionary maps each hint text to its count,
     * which sets its rank in AutoFillHintFilter.
     */
    public interface FieldsEditor{
        Map<String, Integer> getFieldDictionaryWithFrequency(int fieldId);
        void deleteField(int fieldId);
        void changeField(int fieldId, String newName, FieldType newType);

    }
}
