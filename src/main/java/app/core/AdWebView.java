/*
 * Hosts ad html in a JavaScript-enabled web view and bridges it both ways. From page to native,
 * the WebViewClient intercepts each gmsg: link, and GmsgRegistry finds a handler by the link's
 * path and passes it the query parameters. From native to page, invokeFunction and dispatchEvent
 * run script through javascript: urls. The registry also holds a one-shot callback that runs when
 * a page finishes loading.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A web view showing ad html. Links of the form gmsg://host/path?params are messages from the
 * page: they go to the handler registered for the path instead of being loaded. The view itself
 * is the overlay the page shows and hides.
 */
public class AdWebView extends WebView implements JsMessenger {

    /**
     * The handlers of the gmsg paths, and the callback run when the next page has loaded.
     */
    public class GmsgRegistry {
        /**
         * Keyed by path only, so the host of a gmsg link is ignored. Registering a path again
         * replaces its handler.
         */
        private final Map<String, GmsgHandler> handlers = new HashMap<String, GmsgHandler>();
        private Runnable loadedCallback;

        public void register(String path, GmsgHandler handler) {
            handlers.put(path, handler);
        }

        public void setLoadedCallback(Runnable callback) {
            loadedCallback = callback;
        }

        boolean dispatch(Uri uri) {
            GmsgHandler handler = handlers.get(uri.getPath());
            if (handler == null) {
                AdLog.log("No gmsg handler for " + uri.getPath());
                return false;
            }
            Map<String, String> params = new HashMap<String, String>();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            handler.handle(AdWebView.this, params);
            return true;
        }

        void onPageFinished() {
            // The callback is cleared before it runs, so it fires once. A callback set while it
            // runs waits for the next finished page.
            Runnable callback = loadedCallback;
            loadedCallback = null;
            if (callback != null) {
                callback.run();
            }
        }
    }

    private final GmsgRegistry gmsgRegistry = new GmsgRegistry();

    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("gmsg".equals(uri.getScheme())) {
                    gmsgRegistry.dispatch(uri);
                    // The link is consumed whether or not a handler was found, so a gmsg url is
                    // never loaded as a page.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                gmsgRegistry.onPageFinished();
            }
        });
    }

    public GmsgRegistry getGmsgRegistry() {
        return gmsgRegistry;
    }

    public View getOverlayView() {
        return this;
    }

    @Override
    public void registerHandler(String path, GmsgHandler handler) {
        gmsgRegistry.register(path, handler);
    }

    @Override
    public void invokeFunction(String function, JSONObject argument) {
        // A function "f" with {"a":1} runs f({"a":1}); the argument is inserted as the object's
        // JSON text.
        loadUrl("javascript:" + function + "(" + argument + ");");
    }

    @Override
    public void dispatchEvent(String event, JSONObject data) {
        // quote wraps and escapes the event name as a JavaScript string literal, so quotes in it
        // cannot break the script.
        loadUrl("javascript:window.dispatchEvent(new CustomEvent(" + JSONObject.quote(event)
                + ", {detail: " + data + "}));");
    }
}
