package app.core;

import ch.qos.logback.core.spi.ContextAwareBase;

/**
 * Turns an event into the value of one named property; validate() sets valid once the converter's
 * settings are complete.
 */
public abstract class PropertyConverter<E> extends ContextAwareBase {

    protected boolean valid;

    public abstract void validate();

    public abstract String convert(E event);

    public abstract String getKey();
}
