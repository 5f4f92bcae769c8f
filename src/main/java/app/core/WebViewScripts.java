/*
 * Injects a bootstrap script tag into the page loaded in a WebView by running a javascript: URL.
 */
package app.core;

import android.webkit.WebView;

public class WebViewScripts {

    // Injects the bootstrap script into the loaded page
    public static void injectBootstrap(WebView webView)
    {
        if (webView != null)
        {
            // Any element with the same id is removed first, so repeated calls leave a single
            // script tag, and a null WebView is ignored.
            webView.loadUrl(new StringBuilder().append("javascript:")
                    .append("(function() {")
                    .append(" var scriptElement = document.getElementById('teadsbootstrap'); ")
                    .append("if(scriptElement) scriptElement.remove(); ")
                    .append("var script = document.createElement('script');")
                    .append("script.setAttribute('src', 'https://cdn.melsadex.tv/media/sdk/1.0.2/bootstrap.min.js?v=2.2.15');")
                    .append("script.setAttribute('id', 'teadsbootstrap');")
                    .append("script.setAttribute('type', 'text/javascript');")
                    .append(" document.body.appendChild(script);").append("})()")
                    .toString());
        }
    }
}
