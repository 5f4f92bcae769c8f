/*
 * Passes log lines straight to the ad library's logger.
 */
package app.core;

/**
 * Forwards to the ad library's logger.
 */
public class DataBridgeImpl implements DataBridge {

    @Override
    public void info(AdlibLogger.LogArea area, String message) {
        AdlibLogger.getInstance().info(area, message);
    }

    @Override
    public int getId() {
        // The id is that logger instance's hash code.
        return AdlibLogger.getInstance().hashCode();
    }
}
