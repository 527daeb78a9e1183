/*
 * Free-version restrictions dialog that shows the pro version message.
 */
package com.briratra.pro.view.pager.pages.accounting;

import com.galdatia.pro.R;
import com.briratra.pro.view.billing.FreeVersionRestrictionsDialog;

public class EditRestrictionsDialog extends FreeVersionRestrictionsDialog {

    @Override
    protected int getMessageId() {
        return R.string.pro_version_message;
    }
}
