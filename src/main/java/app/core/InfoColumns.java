package app.core;

/**
 * Base of the view bindings.
 */
public abstract class InfoColumns {
}
