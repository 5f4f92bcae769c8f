/*
 * Hosts an expanded ad full-screen. onCreate builds a banner or rect ad view from the intent's ad
 * type, takes its WebView, attaches custom web and chrome clients and lays a close button over the
 * ad. When the intent carries a non-empty url, the body is downloaded under code 2070, and
 * handleMessage turns those bytes into HTML through MraidHtmlBuilder before posting it to the UI
 * thread. When the page asks for a custom view holding a focused VideoView, the chrome client
 * swaps the whole content view for it, and exitFullscreen later restores the ad layout. Back,
 * destroy and dismissAdFor all go through closeAd, and an AdTracker reports the time between
 * onCreate and onDestroy.
 */
package com.galvidex.adlib.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galvidex.adlib.ui.AdView;
import app.core.AdType;
import com.galvidex.adlib.ui.BannerAdView;
import com.galvidex.adlib.ui.RectAdView;

import java.util.logging.Level;

import app.core.AdHolder;
import app.core.BaseTask;
import app.core.MraidCommands;
import app.core.MraidHtmlBuilder;
import app.core.RequestDispatcher;
import app.core.RequestSettings;
import app.core.AdLogger;
import app.core.OrientationProperties;
import app.core.AdTracker;
import app.core.CloseClickListener;
import app.core.Config;
import app.core.HandleResultRunnable;
import app.core.MessageListener;
import app.core.Preconditions;
import app.core.ResourceIds;
import app.core.ShowContentRunnable;
import app.core.UiUtils;
import app.core.UpdateViewRunnable;
import app.core.DownloadRequest;

/**
 * Full-screen host for an expanded ad. It reads the ad type and an optional "url" from the intent,
 * reacts to the request dispatcher's codes, and tracks how long it stays open.
 */
public class AdExpandActivity extends Activity implements MessageListener
{
    /**
     * Assigned by createAdView from the intent's ad type; onCreate digs the WebView out of its
     * child views, so its layout shape matters.
     */
    protected AdView       adView;
    /**
     * Taken from the WebView's tag in onCreate; its request supplies the network, ad id and MRAID
     * flag used by the tracker, the HTML builder and onPageFinished.
     */
    private AdHolder       adInfo;
    /**
     * Set only when onShowCustomView finds a focused VideoView; exitFullscreen stops it, so that
     * method depends on onShowCustomView having run first.
     */
    private VideoView      videoView;
    protected ViewGroup    adContainer;
    private Button         closeButton;
    private ProgressDialog progressDialog;
    /**
     * True while the video frame replaces the ad layout; closeAd reads it to decide whether
     * exitFullscreen must run.
     */
    private boolean        fullscreen;
    private AdTracker      tracker;
    private long           startTime;
    private AdType  adType;
    private WebView        webView;
    /**
     * Holds the callback from the latest onShowCustomView; exitFullscreen calls onCustomViewHidden
     * on it to hand the custom view back to the WebView.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Static accessors give code outside the activity, holding an instance, the private WebView
     * and close button; dismissAdFor runs the same closeAd path as the back key.
     */
    public static WebView getWebView(final AdExpandActivity inst) {
        return inst.webView;
    }
    public static Button getCloseButton(final AdExpandActivity inst) {
        return inst.closeButton;
    }
    public static void dismissAdFor(final AdExpandActivity inst) {
        inst.closeAd();
    }
    
    
    /**
     * Built during field initialization, before onCreate, and attached to the close button there.
     */
    View.OnClickListener closeListener = new CloseClickListener(this);
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceIds.LayoutIds.ad_expand);
        this.startTime = System.currentTimeMillis();
        this.adType = (AdType)this.getIntent().getSerializableExtra("ad_type");
        this.createAdView(this.adType);
        View wv = null;
        // A rect ad view nests its WebView inside a RelativeLayout at child 0, while a banner
        // holds the WebView as its own first child; either cast fails if the view tree differs.
        if (this.adType == AdType.RECT) {
            final RelativeLayout container = (RelativeLayout)this.adView.getChildAt(0);
            wv = container.getChildAt(0);
        } else {
            wv = this.adView.getChildAt(0);
        }
        this.webView = (WebView)wv;
        this.webView.setWebChromeClient(new ExpandWebChromeClient());
        this.webView.setWebViewClient(new ExpandWebViewClient());
        (this.progressDialog = new ProgressDialog(this)).setCancelable(false);
        this.progressDialog.setMessage("Loading");
        this.adContainer = (RelativeLayout)this.findViewById(ResourceIds.ViewIds.ad_container);
        // The ad is attached before the close button is added to the same container, so the
        // later-added button draws above it.
        this.adView.attachTo(this.adContainer);
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        this.closeButton = (Button)layoutInflater.inflate(ResourceIds.LayoutIds.custom_close_button, null);
        // The button aligns to the parent's right edge, inset 10px from the top and the right.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 10, 10, 0);
        this.closeButton.setLayoutParams(params);
        this.closeButton.setOnClickListener(this.closeListener);
        // 8 and 0 are View.GONE and View.VISIBLE: when the intent asks for a custom close, the
        // built-in button takes no space and is not shown.
        this.closeButton.setVisibility(this.getIntent().getBooleanExtra("use_custom_close", false) ? 8 : 0);
        this.adContainer.addView(this.closeButton);
        final String processedBodyContent = this.getIntent().getStringExtra("url");
        // A non-empty url means the body arrives later from the download, so refresh is turned
        // off; a missing or empty url leaves refresh on and starts no request.
        final boolean ascynFetch = !TextUtils.isEmpty(processedBodyContent);
        this.adView.setRefreshEnabled(!ascynFetch);
        if (ascynFetch) {
            // The request carries code 2070, one of the codes registerMessageListeners subscribes
            // to, so its result comes back through handleMessage.
            new DownloadRequest(2070, processedBodyContent).enqueue();
        }
        // The WebView's tag must already hold an AdHolder here; the next line dereferences it.
        this.adInfo = (AdHolder)this.webView.getTag();
        this.tracker = new AdTracker(this.adInfo.getRequest().getNetwork(), this.adType.getValue(), this.adInfo.getRequest().getAdId());
        this.tracker.setUrl(this.getIntent().getStringExtra("url"));
        this.registerMessageListeners();
    }
    
    /**
     * Every code is registered at priority 0; onDestroy removes this listener with
     * unregisterListener.
     */
    private void registerMessageListeners() {
        RequestDispatcher.getInstance().addListenerWithPriority(2037, this, 0);
        RequestDispatcher.getInstance().addListenerWithPriority(2063, this, 0);
        RequestDispatcher.getInstance().addListenerWithPriority(2070, this, 0);
        RequestDispatcher.getInstance().addListenerWithPriority(2059, this, 0);
        RequestDispatcher.getInstance().addListenerWithPriority(2060, this, 0);
    }

    @Override
    public void handleMessage(final BaseTask messageSource, final Message message) {
        // The dispatcher may call this off the UI thread, so every view change is posted with
        // runOnUiThread; only the HTML building for 2070 runs on the calling thread.
        switch (message.what) {
            case 2037:
            case 2059:
            case 2060: {
                this.runOnUiThread(new UpdateViewRunnable(this));
                break;
            }
            case 2063 : {
                final OrientationProperties adResult = (OrientationProperties)message.obj;
                this.runOnUiThread(new HandleResultRunnable(this, adResult));
                break;
            }
            case 2070: {
                // The fetched body is processed before it is shown on the UI thread
                final DownloadRequest.ByteResult result = (DownloadRequest.ByteResult)message.obj;
                final MraidHtmlBuilder provider = new MraidHtmlBuilder(this);
                // The downloaded bytes are decoded with the platform default charset before being
                // passed to the builder with the ad's request.
                final String modifiedContent = provider.buildHtml(new String(result.getBytes()), this.adInfo.getRequest());
                this.runOnUiThread(new ShowContentRunnable(this, modifiedContent));
                break;
            }
            case 2045: {
                // The payload must be a Pair whose second element is RequestSettings; a non-empty
                // name is both logged and shown as a toast.
                final Pair<?, ?> res = (Pair<?, ?>)message.obj;
                final RequestSettings details = (RequestSettings)res.second;
                if (!TextUtils.isEmpty(details.getName())) {
                    AdLogger.getLogger().log(Level.INFO, details.getName());
                    UiUtils.showToast(this, details.getName());
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Undoes onShowCustomView: it stops playback, tells the WebView the custom view is gone,
     * re-inflates the ad layout and re-attaches the existing ad view. The close button may still
     * belong to the old container, so it is detached first; adding a view that already has a
     * parent throws IllegalStateException.
     */
    private void exitFullscreen() {
        this.videoView.stopPlayback();
        this.customViewCallback.onCustomViewHidden();
        this.setContentView(ResourceIds.LayoutIds.ad_expand);
        final RelativeLayout container = (RelativeLayout)this.findViewById(ResourceIds.ViewIds.ad_container);
        this.adView.attachTo(container);
        final ViewGroup oldParent = (ViewGroup)this.closeButton.getParent();
        if (oldParent != null) {
            oldParent.removeView(this.closeButton);
        }
        container.addView(this.closeButton);
        this.fullscreen = false;
        // The dialog can still be up when playback ends or is closed before onPrepared ran.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
    
    /**
     * Each step is guarded by its own state check, so only an expanded ad is collapsed and only an
     * active video is torn down; back followed by onDestroy calls this twice.
     */
    private void closeAd() {
        if (this.adView.isExpandedState()) {
            this.adView.collapseAd();
        }
        if (this.fullscreen) {
            this.exitFullscreen();
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.closeAd();
    }
    
    @Override
    protected void onDestroy() {
        this.closeAd();
        // The duration is wall-clock time since onCreate: opened at 1,000 ms and destroyed at
        // 16,000 ms reports 15,000.
        this.tracker.trackDuration(System.currentTimeMillis() - this.startTime);
        this.tracker.flush();
        // The chrome client is an inner class holding this activity, so it is detached from the
        // WebView before the activity goes away.
        this.webView.setWebChromeClient(null);
        super.onDestroy();
        RequestDispatcher.getInstance().unregisterListener(this);
    }

    /**
     * Only BANNER and RECT assign adView; onCreate reads its view tree right after, so the ad type
     * extra has to be one of these two.
     */
    public void createAdView(final AdType adType) {
        switch (adType) {
            case BANNER:
                this.adView = BannerAdView.create(this);
                break;
            case RECT:
                this.adView = RectAdView.create(this);
                break;
            default:
                Preconditions.check(Config.DEBUG, "Only rect and banner supported");
                break;
        }
    }
    
    class ExpandWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // Runs after each page load, only for MRAID ads. Tel and SMS support both follow the
            // telephony feature, calendar support is reported from API 14, and these are set
            // before the viewableChange, stateChange and ready callbacks are sent, in that order.
            if (AdExpandActivity.this.adInfo.getRequest().isMraidAd()) {
                final boolean userHasTelephonySupport = AdExpandActivity.this.getPackageManager().hasSystemFeature("android.hardware.telephony");
                MraidCommands.getInstance().setSupportsTel(view, userHasTelephonySupport);
                MraidCommands.getInstance().setSupportsSms(view, userHasTelephonySupport);
                MraidCommands.getInstance().setSupportsCalendar(view, Build.VERSION.SDK_INT >= 14);
                MraidCommands.getInstance().treatSdkCallbacks(view, new String[] { "viewableChange", "YES" });
                MraidCommands.getInstance().treatSdkCallbacks(view, new String[] { "stateChange", "expanded" });
                MraidCommands.getInstance().treatSdkCallbacks(view, new String[] { "ready" });
            }
        }
    }
    
    class ExpandWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, 
                                                                   MediaPlayer.OnPreparedListener
    {
        @Override
        public void onShowCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            AdExpandActivity.this.customViewCallback = callback;
            if (view instanceof FrameLayout) {
                final FrameLayout frame = (FrameLayout)view;
                if (frame.getFocusedChild() instanceof VideoView) {
                    AdExpandActivity.this.videoView = (VideoView)frame.getFocusedChild();
                    // Replacing the content view detaches the ad layout; exitFullscreen
                    // re-inflates it and re-attaches the ad view and button.
                    AdExpandActivity.this.setContentView(frame);
                    AdExpandActivity.this.videoView.setOnCompletionListener(this);
                    AdExpandActivity.this.videoView.setOnPreparedListener(this);
                    AdExpandActivity.this.videoView.start();
                    AdExpandActivity.this.fullscreen = true;
                    // Shown while the video prepares; onPrepared dismisses it.
                    AdExpandActivity.this.progressDialog.show();
                    AdExpandActivity.this.setRequestedOrientation(2);
                }
            }
            super.onShowCustomView(view, callback);
        }
        
        @Override
        public void onCompletion(final MediaPlayer mp) {
            AdExpandActivity.this.exitFullscreen();
        }
        
        @Override
        public void onPrepared(final MediaPlayer mp) {
            AdExpandActivity.this.progressDialog.dismiss();
        }
    }
}
