/*
 * Builds the intents that open ActivityRoot on a chosen tab, optionally flagged to repay a debt.
 * It reads those extras back from a Bundle, with fallbacks when the bundle is null or a key is
 * absent: -1 for the debt id, false for the repay flag and NoTab for the tab. createOpenTabEvent
 * routes through EventsHandler with its tab action instead of starting the activity directly.
 */
package com.briratra.pro.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

public class IntentHelper {
    public static final String RepayDebtFlag = "repay_debt";
    private static final String TabToSelect = "tab_to_select";
    private static final String DebtId = "debt_id";

    public static Intent createIntentToRepayDebt(Context context, final int debtId) {
        Intent intent = createIntentToOpenTab(context, GaldatiaPagesAdapter.DebtTab);
        intent.putExtra(RepayDebtFlag, true);
        intent.putExtra(DebtId, debtId);
        return intent;
    }

    public static int getDebtId(Bundle bundle) {
        return bundle != null ? bundle.getInt(DebtId, -1) : -1;
    }

    public static boolean isDebtRepayIntent(Bundle bundle) {
        return checkFlag(bundle, RepayDebtFlag);
    }

    protected static boolean checkFlag(Bundle bundle, final String key) {
        return bundle != null && bundle.getBoolean(key, false);
    }

    public static Intent createIntentToOpenTab(Context context, final int tabId) {
        Intent intent = new Intent(context, ActivityRoot.class);
        // NEW_TASK is needed to start an activity from a non-activity context such as a receiver,
        // and CLEAR_TASK drops the existing task so the activity starts afresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(TabToSelect, tabId);
        return intent;

    }

    public static Intent createOpenTabEvent(Context context, final int tabToSelect) {
        Intent intent = new Intent(context, EventsHandler.class);
        // This must stay the same string as EventsHandler.LaunchMainActivityOnTab.
        intent.setAction("com.galdatia.launch_main_activity_on_tab");
        intent.putExtra(TabToSelect, tabToSelect);
        return intent;
    }

    public static int getTabToSelect(Intent intent) {
        // getExtras returns null when the intent has no extras, which the Bundle overload turns
        // into NoTab.
        return getTabToSelect(intent.getExtras());
    }

    public static int getTabToSelect(Bundle bundle) {
        return bundle != null ? bundle.getInt(TabToSelect, GaldatiaPagesAdapter.NoTab) : GaldatiaPagesAdapter.NoTab;
    }

}
