/*
 * Does the same as HideOverlayHandler, but OverlayRegistrar registers it on the web view's gmsg
 * registry rather than on the messenger.
 */
package app.core;

import android.view.View;

import java.util.Map;

class HideOverlayListener implements GmsgHandler {
    final OverlayRegistrar parent;
    
    HideOverlayListener(final OverlayRegistrar parent) {
        this.parent = parent;
    }
    
    @Override
    public void handle(final AdWebView adWebView, final Map<String, String> map) {
        this.parent.owner.webView.getOverlayView().setVisibility(View.GONE);
    }
}
