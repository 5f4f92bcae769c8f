package app.core;

/**
 * Switches of the ad web layer. verbose turns on AdLog's verbose lines; it follows the build's debug flag.
 */
public final class FeatureFlags {

    public static final Flag verbose = new Flag(BuildFlags.DEBUG);

    private FeatureFlags() {
    }

    public static final class Flag {
        private final boolean value;

        Flag(boolean value) {
            this.value = value;
        }

        public Boolean get() {
            return value;
        }
    }
}
