package app.core;

/**
 * Debug switch under the name some callers use; the same value as BuildFlags.DEBUG.
 */
public final class DebugSettings {

    public static final boolean ENABLED = BuildFlags.DEBUG;

    private DebugSettings() {
    }
}
