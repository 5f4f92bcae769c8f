package app.core;

/**
 * Class for accessing a logger an implementation of {@link Logger5}.
 */
public final class LogFactory {
    
    /**
     * Every caller shares this one logger, and this class offers no way to replace it.
     */
    private static Logger5 logger = new DefaultLogger();
    
    public static Logger5 getLogger() {
        return logger;
    }
}
