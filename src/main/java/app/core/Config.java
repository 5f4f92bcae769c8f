package app.core;

/**
 * Debug switch under the name some callers use; the same value as BuildFlags.DEBUG.
 */
public final class Config {

    public static final boolean DEBUG = BuildFlags.DEBUG;

    private Config() {
    }
}
