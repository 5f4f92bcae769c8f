package app.core;

/**
 * Holds the tagged logger used by the installer and package lookups.
 */
public final class Logging {

    private static final Logger logger = new AndroidLogger();

    private Logging() {
    }

    public static Logger getLogger() {
        return logger;
    }
}
