package tv.melsadex.sdk.publisher;

import core.Logger;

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
                Logger.setLevel(Logger.Level.verbose);
                break;
            case debug:
                Logger.setLevel(Logger.Level.debug);
                break;
            case info:
                Logger.setLevel(Logger.Level.info);
                break;
            case warning:
                Logger.setLevel(Logger.Level.warning);
                break;
            case error:
                Logger.setLevel(Logger.Level.error);
                break;
            case none:
                Logger.setLevel(Logger.Level.none);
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
