/*
 * Shows a themed share page with three buttons: one opens the system share chooser, one opens a
 * social page in the browser, and one starts a rating flow. onCreate applies the theme, inflates
 * the layout and registers this activity as the click listener for each button. onClick then
 * dispatches on the clicked view id. A FlurryManager is created in onCreate, started in onStart
 * and stopped in onStop, so it must exist before the first onStart runs.
 */
package com.briratra.pro.view.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.galdatia.pro.R;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.utils.UrlVisitor;

public class ShareActivity extends ActionBarActivity implements View.OnClickListener {
    private FlurryManager flurryManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StyledSettings styledSettings = new StyledSettings(this);
        // The theme is applied before setContentView so that the inflated layout picks it up.
        // Setting it afterwards would leave the views on the previous theme.
        styledSettings.setTheme(this);
        setContentView(R.layout.share_page);

        flurryManager = new FlurryManager(this);

        subscribeButton(R.id.buttonShare);
        subscribeButton(R.id.buttonShowVkPage);
        subscribeButton(R.id.buttonRate);
    }

    /**
     * Fails with a NullPointerException if the id is not in share_page, so every id passed here
     * must exist in that layout.
     */
    private void subscribeButton(int buttonId) {
        findViewById(buttonId).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        flurryManager.startFlurry();
    }

    @Override
    public void onStop() {
        super.onStop();

        flurryManager.stop();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three registered buttons fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.buttonShare:
                shareWith();
                break;

            case R.id.buttonShowVkPage:
                showVkPage();
                break;

            case R.id.buttonRate:
                rate();
                break;
        }
    }

    private void shareWithGplus() {
        String urlToVisit = "https://plus.google.com/share?url=" + getString(R.string.share_url_gplus);
        goToSharePageInBrowser(urlToVisit);
    }

    private void shareWithVk() {
        String urlToVisit = "http://vk.com/share.php?url=" + getString(R.string.share_url_vk);
        goToSharePageInBrowser(urlToVisit);
    }

    private void shareWithTw() {
        String urlToVisit = "https://twitter.com/intent/tweet?text=" + getString(R.string.share_text) +
                "&url=" + getString(R.string.share_url_tw);
        goToSharePageInBrowser(urlToVisit);
    }

    private void showVkPage() {
        String vkUrl = getString(R.string.vk_page_link);
        goToSharePageInBrowser(vkUrl);
    }

    /**
     * Opens the URL with ACTION_VIEW and lets the system pick a handler. startActivity throws
     * ActivityNotFoundException if no installed app can handle it.
     */
    private void goToSharePageInBrowser(String pageUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
        startActivity(browserIntent);
    }

    /**
     * Opens the text share chooser built by ShareHelper, which needs only a Context.
     */
    private void shareWith() {
        ShareHelper.shareWith(this);
    }

    private void rate() {
        UrlVisitor visitor = new UrlVisitor();
        visitor.gotToPlayMarket(this);
    }
}
