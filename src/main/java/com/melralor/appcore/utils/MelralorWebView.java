/*
 * Activity that loads the page named in its intent extras into a WebView with JavaScript enabled
 * and keeps link navigation inside that view. The back key steps back through the page history
 * before it leaves the activity. It takes the inherited screenName and its title from the extras,
 * and it leaves the two ActivityMelralor hooks empty.
 */
package com.melralor.appcore.utils;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melralor.appcore.R;
import com.melralor.appcore.core.ActivityMelralor;

/**
 * Shows a web page inside the app. Extras: "melralor.KEY_URL" (the page), "melralor.KEY_TITLE"
 * and, optionally, "melralor.KEY_SCREEN_NAME" (the tracked screen).
 */
public class MelralorWebView extends ActivityMelralor {

    public static final String KEY_URL = "melralor.KEY_URL";
    public static final String KEY_TITLE = "melralor.KEY_TITLE";
    public static final String KEY_SCREEN_NAME = "melralor.KEY_SCREEN_NAME";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melralor_web_view);

        screenName = getIntent().getStringExtra(KEY_SCREEN_NAME);
        String title = getIntent().getStringExtra(KEY_TITLE);
        // Without a title extra, the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }

        webView = (WebView) findViewById(R.id.melralor_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, so it closes the activity only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Left empty because this activity holds no module key and no model of its own, only the web
     * view.
     */
    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel() {
    }
}
