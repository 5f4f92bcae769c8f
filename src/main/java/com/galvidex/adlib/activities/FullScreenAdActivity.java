package com.galvidex.adlib.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.logging.Level;

import core.ActivityTask;
import app.core.AdLogger;
import core.AdMessageCenter;
import core.AdPayload;
import core.IntentLauncher;
import core.JsBridge;
import core.MessageHandler;
import core.MessageSource;
import core.MraidEventHub;
import core.PayloadTask;
import app.core.ResourceIds;
import core.UrlPayload;

public class FullScreenAdActivity extends Activity implements View.OnClickListener, MessageHandler {

    private Button closeButton;

    private boolean mraidEnabled;

    private WebView webView;

    public static Button getCloseButton(FullScreenAdActivity fullScreenAdActivity) {
        return fullScreenAdActivity.closeButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutIds.full_screen);

        webView = (WebView) findViewById(ResourceIds.ViewIds.web_view);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new FullScreenWebViewClient());

        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("ad_content"), "text/html", "UTF-8", null);

        mraidEnabled = getIntent().getBooleanExtra("mraid", false);
        if (mraidEnabled) {
            webView.addJavascriptInterface(JsBridge.getInstance(), "Android");
        }

        if (mraidEnabled) {
            closeButton = (Button) findViewById(ResourceIds.ViewIds.close_button);
            closeButton.setOnClickListener(this);
            registerMessageListeners();
        }
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 1: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                return progressDialog;
            }
            default:
                return super.onCreateDialog(id);
        }
    }

    class FullScreenWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showDialog(1);
            AdLogger.getLogger().log(Level.INFO, "FSA Starting to load full screen ad");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            removeDialog(1);
            AdLogger.getLogger().log(Level.INFO, "FSA Finished full screen ad loading");
            if (mraidEnabled) {
                registerStateListener();
            }
        }
    }

    private void registerMessageListeners() {
        AdMessageCenter adMessageCenter = AdMessageCenter.getInstance();
        adMessageCenter.register(2045, this, 0);
        adMessageCenter.register(2037, this, 0);
        adMessageCenter.register(2063, this, 0);
        adMessageCenter.register(2059, this, 0);
        adMessageCenter.register(2060, this, 0);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onMessage(MessageSource source, Message message) {
        switch (message.what) {
            case 2045: {
                UrlPayload urlPayload = (UrlPayload) message.obj;
                if (!TextUtils.isEmpty(urlPayload.getUrl())) {
                    IntentLauncher.openUrl(this, urlPayload.getUrl());
                }
                break;
            }
            case 2060:
            case 2059: {
                runOnUiThread(new ActivityTask(this));
                break;
            }
            case 2037: {
                runOnUiThread(new ActivityTask(this));
                break;
            }
            case 2063: {
                AdPayload payload = (AdPayload) message.obj;
                runOnUiThread(new PayloadTask(this, payload));
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdMessageCenter.getInstance().unregister(this);
    }

    private void registerStateListener() {
        String[] eventTypes = new String[]{"stateChange", "expanded"};
        MraidEventHub.getInstance().fireEvent(webView, eventTypes);
        MraidEventHub.getInstance().flush(webView);
    }
}
