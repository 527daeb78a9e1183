/*
 * Opens links through ACTION_VIEW intents, with helpers for the store page of this app or of a
 * given package.
 */
package com.briratra.pro.model.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlVisitor {

    /**
     * Uses the running app's own package name.
     */
    public void gotToPlayMarket(Context context) {
        String packageName = context.getPackageName();
        goToPlayMarket(context, packageName);
    }

    public void goToPlayMarket(Context context, String packageName) {
        // Falls back to the web store page when no market app is installed
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            visitUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Not guarded: ActivityNotFoundException propagates when nothing handles the URL, including
     * from the store fallback.
     */
    public void visitUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
