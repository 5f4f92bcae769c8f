/*
 * Lays this view over a WebView and makes it follow a placeholder that the page inserts through
 * NativeWebViewProxy. initialize() must run first: it turns on JavaScript, sets the WebView
 * client, creates the proxy and adds the view to a container. The placeholder is requested once
 * both startLayoutListening() and onPageFinished() have happened, in either order, and a new page
 * start clears that state. Proxy callbacks then move the view by translation, turning page density
 * units into pixels, and open or close it through the superclass animations.
 */
package tv.melsadex.sdk.adContent.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.core.OrientationChangeTask;
import app.core.WebPageListener;
import app.core.WebViewAnimationListener;
import app.core.WebViewAnimationRelay;
import tv.melsadex.sdk.adContent.views.webview.MelsadexWebViewClient;
import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * An ad view laid over the publisher's WebView: the page makes room for it with a placeholder
 * (through {@link NativeWebViewProxy}) and the view follows the placeholder as the page scrolls.
 */
public class WebViewAdContentView extends AnimatedAdContentView implements NativeWebViewProxy.ProxyListener, WebPageListener {

    public static final String TAG = WebViewAdContentView.class.getSimpleName();

    /**
     * Time the page has to insert the placeholder, in milliseconds.
     */
    private static final int PLACEHOLDER_TIMEOUT = 5000;

    /**
     * Screen density: the page counts in density units, the view in pixels.
     */
    public float density;
    public boolean placeholderVisible;
    /**
     * Hears the next opening animation.
     */
    public Animation.AnimationListener animationListener;
    /**
     * Hears the next closing animation.
     */
    public Animation.AnimationListener secondAnimationListener;

    private NativeWebViewProxy nativeProxy;
    private boolean webViewLoaded;
    private boolean layoutListening;

    public WebViewAdContentView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public static NativeWebViewProxy getNativeProxy(WebViewAdContentView view) {
        return view.nativeProxy;
    }

    public static void setPlaceholderVisible(WebViewAdContentView view, boolean visible) {
        view.placeholderVisible = visible;
    }

    /**
     * Moves the view onto the placeholder.
     */
    public static void refreshLayout(WebViewAdContentView view) {
        NativeWebViewProxy proxy = view.nativeProxy;
        // Throws if initialize() has not run, since nativeProxy is still null. The top is the
        // placeholder's page position minus the last scroll offset: initialY 400 and mLastTop 150
        // give 250 units, which is 500 px at density 2.
        view.place(proxy.initialX, proxy.initialY - proxy.mLastTop, proxy.initialWidth);
    }

    /**
     * Lays this view over the given WebView, in the given container.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initialize(WebView webView, MelsadexConfiguration configuration, WebViewClient webViewClient, ViewGroup container, ViewGroup secondaryContainer) {
        // The proxy's JavaScript interface is reachable from the page only with JavaScript on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MelsadexWebViewClient(this, webViewClient));
        nativeProxy = new NativeWebViewProxy(webView, null, this);
        // The first container is used when both are given. The view is added only if it has no
        // parent yet, so a repeated initialize() does not add it twice.
        ViewGroup host = container != null ? container : secondaryContainer;
        if (host != null && getParent() == null) {
            host.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Asks the page for the placeholder, now or once the page is loaded.
     */
    public void startLayoutListening() {
        layoutListening = true;
        // Whichever of this and onPageFinished() comes second sends the request, because each sets
        // its own flag before it checks the other.
        if (webViewLoaded) {
            nativeProxy.insertPlaceholder(PLACEHOLDER_TIMEOUT);
        }
    }

    public boolean isWebViewLoaded() {
        return webViewLoaded;
    }

    /**
     * Height of the opened view in pixels.
     */
    public int getScaledHeight() {
        computeOptimalHeights();
        return containerOptimalHeight;
    }

    private void place(int x, int y, int width) {
        // Width is applied only when it is positive and the view has layout params, so the zero
        // width left by reset() keeps the current width. For example, width 320 at density 3
        // becomes 960 px.
        setTranslationX(x * density);
        setTranslationY(y * density);
        if (width > 0 && getLayoutParams() != null) {
            getLayoutParams().width = (int) (width * density);
            requestLayout();
        }
    }

    //region Animations

    @Override
    public void expand(Animation.AnimationListener listener) {
        animationListener = listener;
        // The caller's listener is only stored here. The superclass animates with a
        // WebViewAnimationListener built on this view.
        super.expand(new WebViewAnimationListener(this));
    }

    @Override
    public void collapse(Animation.AnimationListener listener) {
        secondAnimationListener = listener;
        super.collapse(new WebViewAnimationRelay(this));
    }

    //endregion

    //region Page

    @Override
    public void onPageFinished(WebView view, String url) {
        webViewLoaded = true;
        if (layoutListening) {
            nativeProxy.insertPlaceholder(PLACEHOLDER_TIMEOUT);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // A new page drops the placeholder and clears the proxy's timeout and stored position.
        // nativeProxy is null until initialize() has run.
        webViewLoaded = false;
        placeholderVisible = false;
        if (nativeProxy != null) {
            nativeProxy.reset();
        }
    }

    @Override
    public void shouldOverrideUrlLoading(WebView view, String url) {
    }

    @Override
    public void onScaleChanged() {
        if (nativeProxy != null && placeholderVisible) {
            // Sent only while the placeholder shows, in page units: 540 px at density 3 is 180.
            nativeProxy.updatePlaceholder((int) (getScaledHeight() / density));
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (nativeProxy != null) {
            // Posted, so the task runs in a later message on the UI thread, not inside this
            // callback.
            post(new OrientationChangeTask(this));
        }
    }

    //endregion

    //region Placeholder

    @Override
    public void onNoSlotAvailable() {
        placeholderVisible = false;
        setCollapsed();
    }

    @Override
    public void onPlaceholderStartShow() {
        placeholderVisible = true;
        // Passes the stored field back into expand(), which stores it again, so the listener from
        // the last expand() call is reused on every show.
        expand(animationListener);
    }

    @Override
    public void onPlaceholderStartHide() {
        collapse(secondAnimationListener);
    }

    @Override
    public void onPlaceholderUpdated(int x, int y, int width, int height) {
        placeholderVisible = true;
        place(x, y, width);
        // The ratio defaults to 16:9 (about 1.78) when the superclass has none. maxHeight goes to
        // page units, so 600 px at density 2 gives 300.
        nativeProxy.setRatio(ratio != null ? ratio : 16f / 9f);
        nativeProxy.setMaxHeight((int) (maxHeight / density));
    }

    @Override
    public void onWebViewScroll(int x, int y, int width, int height) {
        place(x, y, width);
    }

    //endregion

    @Override
    public void removeListeners() {
        super.removeListeners();
        // Listening stops first, so a later onPageFinished() does not ask for the placeholder
        // again.
        layoutListening = false;
        if (nativeProxy != null) {
            nativeProxy.removePlaceholder();
            nativeProxy.reset();
        }
    }
}
