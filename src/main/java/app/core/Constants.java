package app.core;

import ch.qos.logback.core.CoreConstants;

/**
 * Constants of the logging output.
 */
public final class Constants {

    public static final String LINE_SEPARATOR = CoreConstants.LINE_SEPARATOR;

    private Constants() {
    }
}
