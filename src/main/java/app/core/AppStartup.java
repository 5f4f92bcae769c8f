package app.core;

/**
 * Brings up the app's message bus during application start, before the restriction filter is
 * added to it.
 */
public final class AppStartup {

    private AppStartup() {
    }

    public static void initialize() {
        EventBus.getInstance();
    }
}
