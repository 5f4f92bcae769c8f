/*
 * When its message arrives, hides the owning native ad's overlay view, ignoring the message
 * parameters.
 */
package app.core;

import android.view.View;

import java.util.Map;

class HideOverlayHandler implements GmsgHandler {
    final OverlayRegistrar parent;
    
    HideOverlayHandler(final OverlayRegistrar parent) {
        this.parent = parent;
    }
    
    @Override
    public void handle(final AdWebView adWebView, final Map<String, String> map) {
        this.parent.owner.webView.getOverlayView().setVisibility(View.GONE);
    }
}
