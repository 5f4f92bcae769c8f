package app.core;

/**
 * The session depth sent to Nexage ("sd"): how many Nexage ads this process has shown.
 */
public class AdNetworkHelper {

    private static int sdValue;

    /**
     * Called when a Nexage ad is shown.
     */
    public static synchronized void prepare() {
        sdValue++;
    }

    public static synchronized int getSdValue() {
        return sdValue;
    }
}
