/*
 * Registers the pattern-based layout and encoder classes for the "layout" and "encoder" properties
 * of both logback appender base classes. CoreRegistrar then adds its own registrations to the same
 * registry.
 */
package app.core;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

public class AppComponentRegistrar {
    public static void registerComponents(ComponentRegistry registry) {
        registry.register(AppenderBase.class, "layout", PatternLayout.class);
        registry.register(UnsynchronizedAppenderBase.class, "layout", PatternLayout.class);
        registry.register(AppenderBase.class, "encoder", PatternLayoutEncoder.class);
        registry.register(UnsynchronizedAppenderBase.class, "encoder", PatternLayoutEncoder.class);
        CoreRegistrar.register(registry);
    }
}
