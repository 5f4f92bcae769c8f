/*
 * Receives tracking URLs via onUrl; FunnelTracker sends every URL it builds here.
 */
package app.core;

public interface TrackingUrlListener {
    void onUrl(String url);
}
