package app.core;

/**
 * Class for accessing a logger an implementation of {@link TagLogger}.
 */
public final class LogFactory {
    
    /**
     * Every caller shares this one logger, and this class offers no way to replace it.
     */
    private static TagLogger logger = new DefaultLogger();
    
    public static TagLogger getLogger() {
        return logger;
    }
}
