package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.IOException;

import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * Content of an ad whose creative is a page: the page is downloaded when the ad arrives, the
 * container hears the ad is ready once it is in a web view, and the web view is put in the
 * publisher's view. Links the page opens go to the ad's browser.
 */
public class WebViewAdContent extends AdContent implements View.OnClickListener, HttpCallback {

    protected WebViewAdInstance webViewAd;
    protected WebView webView;
    private Handler handler;
    private boolean shown;

    public WebViewAdContent(Activity activity, MelsadexConfiguration config) {
        super(activity, config);
    }

    @Override
    public void setAd(AdInstance ad) {
        super.setAd(ad);
        this.webViewAd = (WebViewAdInstance) ad;
    }

    /**
     * Downloads the ad's page; once it is in hand it goes in a new web view and the container
     * hears the ad is ready.
     */
    @Override
    public void prepareAd(AdInstance ad, boolean displayAdContent) {
        super.prepareAd(ad, displayAdContent);
        handler = new Handler(appContext.getMainLooper());
        HttpClientBuilder builder = new HttpClientBuilder();
        builder.createClient().newCall(builder.newRequestBuilder().url(ad.getMediaFile().url).build()).enqueue(this);
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) throws IOException {
        if (!response.isSuccessful()) {
            response.body().close();
            onFailure(call, new IOException("The ad's page answered " + response.code()));
            return;
        }
        final String page = response.body().string();
        final String url = call.request().url();
        handler.post(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                // Released meanwhile.
                if (webViewAd == null) {
                    return;
                }
                webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new LinkClient());
                webView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", null);
                if (contentListener != null) {
                    contentListener.onContentReady();
                }
            }
        });
    }

    @Override
    public void onFailure(HttpCall call, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contentListener != null) {
                    contentListener.onContentFailed(e);
                }
            }
        });
    }

    /**
     * How the ad's links are opened; the defaults when the ad does not say.
     */
    public JsonAdData.Browser getBrowserSettings() {
        JsonAdData.Settings settings = webViewAd != null ? webViewAd.getSettings() : null;
        return settings != null && settings.browser != null ? settings.browser : new JsonAdData.Browser();
    }

    @Override
    public void attachView(ViewGroup publisherView) {
        super.attachView(publisherView);
        if (contentView == null || webView == null) {
            return;
        }
        if (contentView.getCloseButton() != null) {
            contentView.getCloseButton().setOnClickListener(this);
        }
        ViewGroup frame = contentView.getContentView();
        if (webView.getParent() != frame) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            frame.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setPlayable(boolean playable) {
        super.setPlayable(playable);
        if (playable) {
            resume();
        }
    }

    /**
     * The content can be seen again.
     */
    public void resume() {
    }

    /**
     * The container shows the ad: its first showing is the impression.
     */
    @Override
    public void onShown() {
        super.onShown();
        if (shown || webViewAd == null) {
            return;
        }
        shown = true;
        recordFirstDisplay();
        if (contentListener != null) {
            contentListener.onContentStarted();
        }
        webViewAd.trackImpression(appContext);
        // A page has no countdown to wait for: it can be closed once shown.
        if (contentView instanceof AnimatedAdContentView) {
            ((AnimatedAdContentView) contentView).setClosable(true);
        }
    }

    /**
     * The close button was clicked.
     */
    @Override
    public void onCloseClicked() {
        super.onCloseClicked();
        if (contentListener != null) {
            contentListener.onContentClosing();
        }
        if (webViewAd != null) {
            webViewAd.trackClose(appContext);
        }
        if (contentListener != null) {
            contentListener.onContentClosed();
        }
    }

    @Override
    public void onClick(View v) {
        if (contentView != null && v == contentView.getCloseButton()) {
            onCloseClicked();
        }
    }

    @Override
    protected void openUrl(String url, boolean eventClick, boolean eventDeferredView) {
        super.openUrl(url, eventClick, eventDeferredView);
        if (eventClick && webViewAd != null) {
            webViewAd.trackClick(appContext);
        }
    }

    @Override
    public void onCollapseEnd() {
        int playbackTime = firstShownTime != null ? (int) (System.currentTimeMillis() - firstShownTime) : 0;
        release();
        if (contentListener != null) {
            contentListener.onContentCollapsed(playbackTime);
        }
        displaying = false;
    }

    @Override
    public void ˋॱ() {
        if (contentListener != null) {
            contentListener.onContentClosed();
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void registerSkipTextView(TextView txtView, CountdownCallback countdownCallback) {
    }

    @Override
    public boolean ˊˊ() {
        return false;
    }

    @Override
    public void setAdActionListener(AdActionListener listener) {
    }

    /**
     * Removes and destroys the web view.
     */
    @Override
    public void release() {
        super.release();
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        webViewAd = null;
        shown = false;
    }

    /**
     * Opens the links of the ad's page in the ad's browser.
     */
    private class LinkClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebViewAdContent.this.openUrl(url, true, false);
            return true;
        }
    }
}
