/*
 * Job that sets up overlay handling. On the messenger it registers /loadHtml, /showOverlay and
 * /hideOverlay, and on the owner's web view gmsg registry it registers /hideOverlay and
 * /sendMessageToSdk. Each handler keeps this registrar so it can reach the owning ad.
 */
package app.core;

class OverlayRegistrar extends EngineRunner.Job {
    final WebViewNativeAd owner;
    
    OverlayRegistrar(final WebViewNativeAd holder) {
        owner = holder;
    }
    
    @Override
    public void run(final JsMessenger messenger) {
        messenger.registerHandler("/loadHtml", new LoadHtmlHandler(this, messenger));
        messenger.registerHandler("/showOverlay", new ShowOverlayHandler(this));
        messenger.registerHandler("/hideOverlay", new HideOverlayHandler(this));
        owner.webView.getGmsgRegistry().register("/hideOverlay", new HideOverlayListener(this));
        owner.webView.getGmsgRegistry().register("/sendMessageToSdk", new SendMessageToSdkHandler(this, messenger));
    }
}
