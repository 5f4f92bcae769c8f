package app.core;

/**
 * Tells the full-screen ad side that the screen it would show over has changed (an incoming
 * call, the contacts reloaded): the loading spinner is taken down.
 */
final class AdStateNotifier {

    private AdStateNotifier() {
    }

    static void notifyFullScreenAdChanged() {
        if (FullScreenAdManager.isCreated()) {
            FullScreenAdManager.getInstance().hideSpinner();
        }
    }
}
