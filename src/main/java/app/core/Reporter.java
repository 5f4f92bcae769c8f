package app.core;

/**
 * Receives the impression and load counts of an ad slot whenever they change.
 */
public interface Reporter {
    void report(String slotId, LoadCounter counter);
}
