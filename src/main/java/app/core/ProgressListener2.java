package app.core;

/**
 * Receives the percentage (0 to 100) a running conversion has reached.
 */
public interface ProgressListener2 {
    void onProgress(int progress);
}
