/*
 * Wraps Android's WebViewClient so that an SDK-side WebPageListener can watch page events while an
 * optional external WebViewClient keeps control of how the WebView behaves. Only page start, page
 * finish, scale change and URL-override events reach the listener, and the listener's return
 * values are never used. For each callback, the external client, when present, decides the result.
 * Most handlers then return before super, so the external client replaces the default behaviour
 * instead of adding to it. With no external client, each callback falls back to the WebViewClient
 * default, or to false for the String URL override.
 */
package tv.melsadex.sdk.adContent.views.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.WebPageListener;

/**
 * One instance links one listener to one external client for a WebView.
 */
public class MelsadexWebViewClient extends WebViewClient {
    private static final String LOG_TAG = MelsadexWebViewClient.class.getSimpleName();

    /**
     * Set and read only through the accessors below; none of the callbacks in this class consult
     * it.
     */
    private boolean mIsAttached;
    private WebPageListener mWebViewStateListener;
    private WebViewClient mExternalWebViewClient;

    /**
     * Either argument may be null; every callback null-checks both before use, so a client with
     * neither simply behaves like a plain WebViewClient.
     */
    public MelsadexWebViewClient(WebPageListener webViewStateListener, WebViewClient externalWebViewClient) {
        this.mWebViewStateListener = webViewStateListener;
        this.mExternalWebViewClient = externalWebViewClient;
    }

    public boolean isAttached() {
        return mIsAttached;
    }

    public void setIsAttached(boolean isAttached) {
        this.mIsAttached = isAttached;
    }

    /**
     * The listener is only told about the URL. The boolean result comes from the external client,
     * or is false without one, which lets the WebView load the URL itself.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mWebViewStateListener != null) {
            mWebViewStateListener.shouldOverrideUrlLoading(view, url);
        }

        if (mExternalWebViewClient != null) {
            return mExternalWebViewClient.shouldOverrideUrlLoading(view, url);
        }

        return false;
    }

    /**
     * The listener is notified first, then the external client, and super runs last in every case.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (mWebViewStateListener != null) {
            mWebViewStateListener.onPageFinished(view, url);
        }

        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onPageFinished(view, url);
        }
        super.onPageFinished(view, url);
    }

    /**
     * Here super runs before either observer, the reverse of onPageFinished; the favicon is passed
     * only to the external client.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mWebViewStateListener != null) {
            mWebViewStateListener.onPageStarted(view, url);
        }

        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Resource loads are not reported to the listener; super always runs and the external client
     * is told afterwards.
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onLoadResource(view, url);
        }
    }

    /**
     * This and the handlers below that return early give the external client sole charge of the
     * event; super's default runs only when no external client exists.
     */
    @Override
    @Deprecated
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
            return;
        }
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            return;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onFormResubmission(view, dontResend, resend);
            return;
        }
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.doUpdateVisitedHistory(view, url, isReload);
            return;
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * With an external client, only it decides whether the load proceeds, because the early return
     * skips super's default handling of the handler.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedSslError(view, handler, error);
            return;
        }
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
            return;
        }
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    /**
     * Returns the external client's decision, or super's default when none is set.
     */
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (mExternalWebViewClient != null) {
            return mExternalWebViewClient.shouldOverrideKeyEvent(view, event);
        }
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onUnhandledKeyEvent(view, event);
            return;
        }
        super.onUnhandledKeyEvent(view, event);
    }

    /**
     * Unlike the forwarding-only handlers, the listener is told of every scale change, even when
     * the external client then takes over.
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (mWebViewStateListener != null) {
            mWebViewStateListener.onScaleChanged();
        }

        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onScaleChanged(view, oldScale, newScale);
            return;
        }
        super.onScaleChanged(view, oldScale, newScale);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedLoginRequest(view, realm, account, args);
            return;
        }
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    /**
     * Returning the external client's response, including null, means a non-null value is served
     * to the WebView in place of a network load.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (mExternalWebViewClient != null) {
            return mExternalWebViewClient.shouldInterceptRequest(view, url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Request-based variant used on Lollipop and later; it follows the same delegation as the
     * String form.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (mExternalWebViewClient != null) {
            return mExternalWebViewClient.shouldInterceptRequest(view, request);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedClientCertRequest(view, request);
            return;
        }
        super.onReceivedClientCertRequest(view, request);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // This overload notifies the state listener directly only when an external client is set.
        // With no external client, super forwards to the String overload above, which notifies it.
        if (mExternalWebViewClient != null) {
            // The URL is converted to a String so the listener gets the same form as from the
            // deprecated overload.
            if (mWebViewStateListener != null) {
                mWebViewStateListener.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            return mExternalWebViewClient.shouldOverrideUrlLoading(view, request);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }
}
