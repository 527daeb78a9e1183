/*
 * Runs a server version check on a background thread and reports to an observer on the activity's
 * UI thread. The constructor captures the installed version code, the package name and the
 * upper-cased language; it throws NameNotFoundException if package info is missing. run posts
 * notifyInProgress, blocks in VersionChecker.check, then posts the outcome. notifyError is posted
 * both on failure and when the check succeeds with nothing to show.
 */
package com.briratra.pro.model.version;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.briratra.pro.model.utils.FileLogger;

import java.io.IOException;

public class AsyncVersionChecker implements Runnable {
    private IUpdateVersionObserver resultObserver;
    private VersionChecker checker;
    private int versionCode;
    private String language;

    private String packageName;
    private Activity activity;

    /**
     * Written on the worker thread and read inside the posted UI-thread Runnable, hence volatile.
     */
    private volatile boolean success = false;

    public AsyncVersionChecker(IUpdateVersionObserver observer, Context context, String language, Activity activity) throws PackageManager.NameNotFoundException {

        // Language must be non-null; upper-casing uses the default locale, e.g. "en" becomes "EN".
        this.language = language.toUpperCase();
        this.packageName = context.getPackageName();
        this.versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;

        this.resultObserver = observer;
        checker = new VersionChecker();

        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            onPreExecute();
            FileLogger.logMessage("checking...");
            checker.check(versionCode, language, packageName);
            FileLogger.logMessage("checked");
            success = true;
        } catch (IOException|IllegalStateException ex) {
            FileLogger.logMessage("doInBackground exception: "+ex.getMessage());
            ex.printStackTrace();
            success = false;
        }
        onPostExecute();
    }

    private void onPreExecute() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultObserver.notifyInProgress();
            }
        });
    }

    private void onPostExecute() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checker results are read on the UI thread after the worker has finished writing
                // them.
                if (success && checker.needToShowMessage()){
                        resultObserver.showUpdateMessage(checker.getMessageToDisplay(), checker.getUrlToVisit());
                }
                else {
                    resultObserver.notifyError();
                }
            }
        });
    }

}
