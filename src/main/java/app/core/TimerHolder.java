/*
 * Lazily creates one shared java.util.Timer on first request and returns that same instance
 * afterwards.
 */
package app.core;

import java.util.Timer;

public class TimerHolder {
    private static Timer timer;

    public static Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }
}
