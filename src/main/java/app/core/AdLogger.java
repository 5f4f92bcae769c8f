package app.core;

import java.util.logging.Logger;

/**
 * The ad screens' log, a java.util.logging logger of its own.
 */
public class AdLogger {

    private static final Logger logger = Logger.getLogger("Adlib");

    public static Logger getLogger() {
        return logger;
    }

    public static Logger getInstance() {
        return logger;
    }
}
