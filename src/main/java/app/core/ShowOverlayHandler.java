/*
 * Makes the owning ad's overlay view visible whenever its message arrives, ignoring the message
 * parameters.
 */
package app.core;

import android.view.View;

import java.util.Map;

class ShowOverlayHandler implements GmsgHandler {
    final OverlayRegistrar parent;
    
    ShowOverlayHandler(final OverlayRegistrar parent) {
        this.parent = parent;
    }
    
    @Override
    public void handle(final AdWebView adWebView, final Map<String, String> map) {
        this.parent.owner.webView.getOverlayView().setVisibility(View.VISIBLE);
    }
}
