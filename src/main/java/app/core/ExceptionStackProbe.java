package app.core;

/**
 * Exception stack trace probe
 * <p/>
 * Used to know the method name in which the exception was logged
 */
final class ExceptionStackProbe {}
