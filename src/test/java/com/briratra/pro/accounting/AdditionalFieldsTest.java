/*
 * Adds an additional field to the Expense page and fills it when saving an expense. It then turns
 * the field numeric under a new name and deletes it. After each save it reads back the first
 * additional value stored with the record.
 */
package com.briratra.pro.accounting;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.galdatia.pro.R;

import org.junit.Test;

import java.util.List;

public class AdditionalFieldsTest extends AccountingTestBase {

    /**
     * Returns "name=value" for the record's first additional value, or "" when it has none. The
     * tests pass 1 for the first saved expense and 2 for the second.
     */
    private String values(int record) throws Exception {
        List<AdditionalFieldValue> values = data().getAdditionalValues(activity, FlowType.Expense, record);
        return values.isEmpty() ? "" : values.get(0).getAdditionalField().getFieldName() + "=" + values.get(0).getValue();
    }

    @Test
    public void fieldAddedFilledChangedToNumericAndDeleted() throws Exception {
        activity = startApp();
        addAccount("Cash");
        View page = page(0).getView();
        ViewGroup fields = page.findViewById(R.id.additionalFields);
        contextMenu(page.findViewById(R.id.buttonAddNewField), R.string.menu_add_new_field);
        type(dialog().findViewById(R.id.editTextName), "Shop");
        ok();
        type(find(fields, AutoCompleteTextView.class), "Lidl");
        type(page.findViewById(R.id.edit_sum), "9");
        menu(R.id.menu_save);
        assertEquals("Shop=Lidl", values(1));
        // After a save, the field's text is cleared for the next record.
        assertEquals("", find(fields, AutoCompleteTextView.class).getText().toString());

        // The field's image button opens its menu as a dialog list, from which change or delete is
        // chosen.
        click(find(fields, ImageButton.class));
        choose(activity.getString(R.string.change_field));
        ((EditText) dialog().findViewById(R.id.editTextName)).setText("Receipt");
        ((RadioButton) dialog().findViewById(R.id.radioButtonTypeNumeric)).setChecked(true);
        ok();
        AutoCompleteTextView receipt = find(fields, AutoCompleteTextView.class);
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so variation flags don't affect
        // the check.
        assertEquals(InputType.TYPE_CLASS_NUMBER, receipt.getInputType() & InputType.TYPE_MASK_CLASS);
        type(receipt, "1024");
        type(page.findViewById(R.id.edit_sum), "3");
        menu(R.id.menu_save);
        assertEquals("Receipt=1024", values(2));

        click(find(fields, ImageButton.class));
        choose(activity.getString(R.string.delete_field));
        ok();
        assertEquals(0, fields.getChildCount());
        // Deleting the field also removes its value from the record saved with it.
        assertEquals("", values(2));
    }
}
