/*
 * Loads overlay HTML from a message into the owning ad's web view, after installing an
 * OverlayLoadedCallback that carries the same message parameters.
 */
package app.core;

import android.text.TextUtils;

import java.util.Map;

class LoadHtmlHandler implements GmsgHandler {
    final OverlayRegistrar parent;
    final JsMessenger messenger;
    
    LoadHtmlHandler(final OverlayRegistrar overlayRegistrar, final JsMessenger messenger) {
        this.parent = overlayRegistrar;
        this.messenger = messenger;
    }
    
    @Override
    public void handle(final AdWebView adWebView, final Map<String, String> map) {
        // Installed before the load starts, and given this handler and the message map.
        this.parent.owner.webView.getGmsgRegistry().setLoadedCallback(new OverlayLoadedCallback(this, map));
        final String overlayHtml = map.get("overlayHtml");
        final String baseUrl = map.get("baseUrl");
        // Without a baseUrl the HTML goes through loadData; with one, loadDataWithBaseURL resolves
        // relative links against it and passes no history URL.
        if (TextUtils.isEmpty((CharSequence)baseUrl)) {
            this.parent.owner.webView.loadData(overlayHtml, "text/html", "UTF-8");
            return;
        }
        this.parent.owner.webView.loadDataWithBaseURL(baseUrl, overlayHtml, "text/html", "UTF-8", (String)null);
    }
}
