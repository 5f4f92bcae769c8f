package app.core;

import ch.qos.logback.core.joran.spi.DefaultNestedComponentRegistry;

/**
 * Logback's registry of the default class of nested components (a host class's "layout",
 * "encoder", ...), filled through register.
 */
public class ComponentRegistry extends DefaultNestedComponentRegistry {

    public void register(Class<?> hostClass, String propertyName, Class<?> componentClass) {
        add(hostClass, propertyName, componentClass);
    }
}
