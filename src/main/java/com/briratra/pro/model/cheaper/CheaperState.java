/*
 * Preference-backed state for the link to the companion app. It stores a flag saying whether that
 * app's page should still be shown and combines it with a scan of installed packages for the
 * CheaperPackage prefix. Values live in the private preferences supplied by SettingsBase.
 */
package com.briratra.pro.model.cheaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.briratra.pro.model.settings.SettingsBase;

import java.util.List;

public class CheaperState extends SettingsBase {
    public static final String NeedToShowPage = "need_to_show_cheaper_page";
    public static final String CheaperPackage = "com.cheaperapp"; // Modified names
                                                                  // must begin with the same prefix

    private final PackageManager packageManager;

    public CheaperState(Context context) {
        super(context);
        packageManager = context.getPackageManager();
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getPrivatePreferences();
    }

    /**
     * True only when the flag is unset or true and a matching package is installed, so with the
     * companion app present a fresh install shows the page.
     */
    public boolean needToShowCheaper() {
        return getBoolean(NeedToShowPage, true) && isCheaperInstalled();
    }

    public void setShowCheaper(boolean showCheaper) {
        putBoolean(NeedToShowPage, showCheaper);
    }

    /**
     * Lists every installed application with no extra flags and stops at the first package name
     * that starts with the prefix, whether that is the prefix itself or a longer name.
     */
    public boolean isCheaperInstalled() {
        boolean isAppInstalled = false;
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : packages) {
            if (applicationInfo.packageName.startsWith(CheaperPackage)) {
                isAppInstalled = true;
                break;
            }
        }
        return isAppInstalled;
    }
}
