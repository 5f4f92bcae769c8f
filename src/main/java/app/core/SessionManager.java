package app.core;

/**
 * Tracks the foreground session: it starts when the application comes to the foreground and ends
 * when it goes to the background.
 */
public class SessionManager {

    private static SessionManager instance;

    private long sessionStart;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public synchronized void startSession() {
        sessionStart = System.currentTimeMillis();
        AppLogger.getInstance().info("SessionManager: session started");
    }

    public synchronized void endSession() {
        if (sessionStart > 0) {
            AppLogger.getInstance().info("SessionManager: session ended after " + (System.currentTimeMillis() - sessionStart) / 1000 + " sec");
        }
        sessionStart = 0;
    }
}
