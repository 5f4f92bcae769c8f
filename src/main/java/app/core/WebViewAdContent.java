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

    protected WebViewAdInstance ˎ;
    protected WebView webView;
    private Handler handler;
    private boolean shown;

    public WebViewAdContent(Activity activity, MelsadexConfiguration config) {
        super(activity, config);
    }

    @Override
    public void ॱ(AdInstance ad) {
        super.ॱ(ad);
        this.ˎ = (WebViewAdInstance) ad;
    }

    /**
     * Downloads the ad's page; once it is in hand it goes in a new web view and the container
     * hears the ad is ready.
     */
    @Override
    public void ॱ(AdInstance ad, boolean displayAdContent) {
        super.ॱ(ad, displayAdContent);
        handler = new Handler(ˏ.getMainLooper());
        HttpClientBuilder builder = new HttpClientBuilder();
        builder.createClient().newCall(builder.newRequestBuilder().url(ad.getMediaFile().url).build()).enqueue(this);
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse2 response) throws IOException {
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
                if (ˎ == null) {
                    return;
                }
                webView = new WebView(ॱ);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new LinkClient());
                webView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", null);
                if (ʻ != null) {
                    ʻ.ˏ();
                }
            }
        });
    }

    @Override
    public void onFailure(HttpCall call, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ʻ != null) {
                    ʻ.ˋ(e);
                }
            }
        });
    }

    /**
     * How the ad's links are opened; the defaults when the ad does not say.
     */
    public JsonAdData.Browser ʻ() {
        JsonAdData.Settings settings = ˎ != null ? ˎ.getSettings() : null;
        return settings != null && settings.browser != null ? settings.browser : new JsonAdData.Browser();
    }

    @Override
    public void ˊ(ViewGroup publisherView) {
        super.ˊ(publisherView);
        if (ˋॱ == null || webView == null) {
            return;
        }
        if (ˋॱ.getCloseButton() != null) {
            ˋॱ.getCloseButton().setOnClickListener(this);
        }
        ViewGroup frame = ˋॱ.getContentView();
        if (webView.getParent() != frame) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            frame.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void ˎ(boolean playable) {
        super.ˎ(playable);
        if (playable) {
            ʽॱ();
        }
    }

    /**
     * The content can be seen again.
     */
    public void ʽॱ() {
    }

    /**
     * The container shows the ad: its first showing is the impression.
     */
    @Override
    public void ᐝॱ() {
        super.ᐝॱ();
        if (shown || ˎ == null) {
            return;
        }
        shown = true;
        ͺ();
        if (ʻ != null) {
            ʻ.ˎ();
        }
        ˎ.trackImpression(ˏ);
        // A page has no countdown to wait for: it can be closed once shown.
        if (ˋॱ instanceof AnimatedAdContentView) {
            ((AnimatedAdContentView) ˋॱ).setClosable(true);
        }
    }

    /**
     * The close button was clicked.
     */
    @Override
    public void ॱˊ() {
        super.ॱˊ();
        if (ʻ != null) {
            ʻ.ͺ();
        }
        if (ˎ != null) {
            ˎ.trackClose(ˏ);
        }
        if (ʻ != null) {
            ʻ.ˊॱ();
        }
    }

    @Override
    public void onClick(View v) {
        if (ˋॱ != null && v == ˋॱ.getCloseButton()) {
            ॱˊ();
        }
    }

    @Override
    protected void ˏ(String url, boolean eventClick, boolean eventDeferredView) {
        super.ˏ(url, eventClick, eventDeferredView);
        if (eventClick && ˎ != null) {
            ˎ.trackClick(ˏ);
        }
    }

    @Override
    public void ʻॱ() {
        int playbackTime = ˊ != null ? (int) (System.currentTimeMillis() - ˊ) : 0;
        ᐝ();
        if (ʻ != null) {
            ʻ.ॱ(playbackTime);
        }
        ˊॱ = false;
    }

    @Override
    public void ˋॱ() {
        if (ʻ != null) {
            ʻ.ˊॱ();
        }
    }

    @Override
    public void ॱˋ() {
    }

    @Override
    public void ˏ(TextView txtView, CountdownCallback countdownCallback) {
    }

    @Override
    public boolean ˊˊ() {
        return false;
    }

    @Override
    public void ॱ(AdActionListener listener) {
    }

    /**
     * Removes and destroys the web view.
     */
    @Override
    public void ᐝ() {
        super.ᐝ();
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        ˎ = null;
        shown = false;
    }

    /**
     * Opens the links of the ad's page in the ad's browser.
     */
    private class LinkClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebViewAdContent.this.ˏ(url, true, false);
            return true;
        }
    }
}
