/*
 * Runs a script in the web view that returns the page body's visible text wrapped in an object,
 * and passes the result to a SignalCallback built from this task.
 */
package app.core;

import android.webkit.ValueCallback;
import android.webkit.WebView;

class JsTextExtractTask implements Runnable
{
    final boolean waitForResult;
    final WebView webView;
    final QueuedRequest request;
    ValueCallback<String> callback;
    final ViewHost host;
    
    JsTextExtractTask(final ViewHost host, final QueuedRequest request, final WebView webView, final boolean waitForResult) {
        this.host = host;
        this.request = request;
        this.webView = webView;
        this.waitForResult = waitForResult;
        this.callback = new SignalCallback(this);
    }
    
    @Override
    public void run() {
        // With JavaScript disabled nothing is evaluated and the callback is never called.
        if (this.webView.getSettings().getJavaScriptEnabled()) {
            try {
                this.webView.evaluateJavascript("(function() { return  {text:document.body.innerText}})();", this.callback);
            }
            catch (final Throwable t) {
                // A failed evaluation still gives the callback an empty string.
                this.callback.onReceiveValue("");
            }
        }
    }
}
