/*
 * Told when a CountdownManager countdown ends, or at once if it already has.
 */
package app.core;

public interface CountdownCallback {

    void onFinish();
}
