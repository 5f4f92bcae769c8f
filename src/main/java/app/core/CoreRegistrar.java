package app.core;

import ch.qos.logback.core.net.ssl.SSLNestedComponentRegistryRules;

/**
 * Adds logback core's own nested-component defaults (the SSL configuration components).
 */
public final class CoreRegistrar {

    private CoreRegistrar() {
    }

    public static void register(ComponentRegistry registry) {
        SSLNestedComponentRegistryRules.addDefaultNestedComponentRegistryRules(registry);
    }
}
