/*
 * Callbacks that report a position, its progress against a file length, and completion.
 */
package app.core;

public interface ProgressListener {

    void onProgressChanged(long newPosition, long fileLength);

    void onPosition(long position);

    void onFinished();
}
