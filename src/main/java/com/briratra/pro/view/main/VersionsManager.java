/*
 * Checks the installed package against the two edition package constants. versionIsConflicts looks
 * for the other edition's package through the package manager, where a name-not-found error means
 * not installed. The other check reads the installer name of the pro package and treats any
 * non-empty name as true. Any failure while reading it gives false.
 */
package com.briratra.pro.view.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class VersionsManager {
    private static final String proVersionPackage = "com.galdatia.pro";
    private static final String freeVersionPackage = "com.briratra";
    private String currentPackage;
    private Context context;

    public VersionsManager(Context context) {
        this.context = context;
        currentPackage = context.getPackageName();
    }

    public boolean versionIsConflicts(){
        String potentialConflictVersion;
        // Example: running as the free package checks for the pro package; any other package name,
        // pro included, checks for the free one.
        if (currentPackage.equalsIgnoreCase(freeVersionPackage)) {
            potentialConflictVersion = proVersionPackage;
        } else {
            potentialConflictVersion = freeVersionPackage;
        }
        return isPackageInstalled(potentialConflictVersion);
    }

    public boolean isProAndInstalledNotFromGooglePlay(){
        // True only when the current package is the pro package and its installer name is
        // non-empty.
        return currentPackage.equalsIgnoreCase(proVersionPackage) && isInstalledFromGooglePlay(proVersionPackage);
    }

    private boolean isPackageInstalled(String packagename) {
        boolean isInstalled;
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    private boolean isInstalledFromGooglePlay(String packagename) {
        boolean result = false;
        try {
            String installer = context.getPackageManager()
                    .getInstallerPackageName(packagename);
            // Any non-empty installer name counts; a null or empty one gives false, and any thrown
            // error leaves false too.
            result = !TextUtils.isEmpty(installer);
        } catch (Throwable e) {
        }
        return result;
    }
}
