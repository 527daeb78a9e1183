/*
 * Process-wide run flags that callers read through static getters; none of the fields has a setter
 * in this class.
 */
package com.briratra.pro.model.settings;

/**
 * This class contains global info about application run type.
 */
public class ApplicationInfo {
    /**
     * This is final and true, so SettingsService.isFullVersion returns true and canActivateTrial
     * returns false whatever the stored purchase or trial state.
     */
    private final static boolean proVersion = true;
    private static boolean testMode = false;
    private static boolean needFlurry = true;
    private static boolean needLogToFile = false;
    private static boolean needWhatsNew = false;

    private static boolean showDebugMessages = false;

    public static boolean needToShowDebugMessages() {
        return showDebugMessages;
    }
    public static boolean isTestMode() {
        return testMode;
    }
    public static boolean isProVersion() {
        return proVersion;
    }
    public static boolean isNeedFlurry() {
        return needFlurry;
    }
    public static boolean isNeedWhatsNew() {
        return needWhatsNew;
    }
    public static boolean needLogToFile() {
        return needLogToFile;
    }
}
