/*
 * Holds an event name with its parameter map and can copy the parameters into an Android Bundle.
 */
package app.core;

import android.os.Bundle;

import java.util.Map;

/**
 * The name and parameters of a sent event, as a tracker receives them.
 */
public class TrackerEvent {
    private final String name;
    private final Map<String, Object> parameters;

    public TrackerEvent(String name, Map<String, Object> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same name as getName.
     */
    public String getEventName() {
        return name;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            Object value = entry.getValue();
            // Every value is stored as its string form: 3 becomes "3", true becomes "true", and
            // null becomes "null".
            bundle.putString(entry.getKey(), String.valueOf(value));
        }
        return bundle;
    }
}
