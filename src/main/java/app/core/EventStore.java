package app.core;

import java.util.Map;

/**
 * The store of pushed tag events; a listener hears each event pushed, as a map of its keys.
 */
public final class EventStore {

    private EventStore() {
    }

    public interface Listener {
        void handleEvent(Map<String, Object> event);
    }
}
