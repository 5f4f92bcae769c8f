package app.core;

import java.util.logging.Level;

/**
 * The ad library's view of the app it runs in; its messages go to the app's log.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    public static AppContext getInstance() {
        return instance;
    }

    public void logMessage(Level level, String message) {
        AppLogger.getInstance().log(level, message);
    }
}
