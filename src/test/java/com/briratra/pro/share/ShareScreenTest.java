/*
 * Drives the share screen through Robolectric. It opens the screen from the root activity's menu,
 * clicks its share, page and rate buttons, and inspects each intent the activity records instead
 * of launching it. The second test registers only a browser for the web store link and turns on
 * activity checking, so the rate button has to fall back from the market link to the web address.
 */
package com.briratra.pro.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.share.ShareActivity;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShareScreenTest extends AppTestBase {

    @Test
    public void shareOpenPageAndRate() {
        ActivityRoot root = startApp();
        shadowOf(root).clickMenuItem(R.id.menu_share);
        // getNextStartedActivity takes the recorded intent off the shadow's queue, so each later
        // call sees only what the next click started.
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // The intent from the menu is passed on, so the share activity starts with the same extras
        // the app gave it.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        share.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(share.getString(R.string.share_with), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real send intent in EXTRA_INTENT, and the assertions below check
        // that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(share.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_SUBJECT));
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the configured share URL with an hl=en query appended, and the next line
        // confirms that the query parses out of it.
        assertEquals(share.getString(R.string.share_url) + "?hl=en", link);
        assertEquals("hl=en", Uri.parse(link).getQuery());

        share.findViewById(R.id.buttonShowVkPage).performClick();
        Intent page = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(share.getString(R.string.vk_page_link), page.getDataString());

        share.findViewById(R.id.buttonRate).performClick();
        assertEquals("market://details?id=com.galdatia.pro", shadowOf(share).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAStoreAppRateOpensTheStoreWebPage() {
        startApp();
        String web = "https://play.google.com/store/apps/details?id=com.galdatia.pro";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL resolves, to a fake browser entry, so no activity is registered for the
        // market link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // With checkActivities on, Robolectric throws when no registered activity resolves an
        // intent. Starting the market link therefore fails, and the rate button must go on to the
        // web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.buttonRate).performClick();
        assertEquals(web, shadowOf(share).getNextStartedActivity().getDataString());
    }
}
