/*
 * Single-method callback signalled when an operation completes.
 */
package app.core;

public interface Listener {
    void onComplete();
}
