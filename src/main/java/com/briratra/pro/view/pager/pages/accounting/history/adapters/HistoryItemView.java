/*
 * Renders one accounting record as a list row built from the history_list_item layout, and is
 * rebound to other records as rows are reused. Inflation fills in the child view references.
 * setRecord then writes the date, an account prefix, the sum coloured by flow type, the category
 * or destination account and the description, and rebuilds the extra field rows below.
 */
package com.briratra.pro.view.pager.pages.accounting.history.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.utils.NumberCorrector;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public class HistoryItemView extends LinearLayout {
    private DateFormat dateFormatter;
    private TextView textDate;
    private TextView textSum;
    private TextView textCat;
    private TextView textAccount;
    private TextView textDescription;
    private LinearLayout additionalFieldsContainer;

    /**
     * The layout's root must be this class, or the cast fails. A view created through a
     * constructor alone keeps every child field null, because onFinishInflate only runs on
     * inflation.
     */
    public static HistoryItemView inflate(Context context) {
        return (HistoryItemView) View.inflate(context, R.layout.history_list_item, null);
    }

    public HistoryItemView(Context context) {
        super(context);
    }

    public HistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Android calls this after the layout's children exist, so these lookups find them. The
        // formatter is built once per view and reused for every record the view shows.
        this.dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        this.textDate = (TextView) findViewById(R.id.text_date);
        this.textSum = (TextView) findViewById(R.id.text_sum);
        this.textDescription = (TextView) findViewById(R.id.text_descr);
        this.textAccount = (TextView) findViewById(R.id.text_account);
        this.textCat = (TextView) findViewById(R.id.text_cat);
        this.additionalFieldsContainer = (LinearLayout) findViewById(R.id.additionalFieldsContainer);
    }

    public void setRecord(AccountingRecord record, List<AdditionalFieldValue> additionalFields) {
        this.textDate.setText(dateFormatter.format(record.getDate().getTime()));
        String accountName, categoryName;
        // Anything that is not a FlowRecord is cast to TransferRecord, so any other record type
        // would throw here. For a transfer, the source account fills the account slot and the
        // destination account is shown where a flow shows its category.
        if (record instanceof FlowRecord) {
            accountName = record.getAccount();
            categoryName = ((FlowRecord) record).getCategory().getDisplayName();
        }
        else {
            accountName = ((TransferRecord) record).getSrcAccount();
            categoryName = ((TransferRecord) record).getDstAccount();
        }
        // An empty name or the literal "0" hides the prefix; any other name shows as the name
        // followed by ": ".
        if (accountName.length() > 0 && !accountName.equals("0")) {
            this.textAccount.setText(accountName + ": ");
        } else {
            this.textAccount.setText("");
        }
        this.textSum.setText(NumberCorrector.correctString(record.getSum()));
        StyledSettings settingsService = new StyledSettings(getContext());
        // Only Profit, Expense and Transfer pick a colour here. For any other flow type the sum
        // keeps the colour its TextView already had.
        if (record.getFlowType() == FlowType.Profit) {
            textSum.setTextColor(settingsService.getGreenColor());
        } else if (record.getFlowType() == FlowType.Expense) {
            textSum.setTextColor(settingsService.getRedColor());
        } else if (record.getFlowType() == FlowType.Transfer) {
            textSum.setTextColor(settingsService.getPinkColor());
        }
        this.textCat.setText(categoryName);
        this.textDescription.setText(record.getDescription());
        addAdditionalFieldsViews(additionalFields);
    }

    /**
     * Fields go two per row, and an odd last field gets a row of its own. With 5 fields: remainder
     * 1, linesCount 2, rows (0,1) and (2,3), then field 4 alone. The container is cleared first,
     * so a reused row keeps none of the previous record's fields.
     */
    private void addAdditionalFieldsViews(List<AdditionalFieldValue> additionalFields) {
        additionalFieldsContainer.removeAllViews();
        int size = additionalFields.size();
        if (size == 0) {
            return;
        }
        int remainder = size % 2;
        int linesCount = (size - remainder) / 2;
        for (int i = 0; i < linesCount; i++) {
            createLine(additionalFields.get(i * 2), additionalFields.get(i * 2 + 1));
        }
        if (remainder == 1) {
            AdditionalFieldValue last = additionalFields.get(size - 1);
            // An odd last field is dropped when its value is empty, as createLine drops a pair
            // whose two values are both empty.
            if (last.getValue().length() > 0)
                additionalFieldsContainer.addView(createField(last));
        }
    }

    /**
     * A pair is skipped only when both values are empty. If just one side is empty, the row is
     * still added with a blank TextView on that side.
     */
    private void createLine(AdditionalFieldValue left, AdditionalFieldValue right) {
        if(left.getValue().length() == 0 && right.getValue().length() == 0)
            return;
        LinearLayout.LayoutParams params =  new  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The weight sum of 2, with weight 1 on the left field and weight 1 on the right
        // container, splits the row into halves.
        layout.setWeightSum(2);
        layout.addView(createField(left));
        LinearLayout rightFieldContainer = getRightFieldLayout();
        TextView rightField = createField(right);
        // The right value is end-aligned inside its own wrapper, so it sits at the row's far edge
        // while the left value starts at the near edge.
        rightField.setGravity(Gravity.END);
        rightFieldContainer.addView(rightField);
        layout.addView(rightFieldContainer);
        this.additionalFieldsContainer.addView(layout);
    }

    private LinearLayout getRightFieldLayout() {
        LinearLayout rightField = new LinearLayout(getContext());
        LinearLayout.LayoutParams rightFieldParams =  new  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        rightField.setLayoutParams(rightFieldParams);
        rightField.setOrientation(LinearLayout.VERTICAL);
        return rightField;
    }

    private TextView createField(AdditionalFieldValue value) {
        LinearLayout.LayoutParams params =  new  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        TextView view = new TextView(getContext());
        view.setLayoutParams(params);
        view.setText(value.getValue());
        return view;
    }
}
