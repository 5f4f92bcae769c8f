/*
 * Passes placeholder messages between the page and the ad view in both directions. Calls from
 * native code post tasks to a main-thread handler. Calls from the page arrive through the
 * registered JavaScript interface, store the reported numbers in the public fields and then post
 * tasks as well. insertPlaceholder() starts a countdown that the page's placeholder answer
 * cancels. reset() clears both the countdown and the stored position.
 */
package tv.melsadex.sdk.adContent.views.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.core.FinishCallbackTimer;
import app.core.HidePlaceholderTask;
import app.core.InsertPlaceholderTask;
import app.core.NoSlotAvailableTask;
import app.core.PlaceholderCountdown;
import app.core.PlaceholderHideTask;
import app.core.PlaceholderShowTask;
import app.core.PlaceholderUpdateTask;
import app.core.RemovePlaceholderTask;
import app.core.ShowPlaceholderTask;
import app.core.UpdatePlaceholderTask;
import app.core.WebViewScrollTask;

/**
 * Bridge between the publisher's page (its window.utils script) and the native ad view: asks the
 * page for a placeholder where the ad goes, and hears back where that placeholder is.
 */
public class NativeWebViewProxy {

    /**
     * Name under which the page reaches this proxy.
     */
    public static final String JS_INTERFACE_NAME = "MelsadexNativeProxy";

    /**
     * Events for the ad view, with positions in page units. WebViewAdContentView implements this
     * interface and converts the positions to pixels.
     */
    public interface ProxyListener {
        void onNoSlotAvailable();

        void onPlaceholderStartShow();

        void onPlaceholderStartHide();

        void onPlaceholderUpdated(int x, int y, int width, int height);

        void onWebViewScroll(int x, int y, int width, int height);
    }

    public WebView mWebView;
    public String mSelector;
    public ProxyListener mProxyListener;
    public FinishCallbackTimer mTimeoutCountdownTimer;
    public float mRatio;
    public int mMaxHeight;
    /**
     * The placeholder position last reported by the page, in page units; reset() zeroes it.
     */
    public int initialX;
    public int initialY;
    public int initialWidth;
    public int initialHeight;
    /**
     * The latest scrollY from onScroll(); refreshLayout subtracts it from initialY.
     */
    public int mLastTop;

    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public NativeWebViewProxy(WebView webView, String selector, ProxyListener listener) {
        this.mWebView = webView;
        this.mSelector = selector;
        this.mProxyListener = listener;
        // Only methods marked @JavascriptInterface can be called from the page under this name.
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
    }

    //region Native to page

    /**
     * Asks the page for a placeholder; the page must answer before timeoutMillis.
     */
    public void insertPlaceholder(int timeoutMillis) {
        // reset() comes first, so a repeated call cancels the earlier countdown before it starts a
        // new one. The countdown starts before the request is posted.
        reset();
        mTimeoutCountdownTimer = new PlaceholderCountdown(this, timeoutMillis);
        mTimeoutCountdownTimer.start();
        handler.post(new InsertPlaceholderTask(this));
    }

    public void removePlaceholder() {
        handler.post(new RemovePlaceholderTask(this));
    }

    public void showPlaceholder(int onScreenRatio) {
        handler.post(new ShowPlaceholderTask(this, onScreenRatio));
    }

    public void hidePlaceholder(int onScreenRatio) {
        handler.post(new HidePlaceholderTask(this, onScreenRatio));
    }

    public void updatePlaceholder(int offsetHeight) {
        handler.post(new UpdatePlaceholderTask(this, offsetHeight));
    }

    public void setRatio(float ratio) {
        this.mRatio = ratio;
    }

    public void setMaxHeight(int maxHeight) {
        this.mMaxHeight = maxHeight;
    }

    /**
     * Stops waiting for the page and forgets the placeholder position.
     */
    public void reset() {
        // After this the position is all zero, and a zero width is ignored when the view is
        // placed.
        if (mTimeoutCountdownTimer != null) {
            mTimeoutCountdownTimer.cancel();
            mTimeoutCountdownTimer = null;
        }
        initialX = 0;
        initialY = 0;
        initialWidth = 0;
        initialHeight = 0;
        mLastTop = 0;
    }

    //endregion

    //region Page to native (called on the WebView's JavaScript thread)

    @JavascriptInterface
    public void onPlaceholderInserted(int x, int y, int width, int height) {
        // The timer is read once into a local, since reset() on the main thread can null the field
        // in the meantime. The field itself is left set.
        FinishCallbackTimer timer = mTimeoutCountdownTimer;
        if (timer != null) {
            timer.cancel();
        }
        onPlaceholderUpdated(x, y, width, height);
    }

    @JavascriptInterface
    public void onPlaceholderUpdated(int x, int y, int width, int height) {
        // The position is written before posting, so the task reads this position.
        initialX = x;
        initialY = y;
        initialWidth = width;
        initialHeight = height;
        handler.post(new PlaceholderUpdateTask(this));
    }

    @JavascriptInterface
    public void onNoSlotAvailable() {
        handler.post(new NoSlotAvailableTask(this));
    }

    @JavascriptInterface
    public void onPlaceholderStartShow() {
        handler.post(new PlaceholderShowTask(this));
    }

    @JavascriptInterface
    public void onPlaceholderStartHide() {
        handler.post(new PlaceholderHideTask(this));
    }

    @JavascriptInterface
    public void onScroll(int scrollX, int scrollY) {
        // The offset is stored before posting so that a layout refresh uses the newest scroll
        // offset.
        mLastTop = scrollY;
        handler.post(new WebViewScrollTask(this, scrollX, scrollY));
    }

    //endregion
}
