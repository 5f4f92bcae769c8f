package app.core;

/**
 * Receives the percentage (0 to 100) a running conversion has reached.
 */
public interface ConversionProgressListener {
    void onProgress(int progress);
}
