/*
 * Spinner adapter listing the template operation types from resources, after one empty entry.
 */
package com.briratra.pro.view.sms.template;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galdatia.pro.R;

public class SmsTemplateOperationAdapter extends ArrayAdapter<String> {

    public SmsTemplateOperationAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The blank entry is the starting selection, which the request dialog rejects as no
        // operation chosen.
        add("");
        addElements(context.getResources().getStringArray(R.array.new_templ_types));
    }

    private void addElements(String[] elements) {
        for (String item : elements)
            add(item);
    }
}
