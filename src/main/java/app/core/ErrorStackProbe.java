package app.core;

/**
 * Error stack trace probe
 * <p/>
 * Used to know the method name in which the error was logged
 */
final class ErrorStackProbe {}
