/*
 * A restriction dialog whose message says the feature is only available in the pro version.
 */
package com.briratra.pro.view.billing;

import com.galdatia.pro.R;

public class RestrictionsDialog extends FreeVersionRestrictionsDialog
{
    protected int getMessageId()
    {
        return R.string.only_in_pro_message;
    }
}
