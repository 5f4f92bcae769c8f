/*
 * Loads one URL from the intent into a WebView with JavaScript on. The back key walks the view's
 * own history before leaving the screen.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

/**
 * Opens the "web_url" of the intent inside the app; links followed from it stay in the view.
 */
public class WebViewActivity extends TFActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity_layout);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("web_url");
        // A missing or empty URL closes the screen at once, and the return skips loadUrl.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the view; only when there is no earlier page
        // does the activity itself go back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
