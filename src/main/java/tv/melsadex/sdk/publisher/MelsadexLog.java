/*
 * Lets integrators set the SDK's global log level through a public enum, mapping each LogLevel
 * one-to-one onto the matching SdkLog.Level.
 */
package tv.melsadex.sdk.publisher;

import app.core.SdkLog;

/**
 * Global setting of the SDK log level.
 */
public class MelsadexLog {

    /**
     * Switching on a null level throws NullPointerException; the default branch is never reached
     * because all six constants have a case.
     */
    public static void setLogLevel(LogLevel level) {
        switch (level) {
            case verbose:
                SdkLog.setLevel(SdkLog.Level.verbose);
                break;
            case debug:
                SdkLog.setLevel(SdkLog.Level.debug);
                break;
            case info:
                SdkLog.setLevel(SdkLog.Level.info);
                break;
            case warning:
                SdkLog.setLevel(SdkLog.Level.warning);
                break;
            case error:
                SdkLog.setLevel(SdkLog.Level.error);
                break;
            case none:
                SdkLog.setLevel(SdkLog.Level.none);
                break;
            default:
        }
    }

    /**
     * Describe the different Log levels accessible for integrator
     */
    public enum LogLevel {
        /**
         * Values rise from 1 to 6 as logging gets quieter; setLogLevel does not use them.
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
