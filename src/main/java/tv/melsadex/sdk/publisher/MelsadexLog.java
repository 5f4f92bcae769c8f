package tv.melsadex.sdk.publisher;

import app.core.Logger3;

/**
 * Global setting of the SDK log level.
 */
public class MelsadexLog {

    /**
     * Maps the public LogLevel onto the Logger level. Passing null throws NullPointerException
     * from the enum switch.
     */
    public static void setLogLevel(LogLevel level) {
        switch (level) {
            case verbose:
                Logger3.setLevel(Logger3.Level2.verbose);
                break;
            case debug:
                Logger3.setLevel(Logger3.Level2.debug);
                break;
            case info:
                Logger3.setLevel(Logger3.Level2.info);
                break;
            case warning:
                Logger3.setLevel(Logger3.Level2.warning);
                break;
            case error:
                Logger3.setLevel(Logger3.Level2.error);
                break;
            case none:
                Logger3.setLevel(Logger3.Level2.none);
                break;
            default:
        }
    }

    /**
     * Describe the different Log levels accessible for integrator
     */
    public enum LogLevel {
        /**
         * The values rise from most verbose to silent. setLogLevel does not use them.
         */
        verbose(1), debug(2), info(3), warning(4), error(5), none(6);

        private int value;

        LogLevel(int n) {
            value = n;
        }

        public int getValue() {
            return value;
        }
    }

}
