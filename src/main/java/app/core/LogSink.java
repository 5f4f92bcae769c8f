/*
 * Receives Logger2's messages at four levels; debug and warn also take a throwable.
 */
package app.core;

/**
 * Where Logger2 sends its messages.
 */
interface LogSink {
    void debug(String message);

    void debug(String message, Throwable t);

    void warn(String message);

    void warn(String message, Throwable t);

    void info(String message);

    void error(String message);
}
