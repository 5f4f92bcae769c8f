/*
 * Shows an HTML ad in a full-screen WebView, taking the markup from the launching intent's
 * "ad_content" extra and keeping a spinner dialog up while the page loads. When the "mraid" extra
 * is true it also exposes MraidBridge to page scripts, wires the close button and subscribes to
 * five RequestDispatcher message codes. handleMessage then opens a URL, closes the screen or
 * applies an OrientationProperties payload. After each finished load in that mode it sends the
 * event callbacks and MRAID properties into the page, and onDestroy removes the activity from the
 * dispatcher.
 */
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

import app.core.OrientationProperties;
import app.core.AdUtils;
import app.core.BaseTask;
import app.core.FinishRunnable;
import app.core.MessageListener;
import app.core.MraidBridge;
import app.core.MraidCommands;
import app.core.PayloadTask;
import app.core.RequestDispatcher;
import app.core.RequestSettings;
import app.core.AdLogger;
import app.core.ResourceIds;

public class FullScreenAdActivity extends Activity implements View.OnClickListener, MessageListener {

    private Button closeButton;

    private boolean mraidEnabled;

    private WebView webView;

    /**
     * Returns the button only after the "mraid" path in onCreate has looked it up; otherwise it is
     * null.
     */
    public static Button getCloseButton(FullScreenAdActivity fullScreenAdActivity) {
        return fullScreenAdActivity.closeButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutIds.full_screen);

        webView = (WebView) findViewById(ResourceIds.ViewIds.web_view);

        webView.getSettings().setJavaScriptEnabled(true);

        // Set before loading so the first page's start and finish reach the client that shows and
        // removes the spinner.
        webView.setWebViewClient(new FullScreenWebViewClient());

        // A null base URL makes relative links in the markup resolve against about:blank.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("ad_content"), "text/html", "UTF-8", null);

        mraidEnabled = getIntent().getBooleanExtra("mraid", false);
        if (mraidEnabled) {
            // Page scripts reach the bridge as the global object "Android", and only in MRAID
            // mode.
            webView.addJavascriptInterface(MraidBridge.getInstance(), "Android");
        }

        // Without MRAID mode the close button gets no click listener, the field stays null and no
        // dispatcher listeners are added.
        if (mraidEnabled) {
            closeButton = (Button) findViewById(ResourceIds.ViewIds.close_button);
            closeButton.setOnClickListener(this);
            registerMessageListeners();
        }
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(final int id) {
        // Id 1 is the one showDialog and removeDialog use in FullScreenWebViewClient and gets an
        // indeterminate spinner; any other id goes to the default handling.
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
            // removeDialog, unlike dismissDialog, also drops the cached dialog, so the next
            // showDialog(1) builds a fresh one through onCreateDialog.
            removeDialog(1);
            AdLogger.getLogger().log(Level.INFO, "FSA Finished full screen ad loading");
            // Runs after every finished load, so the page receives the callbacks and properties
            // once its document exists.
            if (mraidEnabled) {
                registerStateListener();
            }
        }
    }

    private void registerMessageListeners() {
        RequestDispatcher adMessageCenter = RequestDispatcher.getInstance();
        // Each code registered here has a matching case in handleMessage; a code added here
        // without a case is ignored.
        adMessageCenter.addListenerWithPriority(2045, this, 0);
        adMessageCenter.addListenerWithPriority(2037, this, 0);
        adMessageCenter.addListenerWithPriority(2063, this, 0);
        adMessageCenter.addListenerWithPriority(2059, this, 0);
        adMessageCenter.addListenerWithPriority(2060, this, 0);
    }

    @Override
    public void onClick(View v) {
        // finish leads to onDestroy, which unregisters the listeners.
        finish();
    }

    @Override
    public void handleMessage(BaseTask source, Message message) {
        switch (message.what) {
            case 2045: {
                // For this code the message object must be a Pair whose second element is
                // RequestSettings; its name is the URL, and a null or empty name opens nothing.
                RequestSettings urlPayload = (RequestSettings) ((android.util.Pair<?, ?>) message.obj).second;
                if (!TextUtils.isEmpty(urlPayload.getName())) {
                    AdUtils.openUrl(this, null, urlPayload.getName());
                }
                break;
            }
            // finish is posted with runOnUiThread so it runs on the main thread whatever thread
            // delivered the message.
            case 2060:
            case 2059: {
                runOnUiThread(new FinishRunnable(this));
                break;
            }
            case 2037: {
                runOnUiThread(new FinishRunnable(this));
                break;
            }
            case 2063: {
                // The payload is applied on the main thread by PayloadTask together with this
                // activity.
                OrientationProperties payload = (OrientationProperties) message.obj;
                runOnUiThread(new PayloadTask(this, payload));
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering runs in both modes, including when nothing was registered.
        RequestDispatcher.getInstance().unregisterListener(this);
    }

    private void registerStateListener() {
        // The two event names go to treatSdkCallbacks for this WebView before the MRAID properties
        // are sent into the same page.
        String[] eventTypes = new String[]{"stateChange", "expanded"};
        MraidCommands.getInstance().treatSdkCallbacks(webView, eventTypes);
        MraidCommands.getInstance().sendMraidProperties(webView);
    }
}
