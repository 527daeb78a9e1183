/*
 * Static helpers for the free-version limit: one reports whether the full version is absent, and
 * the other shows RestrictionsDialog under a fixed tag.
 */
package com.briratra.pro.view.pager.pages;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.view.billing.RestrictionsDialog;

public class ProVersionAlert {
	public static boolean needToShowProVersionAlert(Context context) {
		SettingsService settingsService = new SettingsService(context);
		return !settingsService.isFullVersion();
	}

	public static void showProVersionAlert(FragmentManager fragmentManager) {
		RestrictionsDialog dialog = new RestrictionsDialog();
		dialog.show(fragmentManager, "restrictions_dialog");
	}
}
