/*
 * Builds a plain-text ACTION_SEND intent that carries the share subject and a link tagged with the
 * app's data language, then launches it through a system chooser titled with the share_with
 * string.
 */
package com.briratra.pro.view.share;

import android.content.Context;
import android.content.Intent;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.DataFile;

public class ShareHelper {
    public static void shareWith(Context context) {
        Intent sendIntent = createShareIntent(context);
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_with)));
    }

    private static Intent createShareIntent(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_text));
        // The language is appended as an hl query parameter. For example, a language of "en" gives
        // "<share_url>?hl=en", which is only well formed if share_url has no query string of its
        // own.
        String shareUrl = context.getString(R.string.share_url) + "?hl=" + DataFile.getLanguage(context);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        sendIntent.setType("text/plain");
        return sendIntent;
    }
}
