package app.core;

/**
 * Time since boot, in milliseconds.
 */
public interface Clock {
    long elapsedRealtime();
}
