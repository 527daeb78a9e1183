/*
 * Reports SMS handling results to the user as short toasts. It shows a notice when no template
 * matches, and a line naming the flow kind with its sum when a flow is added. Found templates
 * produce no output, and handling is always told to continue.
 */
package com.briratra.pro.view.sms;

import android.content.Context;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.pro.model.sms.ISmsHandlerEventListener;

public class MessageDisplayingEventListener implements ISmsHandlerEventListener {
    private Context context;

    public MessageDisplayingEventListener(Context context) {
        this.context = context;
    }

    @Override
    public void foundTemplate(DataSmsTemplate template, TemplateData templateData, String account, String dstAccount) {
    }

    @Override
    public boolean needToContinueAfterTemplateFound() {
        // Returning true asks the caller to keep going after a match rather than stop at the first
        // template.
        return true;
    }

    @Override
    public void templateNotFound() {
        Toast.makeText(context, R.string.sms_template_not_found, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void addedFlow(FlowType flowType, String flowSum) {
        // If flowType is none of the three cases, the message is just a leading space and the sum.
        // For example, an Expense with flowSum "150" shows the sms_handled_expense text, a space,
        // then 150.
        String message = "";
        switch (flowType) {
            case Expense:
                message += context.getString(R.string.sms_handled_expense);
                break;
            case Profit:
                message += context.getString(R.string.sms_handled_profit);
                break;
            case Transfer:
                message += context.getString(R.string.sms_handled_transfer);
                break;
        }
        message += " " + flowSum;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
