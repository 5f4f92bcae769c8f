package app.core;

/**
 * Debug switch under the name some callers use; the same value as BuildFlags.DEBUG.
 */
public final class DebugFlags {

    public static final boolean DEBUG = BuildFlags.DEBUG;
    public static final boolean ENABLED = BuildFlags.DEBUG;
    public static final boolean enabled = BuildFlags.DEBUG;

    private DebugFlags() {
    }
}
