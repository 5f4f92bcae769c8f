package app.core;

/**
 * Build-time switches. The debug checks of Preconditions2/DebugChecksBase/Assertions are active only when DEBUG
 * is true; callers pass the flag in the checked condition under the names below.
 */
public final class BuildFlags {

    public static final boolean DEBUG = BuildConfig.DEBUG;

    public static final boolean debug = DEBUG;
    public static final boolean isDebug = DEBUG;
    public static boolean debugBuild = DEBUG;
    public static final boolean isDebugBuild = DEBUG;
    public static final boolean enabled = DEBUG;
    public static final boolean ENABLED = DEBUG;
    public static final boolean debugChecks = DEBUG;
    public static final boolean debugEnabled = DEBUG;

    private BuildFlags() {
    }
}
