package app.core;

/**
 * Registers both record types under "layout" and "encoder" with the same providers, then the core
 * set.
 */
public class AppComponentRegistrar {
    public static void registerComponents(ComponentRegistry registry) {
        registry.register(ContactRecord.class, "layout", LogPatternLayout.class);
        registry.register(ContactSummary.class, "layout", LogPatternLayout.class);
        registry.register(ContactRecord.class, "encoder", EncoderProvider.class);
        registry.register(ContactSummary.class, "encoder", EncoderProvider.class);
        // Runs after the four registrations above.
        CoreRegistrar.register(registry);
    }
}
